/*
 * Replaces the stock crusty_chunks:brtttfar sound with delayed, distance-aware playback. The sound
 * handler swallows every such sound and drops those from under 96 blocks. The rest fold into an
 * Episode, and shots close in time and place share one episode in the static ACTIVE map. The
 * client tick handler starts each episode's RacDistantLoopSound instances and removes finished
 * episodes, while each instance polls its episode to know when to stop.
 */
package com.weldaTo.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wariumtactics", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RacDistantSoundController {
    private static final ResourceLocation STOCK_RAC_FAR =
            new ResourceLocation("crusty_chunks", "brtttfar");

    private static final double MIN_DISTANT_DISTANCE_BLOCKS = 96.0D;
    private static final double MERGE_RADIUS_SQR = 12.0D * 12.0D;
    private static final long END_GRACE_TICKS = 1L;
    /**
     * Keys only keep episodes as distinct entries; nothing looks an episode up by id.
     */
    private static final Map<Integer, Episode> ACTIVE = new HashMap<>();
    private static int NEXT_ID = 1;

    private RacDistantSoundController() {
    }

    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        SoundInstance sound = event.getSound();
        if (sound == null) {
            return;
        }

        ResourceLocation id = sound.m_7904_();
        if (!STOCK_RAC_FAR.equals(id)) {
            return;
        }

        // This clears the sound before the range and level checks, so the stock sound is
        // suppressed even when no episode is made, for example within 96 blocks.
        event.setSound(null);

        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }

        Vec3 source = new Vec3(sound.m_7772_(), sound.m_7780_(), sound.m_7778_());
        LocalPlayer player = mc.f_91074_;
        double distance = player.m_20182_().m_82554_(source);
        if (distance < MIN_DISTANT_DISTANCE_BLOCKS) {
            return;
        }

        long now = mc.f_91073_.m_46467_();
        Episode episode = findOrCreateEpisode(source, now, distance);
        episode.refresh(now, source, distance);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase runs, so each episode is ticked once per client tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91073_ == null) {
            // Without a level all episodes are dropped; their instances stop on their own because
            // they check the level too.
            ACTIVE.clear();
            return;
        }

        long now = mc.f_91073_.m_46467_();
        Iterator<Map.Entry<Integer, Episode>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Episode episode = it.next().getValue();
            // tick runs before isFinished, so a new episode always starts its shot instance before
            // it can be removed.
            episode.tick(mc, now);
            if (episode.isFinished(now)) {
                it.remove();
            }
        }
    }

    private static Episode findOrCreateEpisode(Vec3 source, long now, double distance) {
        // The first episode in HashMap order that accepts the shot wins; if none does, a new one
        // is stored under the next id.
        for (Episode episode : ACTIVE.values()) {
            if (episode.canMerge(source, now)) {
                return episode;
            }
        }

        Episode episode = new Episode(source, now, distance);
        ACTIVE.put(NEXT_ID++, episode);
        return episode;
    }

    // Sound covers about 17.15 blocks per tick; round the travel time to whole ticks
    private static int computeDelayTicks(double distanceBlocks) {
        // Callers from onPlaySound pass at least 96 blocks, which gives 6 ticks, so the lower
        // bound of 1 never applies there. 300 blocks gives 17.49, which rounds to 17.
        return Math.max(1, Mth.m_14107_((distanceBlocks / 17.15D) + 0.5D));
    }

    static final class Episode {
        /**
         * firstShotTick never changes after construction, so the muzzle layer always begins
         * delayTicks after the episode's first shot.
         */
        private long firstShotTick;
        private long lastShotTick;
        private Vec3 source;
        private int delayTicks;
        private boolean shotStarted;
        private boolean muzzleStarted;

        Episode(Vec3 source, long firstShotTick, double distance) {
            this.source = source;
            this.firstShotTick = firstShotTick;
            this.lastShotTick = firstShotTick;
            this.delayTicks = computeDelayTicks(distance);
        }

        boolean canMerge(Vec3 candidateSource, long now) {
            // A merge needs a shot within 4 ticks of the last one and a source within 12 blocks,
            // compared as squared distance against 144.
            return now - lastShotTick <= 4L && source.m_82557_(candidateSource) <= MERGE_RADIUS_SQR;
        }

        void refresh(long now, Vec3 source, double distance) {
            // A shot merged after the shot layer stopped starts that layer again.
            if (!shouldPlayShot(now)) {
                shotStarted = false;
            }
            this.source = source;
            this.lastShotTick = now;
            // Once the muzzle layer has started, its delay stays fixed, so a later shot from
            // another distance cannot move a window already playing.
            if (!muzzleStarted) {
                this.delayTicks = computeDelayTicks(distance);
            }
        }

        void tick(Minecraft mc, long now) {
            if (!shotStarted) {
                shotStarted = true;
                mc.m_91106_().m_120367_(new RacDistantLoopSound(this, RacDistantLoopSound.Layer.SHOT));
            }

            // A first shot at tick 100 from 300 blocks gives a delay of 17. The shot layer starts
            // on the next pass, and the muzzle layer at tick 117, playing until lastShotTick + 18.
            if (!muzzleStarted && now >= firstShotTick + delayTicks) {
                muzzleStarted = true;
                mc.m_91106_().m_120367_(new RacDistantLoopSound(this, RacDistantLoopSound.Layer.MUZZLE));
            }
        }

        boolean shouldPlayShot(long now) {
            return now <= lastShotTick + END_GRACE_TICKS;
        }

        boolean shouldPlayMuzzle(long now) {
            // Both ends are shifted by delayTicks, so the muzzle window trails the shots by the
            // travel time, plus END_GRACE_TICKS.
            return now >= firstShotTick + delayTicks && now <= (lastShotTick + delayTicks + END_GRACE_TICKS);
        }

        boolean isFinished(long now) {
            // The episode outlives the muzzle window by 2 ticks. With a last shot at tick 100 and
            // a delay of 17, it is removed at tick 121.
            return now > lastShotTick + delayTicks + END_GRACE_TICKS + 2L;
        }

        Vec3 getSource() {
            return source;
        }
    }
}
