// Stand-in for Forge: only what this mod calls, kept plain.
package net.minecraftforge.network;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new LinkedHashMap<>();

    /** Both sides live in this JVM, so each side checks the channel's own version with its predicate. */
    public static synchronized SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
                                                              Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        if (CHANNELS.containsKey(name)) throw new IllegalArgumentException("Network channel " + name + " already registered");
        String version = networkProtocolVersion.get();
        SimpleChannel channel = new SimpleChannel(name, clientAcceptedVersions.test(version), serverAcceptedVersions.test(version));
        CHANNELS.put(name, channel);
        return channel;
    }

    /** Host: every channel made so far, by name. */
    public static synchronized Map<ResourceLocation, SimpleChannel> standInChannels() { return Collections.unmodifiableMap(new LinkedHashMap<>(CHANNELS)); }
}
