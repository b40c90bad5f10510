/*
 * On each server start, rewrites the Valkyrien Skies server config of the starting world so that
 * explosionBlastForce is 50. onServerAboutToStart builds two candidate paths under the world's
 * serverconfig folder and passes each one to patchVsConfig. That method reads the JSON, sets the
 * one field, drops adjustedexplosionBlastForce and writes the file back. Missing files are skipped
 * and failures are logged, so startup continues either way.
 */
package com.weldaTo.compat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.weldaTo.weldaTo;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

/**
 * Sets Valkyrien Skies' "explosionBlastForce" to a fixed value on
 * server startup.
 * <p>
 * Patches the per-world server config files, if present:
 *   &lt;world&gt;/serverconfig/vs_server.json
 *   &lt;world&gt;/serverconfig/valkyrienskies/vs_server.json
 */
@Mod.EventBusSubscriber(modid = "wariumtactics", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class VsExplosionForcePatcher {
    private static final String VS_SERVER_FILE_NAME = "vs_server.json";
    private static final String VS_SUBFOLDER = "valkyrienskies";
    /**
     * Written as a double, so the file ends up holding 50.0 whatever value it had before.
     */
    private static final double TARGET_FORCE = 50.0D;

    public static void onCommonSetup(FMLCommonSetupEvent event) {
        // No early patching here; we patch on ServerAboutToStartEvent when we have a world.
    }

    @SubscribeEvent
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        MinecraftServer server = event.getServer();
        Path worldRoot = server.m_129843_(LevelResource.f_78182_);

        // Primary location
        Path serverConfigDir = worldRoot.resolve("serverconfig");
        // Both locations are tried independently; if both files exist, both are rewritten.
        patchVsConfig(serverConfigDir.resolve(VS_SERVER_FILE_NAME));

        // Alternate location
        patchVsConfig(serverConfigDir.resolve(VS_SUBFOLDER).resolve(VS_SERVER_FILE_NAME));
    }

    private static void patchVsConfig(Path configPath) {
        try {
            // A missing file is only logged at debug level, so this method never creates a config
            // that was not already there.
            if (!Files.exists(configPath)) {
                weldaTo.LOGGER.debug("[VS Explosion Forcer] VS config not found at {}", configPath);
                return;
            }
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            JsonObject root;
            try (Reader reader = Files.newBufferedReader(configPath, StandardCharsets.UTF_8)) {
                root = gson.fromJson(reader, JsonObject.class);
            }
            // Gson yields null for an empty file, so an empty config becomes an object holding
            // only explosionBlastForce.
            if (root == null) {
                root = new JsonObject();
            }
            // Overwrite only explosionBlastForce
            root.addProperty("explosionBlastForce", TARGET_FORCE);
            // Remove the adjustedexplosionBlastForce field if present
            root.remove("adjustedexplosionBlastForce");

            // TRUNCATE_EXISTING replaces the whole file with the edited tree, pretty-printed; the
            // other fields survive because they were read into root.
            try (Writer writer = Files.newBufferedWriter(
                    configPath, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING)) {
                gson.toJson(root, writer);
            }
            weldaTo.LOGGER.info("[VS Explosion Forcer] Set explosionBlastForce={} in {}", TARGET_FORCE, configPath);
        } catch (Exception e) {
            // Any exception, including JSON whose top level is not an object, ends here with an
            // error log instead of stopping the server start.
            weldaTo.LOGGER.error("[VS Explosion Forcer] Failed to patch VS config at {}", configPath, e);
        }
    }
}
