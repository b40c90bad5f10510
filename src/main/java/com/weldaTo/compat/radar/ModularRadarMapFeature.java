package com.weldaTo.compat.radar;

import net.minecraftforge.fml.common.Mod;

/**
 * Cannot be instantiated; the annotation puts it on the Forge event bus for the wariumtactics mod.
 */
@Mod.EventBusSubscriber(modid = "wariumtactics", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ModularRadarMapFeature {
    private ModularRadarMapFeature() {}
}
