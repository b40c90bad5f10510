/*
 * A mine block that polls for a ship and then counts down to an explosion. From m_6807_, and from
 * m_6861_ while armed, it queues itself with m_186460_ and a delay of 5 on the server side only.
 * While DELAY is 0, each call asks ValkyrienSkiesHelper about its own position and three more
 * derived from it, and a hit sets DELAY to 9. Each later call lowers DELAY by one until a call
 * reads 1, which runs explodeAsHeavyOrdnance: two explosion sounds, removal of the block and
 * m_254849_ with HEAVY_ORDNANCE_POWER, 12.
 */
package com.weldaTo.compat;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class HeavyMineBlock extends Block {

    /**
     * DELAY 0 means armed and polling, 2 to 9 is a countdown in progress, and 1 means the next
     * call detonates.
     */
    public static final IntegerProperty DELAY = IntegerProperty.m_61631_("delay", 0, 9);

    private static final VoxelShape SHAPE = Block.m_49796_(2.0D, 0.0D, 2.0D, 14.0D, 6.0D, 14.0D);

    private static final float HEAVY_ORDNANCE_POWER = 12.0f;

    public HeavyMineBlock() {
        super(Properties.m_284310_()
                .m_60913_(3.0f, 1200.0f)
                .m_60918_(SoundType.f_56743_)
                .m_60955_()
                .m_60999_());
        // The default state has DELAY 0, so a new mine starts armed and polling rather than
        // counting down.
        this.m_49959_((BlockState)((BlockState)this.f_49792_.m_61090_()).m_61124_(DELAY, 0));
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // DELAY has to be declared here for the constructor and the tick code to read it and set
        // it on this block's states.
        builder.m_61104_(new Property[]{DELAY});
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moved) {
        super.m_6807_(state, level, pos, oldState, moved);
        // Runs only when f_46443_ is false, and starts the chain of calls 5 later.
        if (!level.f_46443_) {
            level.m_186460_(pos, this, 5);
        }
    }

    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos fromPos, boolean moved) {
        super.m_6861_(state, level, pos, neighborBlock, fromPos, moved);
        if (!level.f_46443_) {
            // Re-queues only while armed; during a countdown, the countdown's own re-queue keeps
            // the chain going.
            if (((Integer)state.m_61143_(DELAY)).intValue() == 0) {
                level.m_186460_(pos, this, 5);
            }
        }
    }

    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int currentDelay = ((Integer) state.m_61143_(DELAY)).intValue();

        // DELAY 1 ends the chain with no re-queue; explodeAsHeavyOrdnance removes the block
        // instead.
        if (currentDelay == 1) {
            System.out.println("[DEBUG_LOG] HeavyMineBlock timer finished. Detonating at " + pos);
            explodeAsHeavyOrdnance(level, pos);
            return;
        }

        if (currentDelay > 1) {
            // Writes DELAY minus one with flag 3, then re-queues so the next step comes 5 later.
            level.m_7731_(pos, (BlockState)state.m_61124_(DELAY, currentDelay - 1), 3);
            level.m_186460_(pos, this, 5);
            return;
        }

        // Armed and waiting for a ship to trigger
        boolean shipAtPos = ValkyrienSkiesHelper.isAnyShipAtPos(level, pos);

        boolean shipAboveMe1 = ValkyrienSkiesHelper.isAnyShipAtPos(level, pos.m_7494_());
        boolean shipAboveMe2 = ValkyrienSkiesHelper.isAnyShipAtPos(level, pos.m_6630_(2));
        boolean shipAboveMe3 = ValkyrienSkiesHelper.isAnyShipAtPos(level, pos.m_6630_(3));

        // True when any of four positions has a ship: pos itself, or the positions m_7494_,
        // m_6630_(2) and m_6630_(3) give from it.
        boolean shipDetected = shipAtPos || shipAboveMe1 || shipAboveMe2 || shipAboveMe3;

        if (shipDetected) {
            System.out.println("[DEBUG_LOG] Ship detected! Priming for 2 seconds (40 ticks)...");
            // Calls reading 9 down to 2 each lower DELAY by one, and the call reading 1 detonates,
            // so detonation comes nine waits of 5 after this call, 45 in all.
            level.m_7731_(pos, (BlockState)state.m_61124_(DELAY, 9), 3);
            level.m_186460_(pos, this, 5);
        } else {
            // No ship: poll again at the same interval for as long as the block remains.
            level.m_186460_(pos, this, 5);
        }
    }

    private static void explodeAsHeavyOrdnance(ServerLevel level, BlockPos pos) {
        if (level.f_46443_) return;

        // The sounds and the explosion share one point, pos offset by 0.5, 0.25 and 0.5.
        double x = pos.m_123341_() + 0.5D;
        double y = pos.m_123342_() + 0.25D;
        double z = pos.m_123343_() + 0.5D;

        // Each sound is looked up under warium first and crusty_chunks second; if neither is
        // registered, the method only logs and goes on, so the explosion still happens without
        // that sound.
        SoundEvent sound1 = (SoundEvent) ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("warium", "explosionlarge"));
        SoundEvent sound2 = (SoundEvent) ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("warium", "explosionlargefar"));

        if (sound1 != null) {
            level.m_6263_((net.minecraft.world.entity.player.Player) null, x, y, z, sound1, SoundSource.BLOCKS, 4.0F, 1.0F);
        } else {
            SoundEvent fallback1 = (SoundEvent) ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("crusty_chunks", "explosion"));
            if (fallback1 != null) {
                level.m_6263_((net.minecraft.world.entity.player.Player) null, x, y, z, fallback1, SoundSource.BLOCKS, 4.0F, 1.0F);
            } else {
                System.out.println("[DEBUG_LOG] Could not find sound warium:explosionlarge or crusty_chunks:explosion");
            }
        }

        if (sound2 != null) {
            // The second sound plays at volume 10, against 4 for the first.
            level.m_6263_((net.minecraft.world.entity.player.Player) null, x, y, z, sound2, SoundSource.BLOCKS, 10.0F, 1.0F);
        } else {
            SoundEvent fallback2 = (SoundEvent) ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("crusty_chunks", "farblast"));
            if (fallback2 != null) {
                level.m_6263_((net.minecraft.world.entity.player.Player) null, x, y, z, fallback2, SoundSource.BLOCKS, 10.0F, 1.0F);
            } else {
                System.out.println("[DEBUG_LOG] Could not find sound warium:explosionlargefar or crusty_chunks:farblast");
            }
        }

        level.m_7471_(pos, false);

        level.m_254849_((Entity) null, x, y, z, HEAVY_ORDNANCE_POWER, WariumHelper.getBlockBusterInteraction());
    }

    /**
     * These registers are attached to the mod bus in the weldaTo constructor.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "wariumtactics");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "wariumtactics");

    public static final RegistryObject<Block> HEAVY_LAND_MINE = BLOCKS.register("heavy_land_mine", HeavyMineBlock::new);

    public static final RegistryObject<Item> HEAVY_LAND_MINE_ITEM = ITEMS.register("heavy_land_mine",
            () -> new BlockItem(HEAVY_LAND_MINE.get(), new Item.Properties()));
}
