package com.weldaTo.compat;

import com.wariumapi.ballistics.ImpactContext;
import com.wariumapi.event.ProjectileImpactEvent;

import net.mcreator.crustychunks.entity.RocketEntity;
import net.mcreator.crustychunks.entity.StrikeSpearProjectileEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Handles impact detonation for heavy strike warheads only: strike spear projectiles and
 * rockets flagged with the {@code WT_HeavyStrike} NBT tag detonate as a giant explosion
 * instead of their default one.
 */
@Mod.EventBusSubscriber(modid = "wariumtactics", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HeavyStrikeWarheadImpactHandler {

    /**
     * Unflagged strike spears and rockets are left to their default impact.
     */
    private static final String NBT_FLAG = "WT_HeavyStrike";

    private HeavyStrikeWarheadImpactHandler() {}

    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        ImpactContext ctx = event.getContext();
        Entity proj = ctx.projectile();
        // Only these two projectile classes are considered. The flag on any other entity is
        // ignored.
        if (!(proj instanceof StrikeSpearProjectileEntity)
                && !(proj instanceof RocketEntity)) {
            return;
        }
        if (!proj.getPersistentData().m_128471_(NBT_FLAG)) {
            return;
        }

        Level level = ctx.level();
        // The client returns before touching the impact result. Only the server suppresses the
        // default explosion and detonates.
        if (level.f_46443_) return;

        // Prevent CrustyChunks' default explosion firing alongside our own.
        event.getImpactResult().setExplosionTriggered(false);

        // Detonates at the reported hit position, not at the projectile's own position.
        Vec3 hit = ctx.hitPos();
        WariumExplosionCompat.giant(level, hit.f_82479_, hit.f_82480_, hit.f_82481_);
        proj.m_146870_();
    }
}
