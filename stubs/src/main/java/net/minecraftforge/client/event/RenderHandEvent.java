// Stand-in for Forge: only what this mod calls, kept plain.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Canceled: the first-person hand is not drawn. */
@Cancelable
public class RenderHandEvent extends Event {
}
