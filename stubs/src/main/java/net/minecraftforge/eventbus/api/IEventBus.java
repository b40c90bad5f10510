// Stand-in for Forge: only what this mod calls, kept plain.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> consumer);
    <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer);
    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer);
    /** A Class registers its static @SubscribeEvent methods, any other object its instance ones. */
    void register(Object target);
    /** Returns true if the event was canceled. */
    boolean post(Event event);
}
