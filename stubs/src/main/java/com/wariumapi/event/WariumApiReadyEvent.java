// Stand-in for the Warium API: only what this mod calls, kept plain.
package com.wariumapi.event;

import com.wariumapi.WariumApi;
import net.minecraftforge.eventbus.api.Event;

/** Posted on the Forge bus once the API accepts registrations. */
public class WariumApiReadyEvent extends Event {
    private final WariumApi api;

    public WariumApiReadyEvent(WariumApi api) { this.api = api; }

    public WariumApi getApi() { return api; }
}
