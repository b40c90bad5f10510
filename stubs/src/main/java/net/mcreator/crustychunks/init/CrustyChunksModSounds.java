// Stand-in for Crusty Chunks (Warium): its sound events, kept plain.
package net.mcreator.crustychunks.init;

import net.mcreator.crustychunks.CrustyChunksMod;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class CrustyChunksModSounds {
    public static final DeferredRegister<SoundEvent> REGISTRY = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, CrustyChunksMod.MODID);

    public static final RegistryObject<SoundEvent> FLAREGUN = register("flaregun");
    public static final RegistryObject<SoundEvent> REVOLVER = register("revolver");
    public static final RegistryObject<SoundEvent> SPARKS = register("sparks");

    static {
        for (String id : new String[]{"autocannonshot", "beep", "bloop", "brtttfar", "distantshotmedium", "dryfire", "explosion", "explosionsmallfar",
                "farblast", "heavylaunch", "huge_explosion_distant", "largeshot", "medium_small_explosion_distant", "peelerpodfar", "revolverreload",
                "rocketfar", "rocketflight", "shotgunreload", "smallexplosion"})
            register(id);
    }

    private static RegistryObject<SoundEvent> register(String id) {
        return REGISTRY.register(id, () -> SoundEvent.m_262824_(new ResourceLocation(CrustyChunksMod.MODID, id)));
    }

    public static void register(IEventBus modBus) { REGISTRY.register(modBus); }
}
