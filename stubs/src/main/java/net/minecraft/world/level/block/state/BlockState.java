// Stand-in for Minecraft: only what this mod calls, kept plain. A block with one value for each of its properties.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;
    private final StateDefinition<Block, BlockState> definition;

    BlockState(Block owner, Map<Property<?>, Comparable<?>> values, StateDefinition<Block, BlockState> definition) {
        this.owner = owner; this.values = Collections.unmodifiableMap(values); this.definition = definition;
    }

    public Block m_60734_() { return owner; }
    public boolean m_60713_(Block b) { return owner == b; }
    public boolean m_60795_() { return owner.standInIsAir(); }
    public Map<Property<?>, Comparable<?>> m_61148_() { return values; }
    public Collection<Property<?>> m_61147_() { return values.keySet(); }
    public <T extends Comparable<T>> boolean m_61138_(Property<T> p) { return values.containsKey(p); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + owner);
        return (T) v;
    }
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> p, V value) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + owner);
        if (!p.m_6908_().contains(value)) throw new IllegalArgumentException("Cannot set property " + p + " to " + value + " on " + owner);
        Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(values);
        m.put(p, value);
        return definition.lookup(m);
    }
    public <T extends Comparable<T>> BlockState m_263224_(Property<T> p, T value) { return m_61138_(p) ? m_61124_(p, value) : this; }
    public <T extends Comparable<T>> BlockState m_61122_(Property<T> p) {
        java.util.List<T> all = new java.util.ArrayList<>(p.m_6908_());
        return m_61124_(p, all.get((all.indexOf(m_61143_(p)) + 1) % all.size()));
    }

    public VoxelShape m_60808_(BlockGetter level, BlockPos pos) { return owner.m_5940_(this, level, pos, CollisionContext.m_82749_()); }
    public VoxelShape m_60651_(BlockGetter level, BlockPos pos, CollisionContext ctx) { return owner.m_5940_(this, level, pos, ctx); }
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return owner.m_5939_(this, level, pos, CollisionContext.m_82749_()); }
    public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext ctx) { return owner.m_5939_(this, level, pos, ctx); }
    public boolean m_60803_() { return owner.m_7899_(this); }
    public int m_60746_(BlockGetter level, BlockPos pos, Direction dir) { return owner.m_6378_(this, level, pos, dir); }
    public int m_60775_(BlockGetter level, BlockPos pos, Direction dir) { return owner.m_6376_(this, level, pos, dir); }
    public boolean m_60710_(LevelReader level, BlockPos pos) { return owner.m_7898_(this, level, pos); }
    public BlockState m_60728_(Direction d, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) { return owner.m_7417_(this, d, neighbour, level, pos, neighbourPos); }
    public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) { return owner.m_6227_(this, level, hit.m_82425_(), player, hand, hit); }
    public float m_60800_(BlockGetter level, BlockPos pos) { return owner.standInProperties().destroyTime; }
    public boolean m_280296_() { return !owner.standInProperties().noCollision && !m_60795_(); }
    public boolean m_60815_() { return owner.standInProperties().canOcclude; }
    public boolean m_247087_() { return m_60795_() || owner.standInProperties().replaceable; }
    public boolean m_204336_(net.minecraft.tags.TagKey<Block> tag) { return tag.standInContains(owner); }
    public net.minecraft.world.level.material.FluidState standInFluidState() { return owner.m_5888_(this); }
    public boolean standInCanBeReplaced(net.minecraft.world.item.context.BlockPlaceContext ctx) { return owner.m_6864_(this, ctx); }
    public BlockState m_60717_(net.minecraft.world.level.block.Rotation r) { return owner.m_6843_(this, r); }
    public float getExplosionResistance(BlockGetter level, BlockPos pos, net.minecraft.world.level.Explosion explosion) { return owner.getExplosionResistance(this, level, pos, explosion); }
    public net.minecraft.world.level.block.SoundType getSoundType(LevelReader level, BlockPos pos, net.minecraft.world.entity.Entity entity) { return owner.getSoundType(this, level, pos, entity); }
    /** Whether the collision shape covers the whole face on that side. */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction side) {
        double e = 1.0E-7;
        // Here a single box must cover the whole face on its own. Minecraft also counts a face
        // covered by several boxes together, so two half-width boxes side by side give false here
        // and true in Minecraft.
        for (net.minecraft.world.phys.AABB b : m_60812_(level, pos).m_83299_()) {
            boolean onFace = switch (side) {
                case UP -> b.f_82292_ >= 1 - e; case DOWN -> b.f_82289_ <= e; case NORTH -> b.f_82290_ <= e;
                case SOUTH -> b.f_82293_ >= 1 - e; case WEST -> b.f_82288_ <= e; case EAST -> b.f_82291_ >= 1 - e;
            };
            boolean covers = switch (side.m_122434_()) {
                case Y -> b.f_82288_ <= e && b.f_82291_ >= 1 - e && b.f_82290_ <= e && b.f_82293_ >= 1 - e;
                case X -> b.f_82289_ <= e && b.f_82292_ >= 1 - e && b.f_82290_ <= e && b.f_82293_ >= 1 - e;
                case Z -> b.f_82288_ <= e && b.f_82291_ >= 1 - e && b.f_82289_ <= e && b.f_82292_ >= 1 - e;
            };
            if (onFace && covers) return true;
        }
        return false;
    }
    public boolean m_155947_() { return owner instanceof net.minecraft.world.level.block.EntityBlock; }

    @Override public String toString() { return "Block{" + owner + "}" + (values.isEmpty() ? "" : values.toString()); }
}
