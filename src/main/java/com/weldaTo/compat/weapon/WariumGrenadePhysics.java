/*
 * Custom bounce and rolling for the three timed grenade types; for any other projectile both
 * methods return false and change nothing. bounceOnBlock splits motion at the hit face into normal
 * and tangent parts and damps each one. applyRollingFriction slows horizontal motion while the
 * grenade sits on or just above the ground.
 */
package com.weldaTo.compat.weapon;

import net.mcreator.crustychunks.entity.GrenadeProjectileEntity;
import net.mcreator.crustychunks.entity.IncendiaryGrenadeProjectileEntity;
import net.mcreator.crustychunks.entity.SmokeGrenadeProjectileEntity;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class WariumGrenadePhysics {

    /**
     * Fraction of the into-face speed sent back, by face: floor, wall, ceiling.
     */
    private static final double FLOOR_RESTITUTION = 0.15D;
    private static final double WALL_RESTITUTION = 0.25D;
    private static final double CEILING_RESTITUTION = 0.1D;
    /**
     * Fraction of along-face speed kept after a floor hit or any other hit.
     */
    private static final double FLOOR_TANGENT_KEEP = 0.72D;
    private static final double WALL_TANGENT_KEEP = 0.60D;
    /**
     * Squared speed limits: below REST_SPEED_SQR a bounce stops dead, and below
     * STOP_ROLL_SPEED_SQR horizontal rolling stops.
     */
    private static final double REST_SPEED_SQR = 0.0025D;
    private static final double ROLL_FRICTION = 0.78D;
    private static final double STOP_ROLL_SPEED_SQR = 0.0008D;

    private WariumGrenadePhysics() {
    }

    public static boolean bounceOnBlock(AbstractArrow grenade, BlockHitResult hit) {
        if (!isTimedWariumGrenade(grenade) || hit == null || grenade.m_213877_()) {
            return false;
        }

        Direction direction = hit.m_82434_();
        Vec3 normal = Vec3.m_82528_(direction.m_122436_());
        Vec3 motion = grenade.m_20184_();
        double normalSpeed = motion.m_82526_(normal);
        Vec3 normalMotion = normal.m_82490_(normalSpeed);
        Vec3 tangentMotion = motion.m_82546_(normalMotion);

        boolean floor = direction == Direction.UP;
        double restitution = switch (direction) {
            case UP -> FLOOR_RESTITUTION;
            case DOWN -> CEILING_RESTITUTION;
            default -> WALL_RESTITUTION;
        };
        double tangentKeep = floor ? FLOOR_TANGENT_KEEP : WALL_TANGENT_KEEP;
        // When moving into the face, the normal part reverses, scaled by restitution; otherwise
        // the grenade gets a 0.025 push off the face. A floor hit with motion (0.4, -0.5, 0) gives
        // (0.288, 0.075, 0).
        Vec3 bounced = normalSpeed < 0.0D
                ? tangentMotion.m_82490_(tangentKeep).m_82546_(normalMotion.m_82490_(restitution))
                : tangentMotion.m_82490_(tangentKeep).m_82549_(normal.m_82490_(0.025D));

        // A floor bounce that is still rolling but nearly flat gets 0.035 of upward speed.
        if (floor && bounced.m_165925_() > STOP_ROLL_SPEED_SQR && Math.abs(bounced.f_82480_) < 0.035D) {
            bounced = new Vec3(bounced.f_82479_, 0.035D, bounced.f_82481_);
        }
        if (bounced.m_82556_() < REST_SPEED_SQR) {
            bounced = Vec3.f_82478_;
        }

        // Moves the grenade off the hit point, by 0.035 for a floor or ceiling and 0.06 for walls,
        // so it starts clear of the face.
        double nudge = direction.m_122434_().m_122478_() ? 0.035D : 0.06D;
        Vec3 nudgedPosition = hit.m_82450_().m_82549_(normal.m_82490_(nudge));
        grenade.m_146884_(nudgedPosition);
        grenade.m_20256_(bounced);
        // Clears the on-ground flag and fall distance, and flags the motion change.
        grenade.m_6853_(false);
        grenade.f_19812_ = true;
        grenade.f_19789_ = 0.0F;
        return true;
    }

    public static boolean applyRollingFriction(AbstractArrow grenade) {
        if (!isTimedWariumGrenade(grenade) || grenade.m_213877_()) {
            return false;
        }

        Vec3 motion = grenade.m_20184_();
        if (motion.m_165925_() <= 0.0D || !isNearGround(grenade)) {
            return false;
        }

        // Each call keeps 78% of horizontal speed, which is zeroed once its square drops under
        // 0.0008; a small fall between 0 and -0.12 is cut to 35%.
        double x = motion.f_82479_ * ROLL_FRICTION;
        double z = motion.f_82481_ * ROLL_FRICTION;
        if (x * x + z * z < STOP_ROLL_SPEED_SQR) {
            x = 0.0D;
            z = 0.0D;
        }
        double y = motion.f_82480_;
        if (y < 0.0D && y > -0.12D) {
            y *= 0.35D;
        }
        grenade.m_20334_(x, y, z);
        grenade.f_19812_ = true;
        grenade.f_19789_ = 0.0F;
        return true;
    }

    private static boolean isNearGround(AbstractArrow grenade) {
        // True when on ground, or when the bounding box moved 0.055 down would collide.
        return grenade.m_20096_()
                || !grenade.m_9236_().m_45756_(grenade, grenade.m_20191_().m_82386_(0.0D, -0.055D, 0.0D));
    }

    private static boolean isTimedWariumGrenade(AbstractArrow projectile) {
        return projectile instanceof GrenadeProjectileEntity
                || projectile instanceof SmokeGrenadeProjectileEntity
                || projectile instanceof IncendiaryGrenadeProjectileEntity;
    }
}
