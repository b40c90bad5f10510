package com.weldaTo.compat.fuel;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;

public class FuelClientState {
    public static BlockPos lastControlPos = null;
    public static Map<String, long[]> lastSummary = new LinkedHashMap<>();
    public static long totalCapacityAll = 0;

    // External fluid source
    public static String externalFluidId = null;
    public static long externalAmount = 0;
    public static long externalCapacity = 0;

    // Radar transponder
    public static String transponderCode = "";

    // Client game time (tick) when the last summary was received from the server.
    public static long lastUpdateGameTime = 0;

    public static void clear() {
        lastControlPos = null;
        lastSummary.clear();
        totalCapacityAll = 0;
        externalFluidId = null;
        externalAmount = 0;
        externalCapacity = 0;
        transponderCode = "";
        lastUpdateGameTime = 0;
    }
}
