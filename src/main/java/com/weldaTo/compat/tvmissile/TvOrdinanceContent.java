/*
 * Registers one block and a block item for it under the "wariumtactics" namespace, and defines how
 * the block stores and changes its orientation. The two DeferredRegister fields collect the
 * entries, and the item's supplier reads the block through its RegistryObject. The block keeps an
 * attachment face and a direction in its state. It fills both from the placement context, adjusts
 * the direction under rotation and mirroring, and answers both shape queries with one fixed box.
 */
package com.weldaTo.compat.tvmissile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "wariumtactics", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class TvOrdinanceContent {
	private TvOrdinanceContent() {
	}

	public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "wariumtactics");
	public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "wariumtactics");

	public static final RegistryObject<Block> TV_ORDINANCE_NOSE_WARHEAD_BLOCK = BLOCKS.register("tv_ordinance_nose_warhead_block",
			TvOrdinanceNoseWarheadBlock::new);
	public static final RegistryObject<Item> TV_ORDINANCE_NOSE_WARHEAD = ITEMS.register("tv_ordinance_nose_warhead",
			() -> new BlockItem(TV_ORDINANCE_NOSE_WARHEAD_BLOCK.get(), new Item.Properties()) {
				@Override
				public String m_5524_() {
					return "item.wariumtactics.tv_ordinance_nose_warhead";
				}
			});

	@SubscribeEvent
	public static void onBuildCreativeTabContents(BuildCreativeModeTabContentsEvent event) {
	}

	public static class TvOrdinanceNoseWarheadBlock extends Block {
		public static final EnumProperty<AttachFace> FACE = BlockStateProperties.f_61376_;
		public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
		/**
		 * The first and third ranges run from 3 to 13 and the middle one from 0 to 12, and this
		 * one box is used whatever FACE and FACING hold.
		 */
		private static final VoxelShape SHAPE = Block.m_49796_(3.0, 0.0, 3.0, 13.0, 12.0, 13.0);

		public TvOrdinanceNoseWarheadBlock() {
			super(BlockBehaviour.Properties.m_284310_().m_60913_(1.0F, 5.0F).m_60918_(SoundType.f_56743_).m_60955_().m_60999_());
			// FLOOR and NORTH are the starting values until placement replaces them.
			m_49959_(this.f_49792_.m_61090_().m_61124_(FACE, AttachFace.FLOOR).m_61124_(FACING, Direction.NORTH));
		}

		/**
		 * For example, DOWN gives CEILING, UP gives FLOOR, and any of the four horizontal
		 * directions gives WALL.
		 */
		private static AttachFace faceForDirection(Direction dir) {
			if (dir == Direction.DOWN) {
				return AttachFace.CEILING;
			}
			if (dir == Direction.UP) {
				return AttachFace.FLOOR;
			}
			return AttachFace.WALL;
		}

		@Override
		public BlockState m_5573_(BlockPlaceContext ctx) {
			// FACE is chosen from the context's direction through faceForDirection, and FACING
			// from the context's other direction passed through m_122424_.
			return this.m_49966_().m_61124_(FACE, faceForDirection(ctx.m_43719_())).m_61124_(FACING, ctx.m_8125_().m_122424_());
		}

		@Override
		public BlockState m_6843_(BlockState state, Rotation rotation) {
			// Only FACING changes, so a FLOOR or CEILING block keeps its FACE after rotation.
			return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
		}

		@Override
		public BlockState m_6943_(BlockState state, Mirror mirror) {
			// The mirrored FACING value is handed to the state's own method rather than set as
			// FACING directly.
			return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
		}

		@Override
		protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
			// Both properties that the constructor and placement code set are declared here, so
			// every state of the block can hold them.
			builder.m_61104_(FACE, FACING);
		}

		@Override
		public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
			return SHAPE;
		}

		@Override
		public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
			return SHAPE;
		}

		@Override
		public void m_7592_(Level level, BlockPos pos, Explosion explosion) {
			super.m_7592_(level, pos, explosion);
		}
	}
}
