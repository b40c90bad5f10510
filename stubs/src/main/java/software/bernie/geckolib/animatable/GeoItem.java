// Stand-in for GeckoLib 4: only what this mod calls, kept plain.
package software.bernie.geckolib.animatable;

import java.util.concurrent.atomic.AtomicLong;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** An animated item: each stack gets its own animation id (tag "GeckoLibID"), so each animates on its own. */
public interface GeoItem extends GeoAnimatable {
    String ID_NBT_KEY = "GeckoLibID";

    /** The stack's id, or Long.MAX_VALUE (one shared animation state) while it has none. */
    static long getId(ItemStack stack) {
        return stack.m_41782_() && stack.m_41783_().m_128441_(ID_NBT_KEY) ? stack.m_41783_().m_128454_(ID_NBT_KEY) : Long.MAX_VALUE;
    }

    /** Gives the stack a new id the first time (server side) and returns it. */
    static long getOrAssignId(ItemStack stack, ServerLevel level) {
        if (!stack.m_41784_().m_128441_(ID_NBT_KEY)) stack.m_41784_().m_128356_(ID_NBT_KEY, Ids.NEXT.getAndIncrement());
        return stack.m_41784_().m_128454_(ID_NBT_KEY);
    }

    final class Ids { static final AtomicLong NEXT = new AtomicLong(); private Ids() { } }
}
