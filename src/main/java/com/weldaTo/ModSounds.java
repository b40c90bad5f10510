/*
 * Registers this mod's sound events in one deferred register under the "wariumtactics" namespace.
 * Each entry's registry name matches the path of the ResourceLocation its supplier builds, so
 * sound definitions are looked up by that same name. The SoundEvent objects are created only when
 * the register fires after register(eventBus), so get() must not be called before then.
 */
package com.weldaTo;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "wariumtactics");
    
    /**
     * FlashbangClientHandler plays this sound when a flashbang effect arrives, and it exempts the
     * sound from muting.
     */
    public static final RegistryObject<SoundEvent> TINNITUS = SOUND_EVENTS.register("tinnitus", 
        () -> SoundEvent.m_262824_(new ResourceLocation("wariumtactics", "tinnitus")));
    
    /**
     * SirenBlockEntity plays this sound through a SirenSoundInstance while the siren is powered.
     */
    public static final RegistryObject<SoundEvent> AIR_RAID = SOUND_EVENTS.register("air_raid", 
        () -> SoundEvent.m_262824_(new ResourceLocation("wariumtactics", "air_raid")));
    
    public static final RegistryObject<SoundEvent> BIG_BOSS = SOUND_EVENTS.register("big_boss",
        () -> SoundEvent.m_262824_(new ResourceLocation("wariumtactics", "big_boss")));

    // The far rotary cannon loops that RacDistantSoundController plays instead of Warium's brtttfar.
    public static final RegistryObject<SoundEvent> RAC_DISTANT_SHOT = SOUND_EVENTS.register("rac_distant_shot",
        () -> SoundEvent.m_262824_(new ResourceLocation("wariumtactics", "rac_distant_shot")));

    /**
     * This is the second far loop for the rotary cannon; it sits beside RAC_DISTANT_SHOT with the
     * same namespace.
     */
    public static final RegistryObject<SoundEvent> RAC_DISTANT_BRTTT = SOUND_EVENTS.register("rac_distant_brttt",
        () -> SoundEvent.m_262824_(new ResourceLocation("wariumtactics", "rac_distant_brttt")));

    public static final RegistryObject<SoundEvent> SHORTSTOP_SEARCH_N_FIRE = SOUND_EVENTS.register("shortstop_search_n_fire",
        () -> SoundEvent.m_262824_(new ResourceLocation("wariumtactics", "shortstop_search_n_fire")));

    // The advanced warning system's Russian voice (AwsRuSoundController): radar ping, radar lock loop, missile launch.
    public static final RegistryObject<SoundEvent> AWS_RU_RADAR_PING = SOUND_EVENTS.register("aws_ru_radar_ping",
        () -> SoundEvent.m_262824_(new ResourceLocation("wariumtactics", "aws_ru_radar_ping")));

    /**
     * The lock sound is the looping part of the warning voice; the ping and launch sounds are the
     * other two.
     */
    public static final RegistryObject<SoundEvent> AWS_RU_RADAR_LOCK = SOUND_EVENTS.register("aws_ru_radar_lock",
        () -> SoundEvent.m_262824_(new ResourceLocation("wariumtactics", "aws_ru_radar_lock")));

    public static final RegistryObject<SoundEvent> AWS_RU_MISSILE_LAUNCH = SOUND_EVENTS.register("aws_ru_missile_launch",
        () -> SoundEvent.m_262824_(new ResourceLocation("wariumtactics", "aws_ru_missile_launch")));

    /**
     * Call this once on the mod event bus, or every get() above will fail.
     */
    public static void register(IEventBus eventBus) {
        SOUND_EVENTS.register(eventBus);
    }
}
