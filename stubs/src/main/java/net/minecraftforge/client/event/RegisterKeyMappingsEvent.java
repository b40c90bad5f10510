// Stand-in for Forge: only what this mod calls, kept plain.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> mappings = new ArrayList<>();

    public void register(KeyMapping mapping) { mappings.add(mapping); }

    /** Host: the key mappings registered through this event. */
    public List<KeyMapping> standInMappings() { return mappings; }
}
