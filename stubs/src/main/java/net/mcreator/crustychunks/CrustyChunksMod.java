// Stand-in for Crusty Chunks (Warium): the mod class, kept plain.
package net.mcreator.crustychunks;

import java.util.ArrayList;
import java.util.List;
import net.mcreator.crustychunks.client.model.ModelIRGuidedRocket;
import net.mcreator.crustychunks.client.model.ModelLargeRocket;
import net.mcreator.crustychunks.client.model.ModelSmallBomb_Converted;
import net.mcreator.crustychunks.client.model.Modelheavybomb;
import net.mcreator.crustychunks.init.CrustyChunksModBlockEntities;
import net.mcreator.crustychunks.init.CrustyChunksModBlocks;
import net.mcreator.crustychunks.init.CrustyChunksModEntities;
import net.mcreator.crustychunks.init.CrustyChunksModFluids;
import net.mcreator.crustychunks.init.CrustyChunksModItems;
import net.mcreator.crustychunks.init.CrustyChunksModParticleTypes;
import net.mcreator.crustychunks.init.CrustyChunksModSounds;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

public class CrustyChunksMod {
    public static final String MODID = "crusty_chunks";

    /** Work waiting for the server: ticks left and the job. Counted down at the end of each server tick. */
    private static final List<Object[]> WORK = new ArrayList<>();

    static {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TickEvent.ServerTickEvent.class, e -> {
            if (e.phase == TickEvent.Phase.END) runDueWork();
        });
    }

    /** Runs the job after the given number of server ticks. */
    public static synchronized void queueServerWork(int ticks, Runnable action) {
        // Unlike the mod's own work queue, which only accepts jobs queued from the server thread
        // and drops any others, this stub accepts a job from any thread.
        WORK.add(new Object[]{ticks, action});
    }

    private static void runDueWork() {
        List<Runnable> due = new ArrayList<>();
        synchronized (CrustyChunksMod.class) {
            for (Object[] w : new ArrayList<>(WORK)) {
                w[0] = (Integer) w[0] - 1;
                // Here a job queued with zero or fewer ticks runs at the end of the next server
                // tick, whereas the mod's own queue runs a job only when its count reaches exactly
                // zero.
                if ((Integer) w[0] <= 0) { WORK.remove(w); due.add((Runnable) w[1]); }
            }
        }
        due.forEach(Runnable::run);
    }

    /** Host: what the mod's constructor does in the game: attaches the registers and the model layers to the mod bus. */
    public static void standInLoad(IEventBus modBus) {
        CrustyChunksModBlocks.register(modBus);
        CrustyChunksModBlockEntities.register(modBus);
        CrustyChunksModFluids.register(modBus);
        CrustyChunksModItems.register(modBus);
        CrustyChunksModEntities.register(modBus);
        CrustyChunksModParticleTypes.register(modBus);
        CrustyChunksModSounds.register(modBus);
        modBus.addListener(EventPriority.NORMAL, false, EntityRenderersEvent.RegisterLayerDefinitions.class, e -> {
            e.registerLayerDefinition(ModelLargeRocket.LAYER_LOCATION, ModelLargeRocket::createBodyLayer);
            e.registerLayerDefinition(ModelIRGuidedRocket.LAYER_LOCATION, ModelIRGuidedRocket::createBodyLayer);
            e.registerLayerDefinition(ModelSmallBomb_Converted.LAYER_LOCATION, ModelSmallBomb_Converted::createBodyLayer);
            e.registerLayerDefinition(Modelheavybomb.LAYER_LOCATION, Modelheavybomb::createBodyLayer);
        });
    }
}
