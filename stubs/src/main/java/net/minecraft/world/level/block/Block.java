// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;
    Item item;
    public void standInSetItem(Item i) { item = i; }

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        f_49792_ = builder.m_61101_();
        defaultState = f_49792_.m_61090_();
    }

    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.m_83048_(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }
    public static Block m_49814_(Item item) { return item instanceof net.minecraft.world.item.BlockItem b ? b.m_40614_() : Blocks.f_50016_; }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { }
    protected final void m_49959_(BlockState state) { defaultState = state; }
    public final BlockState m_49966_() { return defaultState; }
    public StateDefinition<Block, BlockState> m_49965_() { return f_49792_; }
    public boolean standInIsAir() { return f_60439_.air; }
    @Override public Item m_5456_() { return item == null ? net.minecraft.world.item.Items.f_41852_ : item; }
    public String m_7705_() {
        var id = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.m_135827_() + "." + id.m_135815_();
    }
    public net.minecraft.network.chat.MutableComponent m_49954_() { return net.minecraft.network.chat.Component.m_237115_(m_7705_()); }
    public float m_7325_() { return f_60439_.explosionResistance; }
    public SoundType m_49962_(BlockState state) { return f_60439_.soundType; }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return Shapes.m_83144_(); }
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return f_60439_.noCollision ? Shapes.m_83040_() : m_5940_(state, level, pos, ctx); }
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    public net.minecraft.world.level.material.FluidState m_5888_(BlockState state) { return net.minecraft.world.level.material.Fluids.f_76191_.m_76145_(); }
    public BlockState m_6843_(BlockState state, Rotation rotation) { return state; }
    public BlockState m_6943_(BlockState state, Mirror mirror) { return state; }
    /**
     * The context is ignored here, while Minecraft also refuses when the held item is this block's
     * own item.
     */
    public boolean m_6864_(BlockState state, BlockPlaceContext ctx) { return state.m_247087_(); }
    public BlockState m_5573_(BlockPlaceContext ctx) { return m_49966_(); }
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) { }
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) { }
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) { }
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block from, BlockPos fromPos, boolean moving) { }
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) { return InteractionResult.PASS; }
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) { }
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { return true; }
    public BlockState m_7417_(BlockState state, Direction d, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) { return state; }
    public boolean m_7899_(BlockState state) { return false; }
    public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction d) { return 0; }
    public int m_6376_(BlockState state, BlockGetter level, BlockPos pos, Direction d) { return 0; }
    public void m_7592_(Level level, BlockPos pos, Explosion explosion) { }
    /** Forge: an explosion reached the block; it goes to air, then is told it was exploded. */
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        m_7592_(level, pos, explosion);
    }
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) { }
    public VoxelShape m_7952_(BlockState state, BlockGetter level, BlockPos pos) { return m_5940_(state, level, pos, CollisionContext.m_82749_()); }
    /**
     * This always gives 1, whereas Minecraft gives 0.2 for blocks with a full collision shape.
     */
    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) { return 1.0F; }
    /**
     * This is based on occlusion alone, while Minecraft lets skylight through when the shape is
     * not a full block and holds no fluid.
     */
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) { return !f_60439_.canOcclude; }
    public boolean m_7923_(BlockState state) { return false; }
    /** The share of the block broken per tick of mining: 1 / hardness / 30, nothing for unbreakable blocks. */
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        float h = state.m_60800_(level, pos);
        return h < 0 ? 0.0F : h == 0 ? 1.0F : 1.0F / h / 30.0F;
    }
    /** Drops the stack as an item entity at the block, on the server. */
    public static void m_49840_(Level level, BlockPos pos, ItemStack stack) {
        // The item spawns at the exact centre, with no random offset or drop-rule check as in
        // Minecraft.
        if (level.f_46443_ || stack.m_41619_()) return;
        net.minecraft.world.entity.item.ItemEntity e = new net.minecraft.world.entity.item.ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, stack);
        level.m_7967_(e);
    }
    public boolean canConnectRedstone(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return state.m_60803_() && direction != null; }
    public float getExplosionResistance(BlockState state, BlockGetter level, BlockPos pos, Explosion explosion) { return m_7325_(); }
    public SoundType getSoundType(BlockState state, LevelReader level, BlockPos pos, net.minecraft.world.entity.Entity entity) { return m_49962_(state); }

    /**
     * Minecraft gives Block{id}, while this gives the bare id or the class name.
     */
    @Override public String toString() {
        var id = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }
}
