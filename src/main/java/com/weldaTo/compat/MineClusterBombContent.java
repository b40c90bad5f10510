/*
 * Registers a cluster-of-mines block with its item and block entity, adds the item to one creative
 * tab, and lets a linker tool tie the block to a control block. On placement the block picks a
 * floor, ceiling or wall mount, then schedules a tick. Each tick it first asks the linked control
 * block for a trigger value on the stored channel, then checks for a redstone signal. Either one
 * fires bomblets from the block along its mount direction and removes the block; otherwise the
 * block reschedules itself, so it is polled every game tick until it fires. Link data lives in the
 * block entity's Forge persistent data, written by the link handler and read back through
 * MineClusterControlSupport.
 */
package com.weldaTo.compat;

import com.weldaTo.compat.weapon.WeaponHudLinkSavedData;

import net.mcreator.crustychunks.procedures.OffsetReturnProcedure;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "wariumtactics", bus = Mod.EventBusSubscriber.Bus.MOD)
public class MineClusterBombContent {
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "wariumtactics");

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wariumtactics");

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "wariumtactics");

    public static final RegistryObject<Block> CLUSTER_OF_MINES_BLOCK = BLOCKS.register("cluster_of_mines",
            ClusterOfMinesBlock::new);

    /**
     * Item form of the block; overriding the description id makes the item use the block's
     * translation key.
     */
    public static final RegistryObject<Item> CLUSTER_OF_MINES_ITEM = ITEMS.register("cluster_of_mines",
            () -> new BlockItem(CLUSTER_OF_MINES_BLOCK.get(), new Item.Properties()) {
                @Override
                public String m_5524_() {
                    return "block.wariumtactics.cluster_of_mines";
                }
            });

    /**
     * The type accepts only the cluster block, and the block's newBlockEntity creates its
     * instances; the supplier runs after block registration, so CLUSTER_OF_MINES_BLOCK.get()
     * resolves.
     */
    public static final RegistryObject<BlockEntityType<ClusterOfMinesBlockEntity>> CLUSTER_OF_MINES_BE
            = BLOCK_ENTITIES.register("cluster_of_mines",
            () -> BlockEntityType.Builder.m_155273_(ClusterOfMinesBlockEntity::new, CLUSTER_OF_MINES_BLOCK.get()).m_58966_(null));

    @SubscribeEvent
    public static void onBuildCreativeTabContents(BuildCreativeModeTabContentsEvent event) {
        // The item is added only for this one vanilla tab; every other tab's event is ignored.
        if (event.getTabKey() == CreativeModeTabs.f_256750_) {
            event.m_246326_(CLUSTER_OF_MINES_ITEM.get());
        }
    }

    /**
     * Orientation uses two properties: FACE picks a floor, ceiling or wall mount, and FACING
     * (horizontal) only sets the launch direction for wall mounts.
     */
    public static class ClusterOfMinesBlock extends Block implements EntityBlock {
        public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
        public static final EnumProperty<AttachFace> FACE = BlockStateProperties.f_61376_;

        /**
         * One box for every orientation, 12 by 12 pixels centred and full height, so the shape
         * never turns with FACING or FACE.
         */
        private static final VoxelShape SHAPE = Block.m_49796_(2, 0, 2, 14, 16, 14);

        public ClusterOfMinesBlock() {
            super(BlockBehaviour.Properties.m_284310_()
                    .m_60913_(1.0F, 10.0F)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()
                    .m_60999_());
            // The default is a north-facing wall mount; placement overwrites both values.
            this.m_49959_(this.f_49792_.m_61090_()
                    .m_61124_(FACING, Direction.NORTH)
                    .m_61124_(FACE, AttachFace.WALL));
        }

        /**
         * Clicking the underside of a block (DOWN) hangs it from the ceiling, clicking the top
         * (UP) sets it on the floor, and any side gives a wall mount.
         */
        private static AttachFace faceForDirection(Direction dir) {
            if (dir == Direction.DOWN) return AttachFace.CEILING;
            if (dir == Direction.UP) return AttachFace.FLOOR;
            return AttachFace.WALL;
        }

        /**
         * Floor mounts fire up and ceiling mounts fire down whatever FACING holds; wall mounts
         * fire along FACING. Example: a wall mount placed while the player looks north has FACING
         * south, so it launches along (0, 0, 1).
         */
        private static Direction launchDirection(BlockState state) {
            return state.m_61143_(FACE) == AttachFace.FLOOR ? Direction.UP
                    : state.m_61143_(FACE) == AttachFace.CEILING ? Direction.DOWN
                    : state.m_61143_(FACING);
        }

        /**
         * Spawns at the block's horizontal centre, raised by the offset from
         * OffsetReturnProcedure, and launches along the unit vector of the mount direction, then
         * removes the block so each block fires once.
         */
        private static void fireMineCluster(ServerLevel level, BlockPos pos, BlockState state, RandomSource random) {
            double yOffset = OffsetReturnProcedure.execute(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            Direction localDirection = launchDirection(state);
            Vec3 spawn = new Vec3(pos.m_123341_() + 0.5D, pos.m_123342_() + yOffset, pos.m_123343_() + 0.5D);
            Vec3 launch = new Vec3(localDirection.m_122429_(), localDirection.m_122430_(), localDirection.m_122431_());

            // Anything thrown during conversion is swallowed and local values are kept; if only
            // the direction step throws, spawn is already in world space while launch stays local.
            if (ModList.get().isLoaded("valkyrienskies")) {
                try {
                    spawn = ValkyrienSkiesHelper.toWorldCoordinates(level, pos, spawn);
                    launch = ValkyrienSkiesHelper.toWorldDirection(level, pos, launch);
                } catch (Throwable ignored) {
                }
            }

            // Speed is a random factor between 0.2 and 0.4 times the unit direction, e.g. a floor
            // mount rolling 0.3 launches at (0, 0.3, 0); the two trailing constants pass to
            // MineClusterSupport unchanged.
            MineClusterSupport.spawnMineClusterBomblets(
                    level,
                    spawn,
                    launch.m_82490_(Mth.m_216267_(random, 0.2F, 0.4F)),
                    0.3F,
                    30.0F
            );
            // Removing the block also ends the polling loop, because the tick reschedules only
            // while this block is still at pos.
            level.m_7471_(pos, false);
        }

        /**
         * Returns true only when the block entity exists, a control position is stored, a block
         * entity exists at that position, and its trigger on the stored channel is above zero; any
         * missing link gives false so the tick falls back to redstone.
         */
        private static boolean tryFireFromControlTrigger(ServerLevel level, BlockPos pos, BlockState state, RandomSource random) {
            BlockEntity be = level.m_7702_(pos);
            if (!(be instanceof ClusterOfMinesBlockEntity)) {
                return false;
            }

            CompoundTag pd = be.getPersistentData();
            BlockPos controlPos = MineClusterControlSupport.readControlPos(pd);
            if (controlPos == null) {
                return false;
            }

            BlockEntity controlBe = level.m_7702_(controlPos);
            if (controlBe == null) {
                return false;
            }

            double trigger = MineClusterControlSupport.readControlTrigger(controlBe, MineClusterControlSupport.readChannel(pd));
            // The trigger read is stored, the block entity marked changed and the block re-sent to
            // clients on every check, zero included, before deciding whether to fire.
            pd.m_128347_("Trigger", trigger);
            be.m_6596_();
            level.m_7260_(pos, state, state, 3);

            if (trigger <= 0.0D) {
                return false;
            }

            fireMineCluster(level, pos, state, random);
            return true;
        }

        /**
         * FACE comes from the clicked face and FACING is opposite the player's horizontal facing,
         * so a wall mount points away from the player.
         */
        public BlockState m_5573_(BlockPlaceContext ctx) {
            return this.m_49966_()
                    .m_61124_(FACE, faceForDirection(ctx.m_43719_()))
                    .m_61124_(FACING, ctx.m_8125_().m_122424_());
        }

        /**
         * Rotating and mirroring turn only FACING; FACE is kept, so floor and ceiling mounts still
         * fire vertically.
         */
        public BlockState m_6843_(BlockState state, Rotation rotation) {
            return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
        }

        public BlockState m_6943_(BlockState state, Mirror mirror) {
            return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
        }

        /**
         * Both properties must be declared here, or the setValue calls in the constructor and
         * placement would throw.
         */
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(FACING, FACE);
        }

        public RenderShape m_7514_(BlockState state) {
            return RenderShape.MODEL;
        }

        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
            return SHAPE;
        }

        public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
            return SHAPE;
        }

        /**
         * Connects to redstone on every side, matching the tick's signal check from any neighbour.
         */
        @Override
        public boolean canConnectRedstone(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
            return true;
        }

        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new ClusterOfMinesBlockEntity(pos, state);
        }

        @Override
        public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
            super.m_6807_(state, level, pos, oldState, movedByPiston);
            if (!level.f_46443_) {
                // Placement schedules the first tick one game tick later, server side only; from
                // there the tick keeps rescheduling itself.
                level.m_186460_(pos, this, 1);
            }
        }

        @Override
        public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean moving) {
            super.m_6861_(state, level, pos, block, fromPos, moving);
            if (!level.f_46443_) {
                // A neighbour change also schedules a tick, so a redstone pulse is checked on the
                // next game tick.
                level.m_186460_(pos, this, 1);
            }
        }

        @Override
        public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            // The control trigger is checked first; redstone fires only when the control check
            // returned false.
            boolean fired = tryFireFromControlTrigger(level, pos, state, random);
            if (!fired && level.m_276867_(pos)) {
                fireMineCluster(level, pos, state, random);
                fired = true;
            }
            // If nothing fired and the block is still here, the next check is queued one game tick
            // away.
            if (!fired && level.m_8055_(pos).m_60734_() == this) {
                level.m_186460_(pos, this, 1);
            }
        }
    }

    /**
     * Its own load and save add no fields; the link and trigger values sit in Forge persistent
     * data. The update tag is the save without metadata, and the update packet carries it for
     * client sync.
     */
    public static class ClusterOfMinesBlockEntity extends BlockEntity {
        public ClusterOfMinesBlockEntity(BlockPos pos, BlockState state) {
            super(CLUSTER_OF_MINES_BE.get(), pos, state);
        }

        @Override
        public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
        }

        @Override
        protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
        }

        public ClientboundBlockEntityDataPacket getUpdatePacket() {
            return ClientboundBlockEntityDataPacket.m_195640_(this);
        }

        @Override
        public CompoundTag m_5995_() {
            return m_187482_();
        }

        @Override
        public net.minecraft.network.protocol.Packet m_58483_() {
            return getUpdatePacket();
        }
    }

    /**
     * Registered on the Forge event bus, the default, because right-click events are posted there
     * rather than on the mod bus.
     */
    @Mod.EventBusSubscriber(modid = "wariumtactics")
    public static class ClusterOfMinesLinkHandler {
        private static final ResourceLocation LINKER_ID = new ResourceLocation("valkyrien_warium", "linker");
        private static final ResourceLocation MULTI_LINKER_ID = new ResourceLocation("valkyrien_warium", "multi_linker_tool");

        /**
         * True only for the two linker items, matched by registry id; an item without an id gives
         * null and fails.
         */
        private static boolean isLinkerTool(ItemStack stack) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            return id != null && (id.equals(LINKER_ID) || id.equals(MULTI_LINKER_ID));
        }

        @SubscribeEvent
        public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
            Level level = event.getLevel();
            if (level.f_46443_) {
                return;
            }

            Player player = event.getEntity();
            ItemStack held = player.m_21120_(event.getHand());
            if (!isLinkerTool(held)) {
                return;
            }

            if (level.m_8055_(event.getPos()).m_60734_() != CLUSTER_OF_MINES_BLOCK.get()) {
                return;
            }

            CompoundTag heldTag = held.m_41783_();
            // The tool must already hold a selected control position; if any of the three
            // coordinates is missing the click passes through untouched.
            if (heldTag == null
                    || !heldTag.m_128441_("SelectedX")
                    || !heldTag.m_128441_("SelectedY")
                    || !heldTag.m_128441_("SelectedZ")) {
                return;
            }

            BlockEntity be = level.m_7702_(event.getPos());
            if (!(be instanceof ClusterOfMinesBlockEntity)) {
                return;
            }

            // Coordinates are stored as doubles and floored to a block position.
            BlockPos controlPos = BlockPos.m_274561_(
                    heldTag.m_128459_("SelectedX"),
                    heldTag.m_128459_("SelectedY"),
                    heldTag.m_128459_("SelectedZ")
            );

            CompoundTag pd = be.getPersistentData();
            // Compared before the new values are written, so re-linking to the same control block
            // is detected and the message is skipped.
            boolean alreadyLinked = pd.m_128441_("ControlPos")
                    && BlockPos.m_122022_(pd.m_128454_("ControlPos")).equals(controlPos);
            // The control position is written as three doubles and as a packed long under two
            // keys, all overwritten on each link.
            pd.m_128347_("ControlX", controlPos.m_123341_());
            pd.m_128347_("ControlY", controlPos.m_123342_());
            pd.m_128347_("ControlZ", controlPos.m_123343_());
            pd.m_128356_("ControlPos", controlPos.m_121878_());
            pd.m_128356_("WeaponControlPos", controlPos.m_121878_());
            // Channel defaults to 0 only when absent, so re-linking keeps a channel already set.
            if (!pd.m_128441_("Channel")) {
                pd.m_128347_("Channel", 0.0D);
            }
            be.m_6596_();
            if (level instanceof ServerLevel sl) {
                // The stored channel is floored and then clamped, e.g. a stored 2.7 becomes 2
                // before clamping.
                int channel = MineClusterControlSupport.clampChannel(
                        (int) Math.floor(MineClusterControlSupport.readChannel(pd))
                );
                WeaponHudLinkSavedData.get(sl).linkWeapon(controlPos, channel, event.getPos());
                // Schedules a tick so the new link is polled from the next game tick on.
                sl.m_186460_(event.getPos(), level.m_8055_(event.getPos()).m_60734_(), 1);
            }
            BlockState state = level.m_8055_(event.getPos());
            // Re-sends the block so clients get the updated persistent data.
            level.m_7260_(event.getPos(), state, state, 3);

            // The action-bar message appears only for a new or changed link.
            if (!alreadyLinked) {
                player.m_5661_(Component.m_237113_("Link Succesful!").m_130940_(ChatFormatting.GOLD), true);
            }
            // Cancelling with SUCCESS stops the tool's own use and the block's interaction from
            // also running.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }
}
