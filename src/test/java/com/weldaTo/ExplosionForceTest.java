/*
 * Checks that posting the server-about-to-start event rewrites the ship config JSON in the world
 * folder. The test writes a file with a force of 1.0, an adjusted key and an unrelated key, posts
 * the event, then reads the file back. The force must be 50.0, the adjusted key must be gone and
 * the unrelated value 7 must survive, so the handler edits keys rather than replacing the whole
 * file.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.standin.StandInHost;
import org.junit.jupiter.api.Test;

class ExplosionForceTest {
    @Test
    void serverStartSetsTheShipExplosionForceToFifty() throws Exception {
        // Play.level() is called only for its side effect; its result is dropped before the server
        // is used.
        Play.level();
        // The path is resolved against the world folder of the same server object that goes into
        // the event, so the handler reads the file written here.
        Path file = StandInHost.server().m_129843_(LevelResource.f_78182_).resolve("serverconfig/valkyrienskies/vs_server.json");
        // The serverconfig folders may not exist yet on a fresh world, and without them the write
        // below would fail.
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"explosionBlastForce\": 1.0, \"adjustedexplosionBlastForce\": 3.0, \"other\": 7}");
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(StandInHost.server()));
        JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals(50.0, json.get("explosionBlastForce").getAsDouble());
        assertFalse(json.has("adjustedexplosionBlastForce"));
        assertEquals(7, json.get("other").getAsInt());
    }
}
