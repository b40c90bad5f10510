package com.weldaTo.compat.weapon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Keeps the HUD link groups in WeaponHudLinkSavedData aligned with each weapon's native channel
 * and drops links whose control or weapon block entity is gone.
 */
@Mod.EventBusSubscriber(modid = "wariumtactics")
public class WeaponTriggerBridge {

    // Native Warium/WeaponMod keys we read
    private static final String KEY_CHANNEL = "Channel";
    private static final String KEY_WEAPON_CHANNEL = "WeaponChannel";

    // Cheap server-side reconciliation. Each tick, one of RECONCILE_SHARDS groups of "remembered links"
    // is checked to ensure the native channel still matches what the player linked.
    private static final int RECONCILE_SHARDS = 10;

    /**
     * Uses the same 0..9 range as the channel read in WeaponLinkHandler.
     */
    private static int clampChannel(int ch) {
        if (ch < 0) return 0;
        if (ch > 9) return 9;
        return ch;
    }

    /**
     * Channel wins over WeaponChannel, and a missing key or read failure falls through to the
     * clamped fallback. Passing the mapped channel as the fallback means a weapon with no native
     * channel is never regrouped.
     */
    private static int readConfiguredChannel(CompoundTag weaponTag, int fallback) {
        try {
            if (weaponTag.m_128441_(KEY_CHANNEL)) {
                return clampChannel((int)Math.floor(weaponTag.m_128459_(KEY_CHANNEL)));
            }
        } catch (Throwable ignored) {}

        try {
            if (weaponTag.m_128441_(KEY_WEAPON_CHANNEL)) {
                return clampChannel((int)Math.floor(weaponTag.m_128459_(KEY_WEAPON_CHANNEL)));
            }
        } catch (Throwable ignored) {}

        return clampChannel(fallback);
    }

    private record Relink(BlockPos controlPos, int newChannel, BlockPos weaponPos) {}

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.level instanceof ServerLevel level)) return;

        WeaponHudLinkSavedData data = WeaponHudLinkSavedData.get(level);

        Map<BlockPos, Map<Integer, Set<BlockPos>>> links = data.getLinksView();

        if (links.isEmpty()) return;

        // floorMod keeps the shard in 0..9 even when the int cast of game time wraps negative, so
        // each control position is revisited every 10 ticks.
        int shard = Math.floorMod((int)level.m_46467_(), RECONCILE_SHARDS);

        // Collect fixes while iterating the links, then apply them afterwards.
        List<Relink> pendingRelinks = new ArrayList<>();
        // Each entry is a two-element control and weapon pair.
        List<BlockPos[]> pendingUnlinks = new ArrayList<>();

        for (var ce : links.entrySet()) {
            BlockPos controlPos = ce.getKey();

            // shard by control position hash to spread CPU
            if (Math.floorMod(controlPos.hashCode(), RECONCILE_SHARDS) != shard) continue;

            // If control-seat's chunk isn't loaded, skip (fast, no loads)
            if (!level.m_46749_(controlPos)) continue;

            BlockEntity controlBe = level.m_7702_(controlPos);
            if (controlBe == null) {
                // Control seat removed — clean up all links for this control
                for (var channelEntry : ce.getValue().entrySet()) {
                    for (BlockPos weaponPos : channelEntry.getValue()) {
                        pendingUnlinks.add(new BlockPos[]{ controlPos, weaponPos });
                    }
                }
                continue;
            }

            // For each mapped weapon, check loaded-ness and NBT channel.
            for (var channelEntry : ce.getValue().entrySet()) {
                // Stored keys are clamped before comparing, so a stored 12 matches a native
                // channel of 9 and causes no relink.
                int mappedChannel = clampChannel(channelEntry.getKey());

                for (BlockPos weaponPos : channelEntry.getValue()) {
                    if (!level.m_46749_(weaponPos)) continue;

                    BlockEntity weaponBe = level.m_7702_(weaponPos);
                    if (weaponBe == null) {
                        pendingUnlinks.add(new BlockPos[]{ controlPos, weaponPos });
                        continue;
                    }
                    CompoundTag weaponTag = weaponBe.getPersistentData();

                    int configured = readConfiguredChannel(weaponTag, mappedChannel);

                    // If the user changed the native binding, keep the HUD group aligned.
                    if (configured != mappedChannel) {
                        pendingRelinks.add(new Relink(controlPos, configured, weaponPos));
                    }
                }
            }
        }

        // Apply cleanup outside iteration
        if (!pendingUnlinks.isEmpty()) {
            // Unlinks are applied before relinks.
            for (BlockPos[] u : pendingUnlinks) {
                data.unlinkWeapon(u[0], u[1]);
            }
        }
        if (!pendingRelinks.isEmpty()) {
            for (Relink r : pendingRelinks) {
                data.linkWeapon(r.controlPos, r.newChannel, r.weaponPos);
            }
        }
    }
}
