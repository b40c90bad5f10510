/*
 * Registers a warhead block and its block item under the wariumtactics namespace, adds the item to
 * one creative tab, and runs a detonation routine from the block. When the block's overridden hook
 * fires, it first runs the inherited behaviour and then hands its coordinates to
 * StrikeMediumFraglessProcedure.execute. On a server, that routine clears the spot, plays three
 * sounds and sets off two or three explosions depending on what sits above. WariumHelper supplies
 * the block-breaking interaction for those explosions.
 */
package com.weldaTo.compat;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Combines:
 * - A warhead block with its block item.
 * - A procedure executed when the block is destroyed by an explosion.
 *
 * Behavior at detonation:
 *  - Replace the block with air.
 *  - Play sounds: crusty_chunks:farblast, crusty_chunks:huge_explosion_distant, crusty_chunks:explosion.
 *  - If block above is not liquid: spawn EXPLOSION particles.
 *    Else: explode with power 4.0 using Warium's BLOCK_BUSTER interaction (TNT if unavailable).
 *  - Always create an explosion of power 5.0, and another of power 8.0 with no block break.
 */
@Mod.EventBusSubscriber(modid = "wariumtactics", bus = Mod.EventBusSubscriber.Bus.MOD)
public class StrikeWarheadContent {
    /**
     * Both registers use the same namespace, and entries are built lazily by their suppliers, so
     * no block or item is created when this class loads.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "wariumtactics");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "wariumtactics");

    public static final RegistryObject<Block> ORDINANCE_HEAVY_STRIKE_WARHEAD_BLOCK = BLOCKS.register(
            "ordinance_heavy_strike_warhead_block",
            StrikeWarheadBlock::new
    );

    /**
     * The item's supplier calls ORDINANCE_HEAVY_STRIKE_WARHEAD_BLOCK.get(), so it can only run
     * after the block entry has been created.
     */
    public static final RegistryObject<Item> ORDINANCE_HEAVY_STRIKE_WARHEAD_ITEM = ITEMS.register(
            "ordinance_heavy_strike_warhead",
            () -> new BlockItem(ORDINANCE_HEAVY_STRIKE_WARHEAD_BLOCK.get(), new Item.Properties()) {
                // The anonymous subclass changes only this one method, returning a fixed key
                // string.
                @Override
                public String m_5524_() { // getDescriptionId
                    return "item.wariumtactics.ordinance_heavy_strike_warhead";
                }
            }
    );

    @SubscribeEvent
    public static void onBuildCreativeTabContents(BuildCreativeModeTabContentsEvent event) {
        // Only the tab compared here receives the item; events for every other tab add nothing.
        if (event.getTabKey() == CreativeModeTabs.f_256750_) {
            event.m_246326_(ORDINANCE_HEAVY_STRIKE_WARHEAD_ITEM.get());
        }
    }

    public static class StrikeWarheadBlock extends Block {
        // A bounding box smaller than a full block (3/16 to 13/16 in X/Z)
        private static final VoxelShape SHAPE = Block.m_49796_(3, 0, 3, 13, 12, 13);

        public StrikeWarheadBlock() {
            super(BlockBehaviour.Properties.m_284310_()
                    .m_60913_(1f, 5f)
                    .m_60918_(SoundType.f_56743_) // METAL
                    .m_60955_() // noOcclusion
            );
        }

        /**
         * Both shape overrides return the same static SHAPE, so the two queries always agree and
         * no shape is built per call.
         */
        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }

        @Override
        public VoxelShape m_5939_(BlockState blockstate, BlockGetter worldIn, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }

        @Override
        public void m_7592_(Level world, BlockPos pos, Explosion explosion) {
            // The inherited handling runs before the procedure, which then receives the position's
            // three integer coordinates as doubles.
            super.m_7592_(world, pos, explosion);
            StrikeMediumFraglessProcedure.execute(world, pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        }
    }

    /**
     * Procedure: StrikeMediumFraglessProcedure
     */
    public static final class StrikeMediumFraglessProcedure {
        /**
         * These ids are only names; each is looked up in the registry on every play call, not when
         * the class loads.
         */
        private static final ResourceLocation SND_FARBLAST = new ResourceLocation("crusty_chunks", "farblast");
        private static final ResourceLocation SND_HUGE_DISTANT = new ResourceLocation("crusty_chunks", "huge_explosion_distant");
        private static final ResourceLocation SND_EXPLOSION = new ResourceLocation("crusty_chunks", "explosion");

        private StrikeMediumFraglessProcedure() { }

        /**
         * Explosions centre on exactly the x, y, z passed in. For example, with liquid above there
         * are explosions of power 4, 5 and 8 in that order; without liquid there are particles,
         * then only the 5 and the 8.
         */
        public static void execute(LevelAccessor world, double x, double y, double z) {
            BlockPos blockPos = BlockPos.m_274561_(x, y, z);

            // Any other accessor returns here, so no sounds, particles or explosions happen
            // outside a ServerLevel.
            if (!(world instanceof ServerLevel level)) return;

            // Clear the detonated block's position to air
            level.m_7731_(blockPos, Blocks.f_50016_.m_49966_(), 3);

            // Sounds
            play(level, blockPos, SND_FARBLAST, SoundSource.MASTER, 120.0f, randPitch(0.8, 1.2));
            // Volumes fall from 120 to 60 to 20 across the three sounds, and each sound has its
            // own pitch range.
            play(level, blockPos, SND_HUGE_DISTANT, SoundSource.MASTER, 60.0f, randPitch(1.1, 1.3));
            play(level, blockPos, SND_EXPLOSION, SoundSource.MASTER, 20.0f, randPitch(0.9, 1.1));

            // Block above not liquid => explosion particles
            BlockState above = level.m_6425_(blockPos.m_7494_()).m_76188_();
            // liquidAbove is true only when the block of the state read one position up is a
            // LiquidBlock; any other block, including air, counts as not liquid.
            boolean liquidAbove = above.m_60734_() instanceof LiquidBlock;
            if (!liquidAbove) {
                // Particles are sent 1.2 above y, so they appear over the cleared spot rather than
                // inside it.
                level.m_8767_(ParticleTypes.f_123759_, x, y + 1.2, z, 20, 0.35, 0.35, 0.35, 0.02);
            } else {
                // Explosion breaking blocks via Warium's BLOCK_BUSTER interaction
                level.m_254849_(null, x, y, z, 4.0f, WariumHelper.getBlockBusterInteraction());
            }

            // Always an explosion power 5 (damage + breaks using BLOCK_BUSTER)
            level.m_254849_(null, x, y, z, 5.0f, WariumHelper.getBlockBusterInteraction());

            // And another explosion power 8 that breaks no blocks
            level.m_254849_(null, x, y, z, 8.0f, Level.ExplosionInteraction.NONE);
        }

        /**
         * Each call draws a separate value, so the three sounds get independent pitches between
         * their min and max arguments.
         */
        private static float randPitch(double min, double max) {
            return (float) Mth.m_216263_(RandomSource.m_216327_(), min, max);
        }

        /**
         * A sound id missing from the registry makes play return without effect, so the explosions
         * still happen when the crusty_chunks sounds are absent.
         */
        private static void play(ServerLevel level, BlockPos pos, ResourceLocation id, SoundSource src, float vol, float pitch) {
            final SoundEvent se = ForgeRegistries.SOUND_EVENTS.getValue(id);
            if (se == null) return;
            level.m_5594_(null, pos, se, src, vol, pitch);
        }
    }
}
