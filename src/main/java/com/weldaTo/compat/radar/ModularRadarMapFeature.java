package com.weldaTo.compat.radar;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Cannot be instantiated; the annotation puts it on the Forge event bus for the wariumtactics mod.
 */
@Mod.EventBusSubscriber(modid = "wariumtactics", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ModularRadarMapFeature {
    private ModularRadarMapFeature() {}

    /** After each server level's tick, ship-mounted radars keep their selected target on its ship. */
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.level instanceof ServerLevel level) {
            ModularRadarSnapshotBuilder.tickMountedRadarLocks(level);
        }
    }
}
