package com.weldaTo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Both maps are static and shared by every player this class handles. Entries are keyed by player
 * UUID and dropped again in cleanup.
 */
@Mod.EventBusSubscriber(modid = "wariumtactics")
public class FlashlightHandler {
    // Stores active light block positions per player
    private static final Map<UUID, List<BlockPos>> activeLights = new HashMap<>();
    // Stores how many more ticks each player's flashlight stays active
    private static final Map<UUID, Integer> playerTickTracker = new HashMap<>();
    // Stores the level each player's active lights were placed in
    private static final Map<UUID, Level> lightLevels = new HashMap<>();

    /**
     * Each call resets the counter to 2, so calls from a held item every tick keep the lights on.
     * Calls made while the level's f_46443_ flag is set are ignored.
     */
    public static void updateFlashlight(Player player) {
        if (player.m_9236_().f_46443_) {
            return;
        }
        
        // Record that the player was updated this tick
        playerTickTracker.put(player.m_20148_(), 2); // Keep active for 2 ticks
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so each player is processed once per tick.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) {
            return;
        }

        Player player = event.player;
        UUID uuid = player.m_20148_();
        
        // If the player hasn't been updated recently, remove their lights
        int ticksLeft = playerTickTracker.getOrDefault(uuid, 0);
        // Worked example: an update sets the counter to 2. The next tick stores 1 and places
        // lights, the one after stores 0 and places lights, and the third tick with no update
        // removes them.
        if (ticksLeft > 0) {
            playerTickTracker.put(uuid, ticksLeft - 1);
            placeLight(player);
        } else {
            removeLights(player);
        }
    }

    private static void placeLight(Player player) {
        Level level = player.m_9236_();
        Vec3 eyePos = player.m_146892_();
        Vec3 lookVec = player.m_20154_();
        
        List<BlockPos> newLightPositions = new ArrayList<>();
        
        // First try to find a valid position using ray-casting
        Vec3 reachVec = eyePos.m_82549_(lookVec.m_82490_(8)); // Max reach of 8 blocks
        // The ray stops at the first block along the look vector and ignores fluids.
        BlockHitResult hitResult = level.m_45547_(new ClipContext(
            eyePos, 
            reachVec,
            ClipContext.Block.VISUAL, 
            ClipContext.Fluid.NONE, 
            player
        ));
        
        BlockPos targetPos;
        // On a miss the target is the block at the end of the 8-block reach.
        if (hitResult.m_6662_() == HitResult.Type.MISS) {
            // If we hit nothing, place a light at max distance
            targetPos = BlockPos.m_274446_(reachVec);
        } else {
            // Place the light next to the block we hit
            targetPos = hitResult.m_82425_().m_121945_(hitResult.m_82434_());
        }
        
        // Light the target position if it is free
        if (level.m_8055_(targetPos).m_60795_() || 
            level.m_8055_(targetPos).m_60713_(ModBlocks.FLASHLIGHT_LIGHT.get())) {
            newLightPositions.add(targetPos);
        }
        
        // Also add lights at shorter distances
        // Add a light at medium distance
        BlockPos midPos = BlockPos.m_274446_(eyePos.m_82549_(lookVec.m_82490_(4)));
        // The mid and near points can round to the same block as an earlier point, so the contains
        // check keeps the list free of duplicates.
        if ((level.m_8055_(midPos).m_60795_() || 
            level.m_8055_(midPos).m_60713_(ModBlocks.FLASHLIGHT_LIGHT.get())) && 
            !newLightPositions.contains(midPos)) {
            newLightPositions.add(midPos);
        }
        
        // Add a light close to the player
        BlockPos nearPos = BlockPos.m_274446_(eyePos.m_82549_(lookVec.m_82490_(1.75)));
        if ((level.m_8055_(nearPos).m_60795_() || 
            level.m_8055_(nearPos).m_60713_(ModBlocks.FLASHLIGHT_LIGHT.get())) && 
            !newLightPositions.contains(nearPos)) {
            newLightPositions.add(nearPos);
        }
        
        // Remove old lights that are no longer needed
        List<BlockPos> oldPositions = activeLights.getOrDefault(player.m_20148_(), new ArrayList<>());
        // Old positions are cleared before new ones are placed. Only positions that still hold the
        // light block are cleared, so anything placed there since is left alone.
        for (BlockPos oldPos : oldPositions) {
            if (!newLightPositions.contains(oldPos) && 
                level.m_8055_(oldPos).m_60713_(ModBlocks.FLASHLIGHT_LIGHT.get())) {
                level.m_7471_(oldPos, false);
            }
        }
        
        // Place new lights
        for (BlockPos newPos : newLightPositions) {
            // Positions that already hold the light block stay in the list but are not placed
            // again.
            if (level.m_8055_(newPos).m_60795_()) {
                level.m_7731_(newPos, ModBlocks.FLASHLIGHT_LIGHT.get().m_49966_(), 3);
            }
        }
        
        // Update the active lights map
        activeLights.put(player.m_20148_(), newLightPositions);
        lightLevels.put(player.m_20148_(), level);
    }

    /**
     * The entry is taken out of the map before clearing, so a second call finds nothing and does
     * nothing.
     */
    private static void removeLights(Player player) {
        List<BlockPos> positions = activeLights.remove(player.m_20148_());
        Level storedLevel = lightLevels.remove(player.m_20148_());
        if (positions != null) {
            Level level = storedLevel != null ? storedLevel : player.m_9236_();
            for (BlockPos pos : positions) {
                if (level.m_8055_(pos).m_60713_(ModBlocks.FLASHLIGHT_LIGHT.get())) {
                    level.m_7471_(pos, false);
                }
            }
        }
    }
    
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() != null) {
            cleanup(event.getEntity());
        }
    }
    
    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() != null) {
            cleanup(event.getEntity());
        }
    }
    
    /**
     * Lights are cleared under the original entity's UUID.
     */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        if (event.getOriginal() != null) {
            cleanup(event.getOriginal());
        }
    }
    
    /**
     * Dropping the tick counter as well means the next player tick takes the remove branch instead
     * of placing lights again.
     */
    private static void cleanup(Player player) {
        // Remove any active lights
        removeLights(player);
        // Clean up the trackers
        UUID uuid = player.m_20148_();
        playerTickTracker.remove(uuid);
        activeLights.remove(uuid);
    }
}
