package com.weldaTo.compat.ks23;

import com.weldaTo.compat.ModNetworking;

import java.util.List;

import net.mcreator.crustychunks.entity.APMediumBulletEntity;
import net.mcreator.crustychunks.entity.ExtraLargeBulletFireEntity;
import net.mcreator.crustychunks.entity.TinyprojectileEntity;
import net.mcreator.crustychunks.init.CrustyChunksModEntities;
import net.mcreator.crustychunks.procedures.ProjectileLibsSmallArmsProcedure;
import net.mcreator.crustychunks.procedures.ShotgunFireSoundProcedure;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Server-side KS-23 ammo effects (BU/FC/ZD/BA).
 *
 * Fire with world + shooter + main hand stack. The {@code typeAbbrev} may be
 * null/"" if you have a separate selection system; in that case use the
 * convenience methods {@link #fireBuckshot(ServerLevel, ServerPlayer)} etc.,
 * or call {@link #fire(ServerLevel, ServerPlayer, String)} with a stable ID.
 */
public final class Ks23AmmoBehavior {
    /**
     * Holds static entry points only and is never instantiated.
     */
    private Ks23AmmoBehavior() { /* no-op */ }

    /** ---- Tunable defaults (tweak as needed) ---- */
    public static final class Tuning {
        /** Projectile generic base speed before scaling. */
        public static final float BASE_SPEED = 6.0F;
        /** Generic inaccuracy base before scaling. */
        public static final float BASE_INACCURACY = 6.0F;

        /** BU buck pellet behavior */
        public static final int   BU_PELLETS = 10;
        public static final double BU_BASE_DAMAGE = 0.05;  // scaled by 1.5
        public static final double BU_DAMAGE_MULT = 1.5;
        public static final int    BU_PIERCE = 0;

        /** FC flechettes (AP_MEDIUM_BULLET) */
        public static final int   FC_COUNT = 6;
        public static final float FC_INACCURACY = 6.0F;
        public static final double FC_DAMAGE = 3.0;
        public static final int    FC_PIERCE = 2;

        /** ZD internal only: particles + client flash (no projectile) */
        public static final int   ZD_PARTICLE_BURST = 80;
        public static final float ZD_PARTICLE_SPEED = 0.20F;
        public static final float ZD_CONE_DEGREES = 90.0F;   // full cone
        public static final double ZD_RANGE = 12.0;
        public static final int   ZD_FLASH_MAX_TICKS = 400;
        public static final int   ZD_FLASH_MIN_TICKS = 120;

        /** BA heavy shell (ExtraLargeBulletFire) */
        public static final double BA_DAMAGE_MULT = 1.5;
        /**
         * Multiplies the projectile's own preset pierce, which is then capped at 127.
         */
        public static final int    BA_PIERCE_MULT = 3;
        public static final float  BA_INACCURACY = 0.5F;
    }

    /* ======================================================================
     * ENTRY POINTS
     * ====================================================================== */

    /**
     * Fire explicit type. {@code typeAbbrev} is case-insensitive:
     * "BU/buck/buckshot", "FC/FL/flechette", "ZD/ZV/zvezda", "BA/AP/barracuda/slug".
     * If your selection system already knows the type, prefer the convenience methods below.
     */
    public static void fire(ServerLevel level, ServerPlayer shooter, ItemStack stack, String typeAbbrev) {
        // Sound (graceful fallback if proc missing)
        try { ShotgunFireSoundProcedure.execute(level, shooter.m_20185_(), shooter.m_20186_(), shooter.m_20189_()); }
        catch (Throwable ignored) { }

        // The sound has already been tried and any failure swallowed, so firing goes on even
        // without it. Speed is 6.0 times this value, e.g. 1.0 gives 6.0; the Zvezda branch ignores
        // it.
        double rpl = ProjectileLibsSmallArmsProcedure.execute();
        float speed = (float) (Tuning.BASE_SPEED * rpl);

        // Null, blank and unknown types reach the default branch, so only the sound plays for
        // them.
        String type = normalizeType(typeAbbrev);

        switch (type) {
            case "BU"  -> fireBuck(level, shooter, speed);
            case "FC"  -> fireFlechette(level, shooter, speed);
            case "ZD"  -> fireZvezdaInternal(level, shooter);
            case "BA"  -> fireBarracuda(level, shooter, speed);
            default    -> { /* silently ignore unknown/empty type */ }
        }
    }

    /** Same as above but uses the player's main-hand stack. */
    public static void fire(ServerLevel level, ServerPlayer shooter, String typeAbbrev) {
        fire(level, shooter, shooter.m_21205_(), typeAbbrev);
    }

    /* Convenience wrappers (avoid typos) */
    public static void fireBuckshot(ServerLevel level, ServerPlayer shooter)    { fire(level, shooter, shooter.m_21205_(), "BU"); }
    public static void fireFlechette(ServerLevel level, ServerPlayer shooter)  { fire(level, shooter, shooter.m_21205_(), "FC"); }
    public static void fireZvezda(ServerLevel level, ServerPlayer shooter)     { fire(level, shooter, shooter.m_21205_(), "ZD"); }
    public static void fireBarracuda(ServerLevel level, ServerPlayer shooter)  { fire(level, shooter, shooter.m_21205_(), "BA"); }

    /* ======================================================================
     * INTERNALS
     * ====================================================================== */

    private static String normalizeType(String raw) {
        if (raw == null) return "";
        String t = raw.trim();
        if (t.isEmpty()) return "";
        // Accept a few synonyms
        if (t.equalsIgnoreCase("BU") || t.equalsIgnoreCase("buck") || t.equalsIgnoreCase("buckshot")) return "BU";
        if (t.equalsIgnoreCase("FC") || t.equalsIgnoreCase("flechette") || t.equalsIgnoreCase("FL")) return "FC";
        if (t.equalsIgnoreCase("ZD") || t.equalsIgnoreCase("zvezda") || t.equalsIgnoreCase("ZV")) return "ZD";
        if (t.equalsIgnoreCase("BA") || t.equalsIgnoreCase("barracuda") || t.equalsIgnoreCase("slug") || t.equalsIgnoreCase("AP")) return "BA";
        // Only the synonyms above map to a switch case; anything else comes back trimmed and
        // matches nothing.
        return t; // return as-is; handled by switch (likely default)
    }

    private static void fireBuck(ServerLevel level, ServerPlayer shooter, float speed) {
        for (int i = 0; i < Tuning.BU_PELLETS; i++) {
            TinyprojectileEntity proj = new TinyprojectileEntity(
                    (EntityType<TinyprojectileEntity>) CrustyChunksModEntities.TINYPROJECTILE.get(), level
            );
            proj.m_5602_(shooter);
            // Each pellet gets 0.05 × 1.5 = 0.075, or 0.75 across all ten.
            proj.m_36781_((double) Tuning.BU_BASE_DAMAGE * Tuning.BU_DAMAGE_MULT);
            proj.m_36767_((byte) Tuning.BU_PIERCE);
            proj.m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_());
            proj.m_37251_(shooter, shooter.m_146909_(), shooter.m_146908_(), 0.0F,
                    speed + Mth.m_216267_(shooter.m_217043_(), -0.1F, 0.1F), Tuning.BASE_INACCURACY);
            level.m_7967_(proj);
        }
    }

    private static void fireFlechette(ServerLevel level, ServerPlayer shooter, float speed) {
        for (int i = 0; i < Tuning.FC_COUNT; i++) {
            APMediumBulletEntity proj = new APMediumBulletEntity(
                    (EntityType<APMediumBulletEntity>) CrustyChunksModEntities.AP_MEDIUM_BULLET.get(), level
            );
            proj.m_5602_(shooter);
            proj.m_36781_(Tuning.FC_DAMAGE);
            proj.m_36767_((byte) Tuning.FC_PIERCE);
            proj.m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_());
            proj.m_37251_(shooter, shooter.m_146909_(), shooter.m_146908_(), 0.0F, speed, Tuning.FC_INACCURACY);
            level.m_7967_(proj);
        }
    }

    private static void fireBarracuda(ServerLevel level, ServerPlayer shooter, float speed) {
        ExtraLargeBulletFireEntity proj = new ExtraLargeBulletFireEntity(
                (EntityType<ExtraLargeBulletFireEntity>) CrustyChunksModEntities.EXTRA_LARGE_BULLET_FIRE.get(), level
        );
        proj.m_5602_(shooter);

        double base = proj.m_36789_(); // read base damage preset by the projectile itself
        // A non-positive preset falls back to 3.0, which the next line turns into 4.5.
        if (base <= 0) base = 3.0; // fallback in case proj init differs
        proj.m_36781_(base * 1.5);

        int pierce = proj.m_36796_();
        if (pierce <= 0) pierce = 1;
        // Pierce is stored as a byte, so the product is capped at 127 before the cast; a larger
        // value would wrap negative. A preset of 0 becomes 1, then 3.
        int boosted = Math.min(127, pierce * Tuning.BA_PIERCE_MULT);
        proj.m_36767_((byte) boosted);

        proj.m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_());
        proj.m_37251_(shooter, shooter.m_146909_(), shooter.m_146908_(), 0.0F, speed, Tuning.BA_INACCURACY);
        level.m_7967_(proj);
    }

    private static void fireZvezdaInternal(ServerLevel level, ServerPlayer shooter) {
        // --- particles towards aim ---
        ParticleType<?> pType = ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("crusty_chunks", "aerial_sparks"));
        // If the particle type is not registered, no particles appear but the flash cone still
        // runs.
        if (pType != null) {
            Vec3 look = shooter.m_20154_().m_82541_();
            // spread along the look direction; spawn slightly in front of face
            double ox = look.f_82479_ * 0.35, oy = look.f_82480_ * 0.35, oz = look.f_82481_ * 0.35;
            level.m_8767_((ParticleOptions) (Object) pType,
                    shooter.m_20185_() + look.f_82479_ * 0.6,
                    shooter.m_20188_(),
                    shooter.m_20189_() + look.f_82481_ * 0.6,
                    Tuning.ZD_PARTICLE_BURST, ox, oy, oz, Tuning.ZD_PARTICLE_SPEED);
        }

        // --- cone flash to nearby players (client-local effect) ---
        applyFlashCone(level, shooter);
    }

    private static void applyFlashCone(ServerLevel level, ServerPlayer shooter) {
        Vec3 origin = shooter.m_20182_().m_82520_(0.0, shooter.m_20192_(), 0.0);
        Vec3 forward = shooter.m_20154_().m_82541_();
        double range = Tuning.ZD_RANGE;

        // The cube spans 24 blocks on each axis around the shooter's eye point.
        AABB box = new AABB(origin, origin).m_82400_(range);
        // The shooter is excluded, so they never flash themselves.
        List<ServerPlayer> targets = level.m_6443_(ServerPlayer.class, box, other -> other != shooter);
        for (ServerPlayer p : targets) {
            Vec3 to = p.m_20182_().m_82520_(0.0, p.m_20192_(), 0.0).m_82546_(origin);
            double dist = to.m_82553_();
            // A target at the origin has no direction to normalise, and the box is a cube whose
            // corners reach past the range, so both are skipped.
            if (dist < 1.0E-4 || dist > range) continue;
            Vec3 dir = to.m_82541_();
            double dot = forward.m_82526_(dir); // [-1..1]
            // Rounding can push the dot product just past ±1, where acos returns NaN; the clamp
            // keeps the angle defined.
            double angle = Math.toDegrees(Math.acos(Mth.m_14008_(dot, -1.0, 1.0)));
            // The cone setting is the full width, so 90 allows at most 45 degrees either side of
            // the aim.
            if (angle > Tuning.ZD_CONE_DEGREES / 2.0) continue; // outside cone

            // t is 0 at 1 block and 1 at the full 12-block range, so ticks run from 400 down to
            // 120; nearer than 1 block still gives 400.
            double t = Mth.m_14008_((dist - 1.0) / (range - 1.0), 0.0, 1.0); // fade by distance
            int ticks = (int) Mth.m_14139_(t, Tuning.ZD_FLASH_MAX_TICKS, Tuning.ZD_FLASH_MIN_TICKS);

            // Send the flash to the client.
            try {
                // Any failure here falls back to blindness for the same number of ticks, so the
                // target is still affected.
                ModNetworking.sendFlashOnly(p, ticks);
            } catch (Throwable ignored) {
                // Fall back to a blindness effect
                p.m_7292_(new MobEffectInstance(MobEffects.f_19610_, ticks, 0, false, false, true));
            }
        }
    }
}
