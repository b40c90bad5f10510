/*
 * Checks that starting the mod fills the Forge registries with its blocks, items, block entity
 * types, sounds, entity types and menus. It also checks that the timer and flashbang packets lead
 * ModNetworking's message list and that RadarSlugFilterFeature's channel carries six messages.
 * Finally it checks that the flashbang client handler is subscribed and that a client config and a
 * server config are registered, in that order.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldaTo.compat.ModNetworking;
import com.weldaTo.compat.RadarSlugFilterFeature;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.standin.StandInLauncher;
import org.junit.jupiter.api.Test;

/** The start loads the mod: its registry entries, channel messages, subscribers and configs. */
class StartTest {
    /**
     * Checks each path under the wariumtactics namespace and fails on the first one missing. The
     * message names the registry key and the path, so it shows what is absent.
     */
    private static void registered(IForgeRegistry<?> registry, String... paths) {
        for (String p : paths) assertNotNull(registry.getValue(new ResourceLocation("wariumtactics", p)), registry.getRegistryKey() + " lacks " + p);
    }

    @Test
    void startRegistersTheModsContent() {
        StandInLauncher.startOnce();
        registered(ForgeRegistries.BLOCKS, "air_raid_siren", "redstone_timer", "heavy_land_mine", "ordinance_heavy_strike_warhead_block");
        registered(ForgeRegistries.ITEMS, "air_raid_siren", "redstone_timer", "heavy_land_mine", "ordinance_heavy_strike_warhead", "flashbang", "flashbang_shell", "grenade");
        registered(ForgeRegistries.BLOCK_ENTITY_TYPES, "air_raid_siren", "redstone_timer");
        registered(ForgeRegistries.SOUND_EVENTS, "tinnitus", "air_raid");
        registered(ForgeRegistries.ENTITY_TYPES, "flashbang", "flashbang_shell");
        registered(ForgeRegistries.MENU_TYPES, "redstone_timer", "radar_slug_filter_menu");

        // Only the first two messages are pinned, so other messages can follow them without
        // breaking this check.
        assertEquals(List.of(ModNetworking.UpdateTimerDelayPacket.class, ModNetworking.FlashbangEffectPacket.class),
                ModNetworking.INSTANCE.standInMessages().subList(0, 2));
        // The count of six is exact, so adding or removing a radar slug filter message changes
        // this expectation.
        assertEquals(6, RadarSlugFilterFeature.NET.standInMessages().size());
        assertTrue(StandInLauncher.subscribers().stream().anyMatch(s -> s.startsWith("com.weldaTo.FlashbangClientHandler")));
        // The list is compared in order: the client config must be registered before the server
        // one, and no third config may appear.
        assertEquals(List.of(ModConfig.Type.CLIENT, ModConfig.Type.SERVER),
                ModLoadingContext.standInConfigs().stream().map(ModConfig::getType).toList());
    }
}
