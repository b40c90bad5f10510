/*
 * Defines a timer block that mounts on a floor, ceiling or wall, together with its block entity,
 * its menu and its registry entries. On the side where level.f_46443_ is false, the block entity
 * reads the strongest signal around the block each tick. Once a signal has been present for
 * delay+1 ticks in a row, it sets POWERED, and the block then reports strength 15 only toward its
 * facing. Two ticks later the ticker clears POWERED, and if the input is still there the count
 * starts again. The delay is edited through RedstoneTimerMenu, which opens on use or on placement
 * and finds the entity from a position written into its buffer.
 */
package com.weldaTo.compat;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.FaceAttachedHorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class RedstoneTimerBlock extends FaceAttachedHorizontalDirectionalBlock implements EntityBlock {

    public static final BooleanProperty POWERED = BlockStateProperties.f_61448_;

    // Shapes based on AttachFace
    protected static final net.minecraft.world.phys.shapes.VoxelShape FLOOR_SHAPE = Block
            .m_49796_(2.0D, 0.0D, 2.0D, 14.0D, 4.0D, 14.0D);
    /**
     * Coordinates run on a 0 to 16 scale: each plate is 12 by 12, inset 2 on the open sides and 4
     * thick, and the ceiling plate spans y 12 to 16.
     */
    protected static final net.minecraft.world.phys.shapes.VoxelShape CEILING_SHAPE = Block
            .m_49796_(2.0D, 12.0D, 2.0D, 14.0D, 16.0D, 14.0D);
    // Wall shapes
    protected static final net.minecraft.world.phys.shapes.VoxelShape WALL_NORTH_SHAPE = Block
            .m_49796_(2.0D, 2.0D, 12.0D, 14.0D, 14.0D, 16.0D);
    /**
     * WALL_NORTH_SHAPE covers z 12 to 16, WALL_SOUTH_SHAPE z 0 to 4, WALL_WEST_SHAPE x 12 to 16
     * and WALL_EAST_SHAPE x 0 to 4, which gives the facing-to-wall mapping described in m_5940_.
     */
    protected static final net.minecraft.world.phys.shapes.VoxelShape WALL_SOUTH_SHAPE = Block
            .m_49796_(2.0D, 2.0D, 0.0D, 14.0D, 14.0D, 4.0D);
    protected static final net.minecraft.world.phys.shapes.VoxelShape WALL_WEST_SHAPE = Block
            .m_49796_(12.0D, 2.0D, 2.0D, 16.0D, 14.0D, 14.0D);
    protected static final net.minecraft.world.phys.shapes.VoxelShape WALL_EAST_SHAPE = Block
            .m_49796_(0.0D, 2.0D, 2.0D, 4.0D, 14.0D, 14.0D);

    /**
     * The default state is FLOOR, NORTH and unpowered, and every property set here must be one of
     * those declared in m_7926_.
     */
    public RedstoneTimerBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60978_(1.0f)
                .m_60918_(net.minecraft.world.level.block.SoundType.f_56743_)
                .m_60955_());
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(f_54117_, Direction.NORTH)
                .m_61124_(f_53179_, AttachFace.FLOOR)
                .m_61124_(POWERED, false));
    }

    @Override
    public net.minecraft.world.phys.shapes.VoxelShape m_5940_(BlockState state, net.minecraft.world.level.BlockGetter level, BlockPos pos,
            net.minecraft.world.phys.shapes.CollisionContext context) {
        AttachFace face = state.m_61143_(f_53179_);
        Direction direction = state.m_61143_(f_54117_);

        if (face == AttachFace.FLOOR) {
            return FLOOR_SHAPE;
        } else if (face == AttachFace.CEILING) {
            return CEILING_SHAPE;
        }

        // AttachFace.WALL
        // If facing is NORTH, it attaches to the SOUTH wall
        // If facing is SOUTH, it attaches to the NORTH wall
        // If facing is WEST, it attaches to the EAST wall
        // If facing is EAST, it attaches to the WEST wall
        switch (direction) {
            case NORTH:
                return WALL_NORTH_SHAPE;
            case SOUTH:
                return WALL_SOUTH_SHAPE;
            case WEST:
                return WALL_WEST_SHAPE;
            // EAST and any other direction fall through to the east wall shape.
            case EAST:
            default:
                return WALL_EAST_SHAPE;
        }
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Declares all three properties that this file reads or sets; a state built without one of
        // them could not hold a value for it.
        builder.m_61104_(f_54117_, f_53179_, POWERED);
    }

    @org.jetbrains.annotations.Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Every block of this type gets its own RedstoneTimerBlockEntity, which holds the delay
        // and the countdown.
        return new RedstoneTimerBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
            net.minecraft.world.phys.BlockHitResult hit) {
        // When player.m_6144_() is true the block returns PASS and opens no screen.
        if (player.m_6144_()) {
            return InteractionResult.PASS;
        }

        // When level.f_46443_ is true the method only reports SUCCESS, so the ServerPlayer cast
        // below runs only on the other side.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }

        BlockEntity be = level.m_7702_(pos);
        if (be instanceof RedstoneTimerBlockEntity timerBE) {
            // The consumer writes pos into the extra data, and RedstoneTimerMenu's FriendlyByteBuf
            // constructor reads it back to find this entity, so what is written here and what is
            // read there must agree.
            net.minecraftforge.network.NetworkHooks.openScreen((ServerPlayer) player, timerBE, buf -> buf.m_130064_(pos));
        }

        return InteractionResult.CONSUME;
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @org.jetbrains.annotations.Nullable LivingEntity placer,
            ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // A player placing the block gets the delay screen at once, with the same position payload
        // as in m_6227_; a placer that is not a Player opens nothing.
        if (!level.f_46443_ && placer instanceof Player player) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof RedstoneTimerBlockEntity timerBE) {
                net.minecraftforge.network.NetworkHooks.openScreen((ServerPlayer) player, timerBE, buf -> buf.m_130064_(pos));
            }
        }
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);
        if (!level.f_46443_) {
        }
    }

    @Override
    public boolean m_7898_(BlockState state, net.minecraft.world.level.LevelReader level, BlockPos pos) {
        return true;
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState,
            net.minecraft.world.level.LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return state;
    }

    @Override
    public boolean m_7899_(BlockState state) {
        return true;
    }

    @Override
    public int m_6376_(BlockState state, net.minecraft.world.level.BlockGetter level, BlockPos pos, Direction direction) {
        // Delegates to m_6378_, so both methods return the same strength for a given state and
        // direction.
        return this.m_6378_(state, level, pos, direction);
    }

    /**
     * Any direction other than facing gives 0. Otherwise the result is the own output.
     */
    @Override
    public int m_6378_(BlockState state, net.minecraft.world.level.BlockGetter level, BlockPos pos, Direction direction) {
        // Only provide power in the direction the block is facing.
        if (direction != state.m_61143_(f_54117_)) {
            return 0;
        }

        // Example: with facing EAST and POWERED true, direction EAST gets 15 and the other five
        // directions get 0.
        return state.m_61143_(POWERED) ? 15 : 0;
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        // Nothing to do here.
        // The BlockEntityTicker will handle the actual state update and timing.
    }

    @Override
    public void m_213897_(BlockState state, net.minecraft.server.level.ServerLevel level, BlockPos pos,
            net.minecraft.util.RandomSource random) {
        // Unused; timing is handled by the block entity ticker
    }

    @org.jetbrains.annotations.Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
            BlockEntityType<T> type) {
        // The lambda is returned only for this block's own entity type, which is what makes the
        // cast to RedstoneTimerBlockEntity hold; other types get no ticker.
        return type == BLOCK_ENTITY_TYPE.get()
                ? (level2, pos, state2, blockEntity) -> RedstoneTimerBlockEntity.tick(level2, pos, state2,
                        (RedstoneTimerBlockEntity) blockEntity)
                : null;
    }

    /**
     * Holds the configured delay and the countdown for one timer, runs the timing in tick, and is
     * the MenuProvider that the block opens.
     */
    public static class RedstoneTimerBlockEntity extends BlockEntity implements MenuProvider {
        /**
         * This value seeds remainingTicks when input first appears: a delay of d switches on at
         * the (d+1)th consecutive input tick, and a delay of 0 or less switches on at the first.
         */
        private int delay = 10; // Default 10 ticks
        /**
         * -1 means no count is running, a positive value is the number of ticks still to wait (or,
         * while POWERED, still to stay on), and 0 means the next tick switches the output.
         */
        private int remainingTicks = -1;

        public RedstoneTimerBlockEntity(BlockPos pos, BlockState state) {
            super(BLOCK_ENTITY_TYPE.get(), pos, state);
        }

        @Override
        public net.minecraft.network.chat.Component m_5446_() {
            return net.minecraft.network.chat.Component.m_237115_("block.wariumtactics.redstone_timer");
        }

        @org.jetbrains.annotations.Nullable
        @Override
        public AbstractContainerMenu m_7208_(int id, net.minecraft.world.entity.player.Inventory inventory,
                Player player) {
            // On this side the menu receives this entity directly; the client side builds its menu
            // from the position in the buffer instead.
            return new RedstoneTimerMenu(id, inventory, this);
        }

        public int getDelay() {
            return delay;
        }

        public void setDelay(int delay) {
            this.delay = delay;
            // A new delay also drops any running count. While unpowered, the next input tick
            // restarts from the new delay; while POWERED, the next tick sees -1, which is not
            // above 0, and switches off at once.
            this.remainingTicks = -1;
            this.m_6596_();
            // The update call runs only when a level is attached and its f_46443_ is false, and it
            // passes the current state as both old and new with flag 3.
            if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
                this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
            }
        }

        @Override
        public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            // Reads the same two keys that m_183515_ writes, so renaming a key on only one side
            // would lose that value when the data is loaded.
            this.delay = tag.m_128451_("Delay");
            this.remainingTicks = tag.m_128451_("RemainingTicks");
        }

        @Override
        protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            tag.m_128405_("Delay", delay);
            tag.m_128405_("RemainingTicks", remainingTicks);
        }

        @Override
        public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> m_58483_() {
            return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.m_195640_(this);
        }

        @Override
        public CompoundTag m_5995_() {
            return this.m_187482_();
        }

        public static void tick(Level level, BlockPos pos, BlockState state, RedstoneTimerBlockEntity blockEntity) {
            // Only the side where level.f_46443_ is false counts or changes state.
            if (level.f_46443_)
                return;

            // POWERED in the state, not remainingTicks, chooses between the switch-off branch and
            // the input-checking branch.
            boolean isPowered = state.m_61143_(POWERED);
            Direction facing = state.m_61143_(f_54117_);
            int power = 0;

            if (isPowered) {
                // After switching on, remainingTicks is 1: the next tick lowers it to 0 and the
                // tick after that clears POWERED, so the output stays on for two ticks.
                if (blockEntity.remainingTicks > 0) {
                    blockEntity.remainingTicks--;
                } else {
                    level.m_7731_(pos, state.m_61124_(POWERED, false), 3);
                    level.m_46672_(pos.m_121945_(facing.m_122424_()), state.m_60734_());
                    // If input is still present, the next tick reloads delay and starts over, so
                    // steady input gives repeating pulses: with delay 10, the output turns on at
                    // tick T, off at T+2 and on again at T+13.
                    blockEntity.remainingTicks = -1; // Reset trigger
                }
            } else {
                // Check for power manually
                int max = 0;
                // Takes the largest of the six values read from the neighbouring positions; only
                // whether that value is above 0 matters, not how strong it is.
                for (Direction dir : Direction.values()) {
                    int signal = level.m_277185_(pos.m_121945_(dir), dir);
                    if (signal > max) {
                        max = signal;
                    }
                }
                power = max;

                if (power > 0) {
                    // Only a fresh count loads delay; a count already running keeps counting down
                    // from where it is.
                    if (blockEntity.remainingTicks == -1) {
                        blockEntity.remainingTicks = blockEntity.delay;
                    }

                    // Example with delay 10: the first input tick loads 10 and lowers it to 9, the
                    // tenth input tick leaves 0, and the eleventh switches on. With delay 0, the
                    // first tick switches on.
                    if (blockEntity.remainingTicks > 0) {
                        blockEntity.remainingTicks--;
                    } else {
                        level.m_7731_(pos, state.m_61124_(POWERED, true), 3);
                        level.m_46672_(pos.m_121945_(facing.m_122424_()), state.m_60734_());
                        // Setting 1 rather than -1 makes the powered branch wait one tick before
                        // switching off.
                        blockEntity.remainingTicks = 1; // Set up for next deactivation
                    }
                } else {
                    // Losing input at any point of the countdown discards it, so a one-tick gap
                    // restarts the full delay.
                    blockEntity.remainingTicks = -1; // Reset memory if power is lost
                }
            }
        }
    }

    /**
     * All four registers use the wariumtactics namespace, and the block, item, entity type and
     * menu all use the id redstone_timer.
     */
    public static final net.minecraftforge.registries.DeferredRegister<Block> BLOCKS = net.minecraftforge.registries.DeferredRegister
            .create(net.minecraftforge.registries.ForgeRegistries.BLOCKS, "wariumtactics");
    public static final net.minecraftforge.registries.DeferredRegister<Item> ITEMS = net.minecraftforge.registries.DeferredRegister
            .create(net.minecraftforge.registries.ForgeRegistries.ITEMS, "wariumtactics");
    public static final net.minecraftforge.registries.DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = net.minecraftforge.registries.DeferredRegister
            .create(net.minecraftforge.registries.ForgeRegistries.BLOCK_ENTITY_TYPES, "wariumtactics");

    public static final net.minecraftforge.registries.RegistryObject<Block> REDSTONE_TIMER = BLOCKS.register(
            "redstone_timer", RedstoneTimerBlock::new);

    /**
     * This supplier and the entity-type supplier below both call REDSTONE_TIMER.get(), so they can
     * run only after the block entry has been registered.
     */
    public static final net.minecraftforge.registries.RegistryObject<Item> REDSTONE_TIMER_ITEM = ITEMS.register(
            "redstone_timer", () -> new BlockItem(REDSTONE_TIMER.get(), new Item.Properties()));

    /**
     * The entity constructor and m_142354_ both read this through get(), so they work only once
     * registration has filled it.
     */
    public static final net.minecraftforge.registries.RegistryObject<BlockEntityType<RedstoneTimerBlockEntity>> BLOCK_ENTITY_TYPE = BLOCK_ENTITIES
            .register("redstone_timer", () -> BlockEntityType.Builder
                    .m_155273_(RedstoneTimerBlockEntity::new, REDSTONE_TIMER.get())
                    .m_58966_(null));

    public static final net.minecraftforge.registries.DeferredRegister<net.minecraft.world.inventory.MenuType<?>> MENUS = net.minecraftforge.registries.DeferredRegister
            .create(net.minecraftforge.registries.ForgeRegistries.MENU_TYPES, "wariumtactics");

    /**
     * IForgeMenuType.create uses the FriendlyByteBuf constructor, which is how the client side
     * rebuilds the menu from the position written in openScreen.
     */
    public static final net.minecraftforge.registries.RegistryObject<net.minecraft.world.inventory.MenuType<RedstoneTimerMenu>> REDSTONE_TIMER_MENU = MENUS
            .register("redstone_timer",
                    () -> net.minecraftforge.common.extensions.IForgeMenuType.create(RedstoneTimerMenu::new));

    public static class RedstoneTimerMenu extends net.minecraft.world.inventory.AbstractContainerMenu {
        private final RedstoneTimerBlockEntity blockEntity;

        public RedstoneTimerMenu(int id, net.minecraft.world.entity.player.Inventory inv,
                FriendlyByteBuf extraData) {
            // Reads the position back from the buffer and looks up the entity in the level reached
            // through inv.f_35978_, casting it to RedstoneTimerBlockEntity.
            this(id, inv, (RedstoneTimerBlockEntity) inv.f_35978_.m_9236_().m_7702_(extraData.m_130135_()));
        }

        public RedstoneTimerMenu(int id, net.minecraft.world.entity.player.Inventory inv,
                RedstoneTimerBlockEntity entity) {
            super(REDSTONE_TIMER_MENU.get(), id);
            this.blockEntity = entity;
        }

        @Override
        public net.minecraft.world.item.ItemStack m_7648_(Player player, int index) {
            return net.minecraft.world.item.ItemStack.f_41583_;
        }

        @Override
        public boolean m_6875_(Player player) {
            return true;
        }

        /**
         * The screen reads the delay, the position and the state from this entity.
         */
        public RedstoneTimerBlockEntity getBlockEntity() {
            return blockEntity;
        }
    }
}
