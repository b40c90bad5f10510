/*
 * Models an illumination round that flies until an opening condition is met, then opens into a
 * separately spawned illumination flare and ends itself. Each call to m_8119_ counts age, lets
 * subclasses emit trail particles on the server, and opens once the timing rules pass; m_6532_
 * opens on any hit. Opening sets the synced DATA_OPENED flag first, and on a ServerLevel spawns
 * the flare through IlluminationOrdnanceCompat using the subclass's radius and step, keeps its
 * UUID in flareId, and plays a sound. Subclasses supply the timings, light size and gravity.
 */
package com.weldaTo.compat.illumination;

import java.util.UUID;

import net.mcreator.crustychunks.init.CrustyChunksModSounds;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractIlluminationProjectileEntity extends ThrowableItemProjectile {
    /**
     * Synced flag read by isOpened; defined false in m_8097_ and only set true by openPayload, so
     * clients see when the round has opened.
     */
    private static final EntityDataAccessor<Boolean> DATA_OPENED =
            SynchedEntityData.m_135353_(AbstractIlluminationProjectileEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Counts m_8119_ calls made before opening; saved under AgeTicks.
     */
    private int ageTicks;

    /**
     * The flare this round opened into: the light manager keeps the payload under the flare's UUID.
     */
    private UUID flareId;

    protected AbstractIlluminationProjectileEntity(
            EntityType<? extends AbstractIlluminationProjectileEntity> type,
            Level level
    ) {
        super(type, level);
    }

    protected AbstractIlluminationProjectileEntity(
            EntityType<? extends AbstractIlluminationProjectileEntity> type,
            LivingEntity owner,
            Level level
    ) {
        super(type, owner, level);
    }

    protected AbstractIlluminationProjectileEntity(
            EntityType<? extends AbstractIlluminationProjectileEntity> type,
            double x,
            double y,
            double z,
            Level level
    ) {
        super(type, x, y, z, level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Must be defined here before isOpened can read it.
        this.f_19804_.m_135372_(DATA_OPENED, false);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_213877_()) {
            return;
        }

        // Once opened, age stops counting and no further trail or open check runs.
        if (this.isOpened()) {
            return;
        }

        this.ageTicks++;

        if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel serverLevel) {
            this.spawnFlightTrail(serverLevel);
        }

        // Open once the minimum flight time has passed and either the forced limit is reached or the projectile is falling.
        if (this.ageTicks >= this.minOpenTicks()
                && (this.ageTicks >= this.maxForcedOpenTicks() || this.m_20184_().f_82480_ <= 0.0D)) {
            // Artillery example: with minOpenTicks 60 and maxForcedOpenTicks 120, a round falling
            // at age 60 opens then, while one still rising keeps flying until it falls or reaches
            // age 120.
            this.openPayload();
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        // A hit after opening does nothing; openPayload also guards against a second open.
        if (!this.isOpened()) {
            this.openPayload();
        }
    }

    public boolean isOpened() {
        return this.f_19804_.m_135370_(DATA_OPENED);
    }

    /**
     * True only between opening and removal.
     */
    public boolean isActiveIllumination() {
        return this.isOpened() && !this.m_213877_();
    }

    public int clientLightRadius() {
        return this.lightRadius();
    }

    public int clientLightStep() {
        return this.lightSampleStep();
    }

    protected void openPayload() {
        // Makes opening happen at most once per open flag, whether reached from flight timing, a
        // hit or a reload.
        if (this.isOpened()) {
            return;
        }

        this.f_19804_.m_135381_(DATA_OPENED, true);
        this.m_6842_(true);
        this.f_19794_ = true;
        this.m_20242_(true);

        // Client-side copies only update the local flag; only the server spawns the flare.
        if (this.m_9236_().f_46443_) {
            return;
        }

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            // The flare's UUID is kept so removal of this round can clear that flare's light
            // payload.
            this.flareId = IlluminationOrdnanceCompat.spawnIlluminationFlare(
                    serverLevel,
                    this.m_19749_(),
                    this.m_20182_(),
                    Vec3.f_82478_,
                    this.lightRadius(),
                    this.lightSampleStep(),
                    true
            ).m_20148_();
            serverLevel.m_5594_(
                    null,
                    this.m_20183_(),
                    CrustyChunksModSounds.SPARKS.get(),
                    SoundSource.NEUTRAL,
                    this.openSoundVolume(),
                    1.0F
            );
            this.m_146870_();
            return;
        }

        // Reached only for a non-client level that is not a ServerLevel; no flare is spawned.
        this.m_146870_();
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Server-side removal clears the light payload of the flare this round opened into (kept by
        // the flare's UUID) before the superclass runs.
        if (!this.m_9236_().f_46443_ && this.flareId != null) {
            IlluminationServerLightManager.clearPayload(this.m_9236_(), this.flareId);
        }
        super.m_142687_(reason);
    }

    @Override
    protected float m_7139_() {
        return this.gravityBeforeOpen();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("Opened", this.isOpened());
        tag.m_128405_("AgeTicks", this.ageTicks);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.ageTicks = tag.m_128451_("AgeTicks");
        // A payload saved as opened is reset and reopens on the next tick.
        if (tag.m_128471_("Opened")) {
            // Artillery example: saved opened at age 90 gives max(90, 120) = 120, so the next call
            // counts to 121, passes both checks and opens at once.
            this.ageTicks = Math.max(this.ageTicks, this.maxForcedOpenTicks());
        }
        // Clearing the flag lets openPayload's guard pass so a new flare is spawned.
        this.f_19804_.m_135381_(DATA_OPENED, false);
    }

    /**
     * No trail by default; subclasses override to emit particles.
     */
    protected void spawnFlightTrail(ServerLevel level) {
    }

    protected abstract int minOpenTicks();

    protected abstract int maxForcedOpenTicks();

    protected abstract int openLifetimeTicks();

    protected abstract int lightRadius();

    protected abstract int lightSampleStep();

    protected abstract double descentSpeed();

    /**
     * Volume of the sparks sound played when the payload opens.
     */
    protected float openSoundVolume() {
        return 1.5F;
    }

    protected boolean useNativeFlareVisualBeforeOpening() {
        return false;
    }

    protected abstract float gravityBeforeOpen();
}
