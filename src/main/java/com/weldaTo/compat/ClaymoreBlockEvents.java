/*
 * Passes each server-side entity block placement to ClaymoreBlock.triggerClaymoresWatchingBlock,
 * so a movement-blocking block placed in front of a claymore sets it off.
 */
package com.weldaTo.compat;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wariumtactics", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClaymoreBlockEvents {
    private ClaymoreBlockEvents() {
    }

    /**
     * Fires claymores whose trigger column contains the newly placed block.
     */
    @SubscribeEvent
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        LevelAccessor accessor = event.getLevel();
        // Client levels are skipped; firing spawns entities and removes blocks, which is done only
        // on the server.
        if (accessor instanceof ServerLevel level) {
            BlockPos placedPos = event.getPos();
            ClaymoreBlock.triggerClaymoresWatchingBlock(level, placedPos);
        }
    }

}
