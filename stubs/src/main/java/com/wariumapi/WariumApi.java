// Stand-in for the Warium API: only what this mod calls, kept plain.
package com.wariumapi;

import java.util.Optional;
import com.wariumapi.event.WariumApiReadyEvent;
import com.wariumapi.munitions.MunitionService;
import net.minecraftforge.common.MinecraftForge;

/** The API's entry point: the munition service, announced by a WariumApiReadyEvent on the Forge bus. */
public final class WariumApi {
    private static final WariumApi INSTANCE = new WariumApi();
    private final MunitionService munitions = new MunitionService();

    private WariumApi() { }

    public static WariumApi get() { return INSTANCE; }
    public Optional<MunitionService> munitions() { return Optional.of(munitions); }

    /** Host: tells listeners the API is ready (once the mods are set up). */
    public static void standInAnnounceReady() { MinecraftForge.EVENT_BUS.post(new WariumApiReadyEvent(INSTANCE)); }
}
