/*
 * Steers guided rockets on the server from a hook at the end of each rocket tick, with all state
 * kept in the rocket's persistent NBT. Rockets with the guided tag follow either the controlling
 * player's view, while the aimer is held within 256 blocks, or the view of a linked RS camera that
 * has both upgrades. Each tick they turn by a capped angle and blend the new heading into the
 * current velocity. Laser top-attack rockets instead run a timed launch, climb, cruise and dive
 * toward the live laser mark and detonate within 15 blocks of it. Heavy strikes gain thrust early,
 * and when their mark is lost they climb and explode.
 */
package com.weldaTo.mixin;

import com.weldaTo.compat.ModNetworking;
import com.weldaTo.compat.WariumExplosionCompat;
import com.weldaTo.compat.laserdesignator.LaserDesignation;
import com.weldaTo.compat.laserdesignator.LaserDesignationHitConfirmS2CPacket;
import com.weldaTo.compat.laserdesignator.LaserDesignationWeaponSupport;
import com.weldaTo.compat.rscamera.RsCameraAimLinkSavedData;
import com.weldaTo.compat.rscamera.RsCameraAimState;
import com.weldaTo.compat.rscamera.RsCameraBlockEntity;
import com.weldaTo.compat.rscamera.RsCameraViewState;
import com.weldaTo.compat.rscamera.RsCameraWeaponAimBridge;

import java.util.UUID;

import net.mcreator.crustychunks.entity.RocketEntity;
import net.mcreator.crustychunks.procedures.RocketHitProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Тактический наведатель:
 *  - удержанный прицел или связанная RS-камера с лазерным модулем -> контролируемый полёт;
 *  - лазерная атака сверху -> ракета набирает высоту и пикирует в подсвеченную точку.
 */
@Mixin(value = RocketEntity.class, remap = false)
public abstract class RocketEntityGuidanceMixin {

    /**
     * Only rockets whose tag holds true here are touched; without it the tick hook returns at once
     * and the rocket's own flight is left alone.
     */
    private static final String NBT_GUIDED = "WT_Guided";           // флаг управляемой ракеты
    /**
     * Fallback for finding the controller when the rocket's owner is not a server player; the
     * hit-confirm packet is sent only when this UUID is present.
     */
    private static final String NBT_CONTROLLER = "WT_Controller";   // UUID игрока-стрелка
    /**
     * Enables early thrust, the lost-target climb and a large explosion in place of the normal hit
     * procedure.
     */
    private static final String NBT_HEAVY_STRIKE = "WT_HeavyStrike";

    /** Тяжёлый удар: первые 180 тиков скорость растёт на 1% за тик, затем обычная физика. */
    private static final int HEAVY_STRIKE_THRUST_TICKS = 180;
    /**
     * Compounded each tick: 1.01^180 ≈ 6, so a rocket starting at 1.0 block/tick reaches about 6
     * blocks/tick by tick 180 if nothing else slows it.
     */
    private static final double HEAVY_STRIKE_THRUST_MULT = 101.0 / 100.0;

    /** Лазерные удары: сначала полёт без управления, затем вертикальная траектория, потом точечное пике. */
    private static final int LASER_THRUSTER_DELAY_TICKS = 10;
    /**
     * Ages 10–35 climb almost vertically; from age 36 the rocket heads for the point 210 blocks
     * above the target.
     */
    private static final int LASER_VERTICAL_CLIMB_TICKS = 36;
    /**
     * The dive may start once age ≥ 70, the rocket is at least 125 blocks above the target and
     * within 65 blocks of it horizontally.
     */
    private static final int LASER_MIN_CLIMB_TICKS = 70;
    /**
     * At this age the dive starts even if that window was never reached, so a rocket that cannot
     * climb or close in still attacks.
     */
    private static final int LASER_FORCE_TERMINAL_TICKS = 155;
    private static final double LASER_APEX_HEIGHT = 210.0D;
    private static final double LASER_TERMINAL_MIN_ALTITUDE = 125.0D;
    private static final double LASER_TERMINAL_HORIZONTAL_RADIUS = 65.0D;
    /**
     * These speeds are lower bounds per phase: the commanded speed is the larger of the current
     * speed and this value, so these phases never slow the rocket.
     */
    private static final double LASER_CLIMB_SPEED = 2.45D;
    private static final double LASER_CRUISE_SPEED = 3.05D;
    private static final double LASER_TERMINAL_SPEED = 4.35D;
    /**
     * Detonation fires when the rocket is within 15 blocks of the target or its next-tick path
     * passes that close.
     */
    private static final double LASER_TERMINAL_DETONATE_RADIUS = 15.0D;
    /**
     * Per-tick turn cap for the climb and cruise, much looser than the 6° of aimer guidance; in
     * the dive the heading is set straight at the aim point with no cap.
     */
    private static final double LASER_TOP_ATTACK_TURN_DEG = 42.0D;
    private static final double LASER_TOP_ATTACK_STEER = 0.86D;
    /**
     * Set once when the dive begins and never cleared, so the dive continues even if the altitude
     * or radius conditions later fail.
     */
    private static final String NBT_LASER_TERMINAL = "WT_LaserTerminalDive";
    private static final String NBT_STRIKE_LOST_TARGET_CLIMB = "WT_StrikeLostTargetClimb";
    private static final String NBT_STRIKE_LOST_TARGET_CLIMB_TICKS = "WT_StrikeLostTargetClimbTicks";
    /**
     * 100 ticks at 3.25 blocks/tick takes the rocket 325 blocks straight up before the large
     * explosion.
     */
    private static final int STRIKE_LOST_TARGET_CLIMB_TICKS = 100;
    private static final double STRIKE_LOST_TARGET_CLIMB_SPEED = 3.25D;

    /** Макс. угол разворота в градусах за тик. ~6 °/тик = 90° за 15 тиков = 0,75 с. */
    private static final double MAX_TURN_DEG_PER_TICK = 6.0;

    /** Плавность сближения скорости с целевым направлением (0..1). */
    private static final double STEER_SMOOTH = 0.35;

    /** ID предмета «Тактический наведатель». */
    private static final ResourceLocation AIMER_ID = new ResourceLocation("crusty_chunks", "aimer");

    /**
     * Injected at the end of the rocket's tick, so a velocity written here replaces whatever that
     * tick produced.
     */
    @Inject(method = "m_8119_()V", at = @At("TAIL"), remap = false)
    private void wt_guidanceTick(CallbackInfo ci) {
        RocketEntity self = (RocketEntity) (Object) this;
        Level level = self.m_9236_();
        // Client-side copies return here; all steering is done on the server.
        if (level.f_46443_) return; // только серверная

        if (!(level instanceof ServerLevel serverLevel)) return;

        // Не трогаем гравитацию — просто не меняем её, здесь не наведение.
        if (!self.getPersistentData().m_128471_(NBT_GUIDED)) return;

        // Top-attack rockets skip everything below, including the heavy thrust block and the
        // controller and aimer checks.
        if (self.getPersistentData().m_128471_("WT_LaserTopAttack")) {
            laserTopAttackTick(self, serverLevel);
            return;
        }

        // This thrust runs before the controller checks, so it still applies when no player is
        // found or the aimer is put away.
        if (self.getPersistentData().m_128471_(NBT_HEAVY_STRIKE)
                && self.f_19797_ < HEAVY_STRIKE_THRUST_TICKS) {
            Vec3 v = self.m_20184_();
            // A near-zero velocity is left untouched; multiplying it would still give almost
            // nothing.
            if (v.m_82556_() > 1.0E-6) {
                self.m_20256_(v.m_82490_(HEAVY_STRIKE_THRUST_MULT));
                self.f_19812_ = true;
            }
        }

        // 1) Находим стрелка: сначала прямой владелец, потом резерв по UUID.
        UUID controllerId = null;
        // The stored UUID is read up front but used only if the direct owner is not a server
        // player.
        if (self.getPersistentData().m_128403_(NBT_CONTROLLER)) {
            controllerId = self.getPersistentData().m_128342_(NBT_CONTROLLER);
        }
        ServerPlayer controller = null;
        Entity owner = self.m_19749_();
        if (owner instanceof ServerPlayer sp) controller = sp;
        if (controller == null && controllerId != null) {
            // This lookup searches only the rocket's own level, so a controller in another
            // dimension is not found.
            controller = level.m_46003_(controllerId) instanceof ServerPlayer sp ? sp : null;
        }
        // With no controller the rocket flies unguided this tick but keeps its tag, so the lookup
        // is retried on the next tick.
        if (controller == null) return;

        // 2) Наведение работает, пока игрок держит прицел в руке
        // или ведёт ракету через связанную RS-камеру с лазерным модулем.
        boolean cameraLaserGuidance = isCameraLaserGuidanceActiveForRocket(self, level, controller);
        // Camera guidance takes precedence and removes the need to hold the aimer; without either,
        // there is no steering.
        if (!cameraLaserGuidance && !isHoldingAimer(controller)) return;

        // 3) Радиус действия: при наведении прицелом — не дальше 256 блоков от стрелка,
        // через камеру — без ограничения.
        if (!cameraLaserGuidance && controller.m_20280_(self) > 256.0 * 256.0) return;

        Vec3 v = self.m_20184_();
        double speed = v.m_82553_();
        // Below 0.05 blocks/tick the flight direction is too unreliable to steer from.
        if (speed < 0.05) return; // ракета почти стоит

        // 4) Желаемое направление = взгляд игрока;
        // при наведении через RS-камеру — направление обзора камеры.
        Vec3 desiredDir = cameraLaserGuidance
                ? getRsCameraLookDirection(serverLevel, controller)
                : controller.m_20154_();
        // A zero look vector would give no usable direction, so no steering happens this tick.
        if (desiredDir.m_82556_() < 1.0E-6) return;
        desiredDir = desiredDir.m_82541_();

        // 5) Текущее направление полёта ракеты.
        Vec3 curDir = v.m_82541_();

        // 6) Угол между ними (радианы).
        double dot = Mth.m_14008_(curDir.m_82526_(desiredDir), -1.0, 1.0);
        // The dot product is clamped first because rounding can push it just outside [-1, 1],
        // where the angle would be NaN.
        double angle = Math.acos(dot);
        if (angle < 1.0E-4) return; // уже почти лечу куда надо

        // 7) Лимит разворота за тик.
        double maxTurn = Math.toRadians(MAX_TURN_DEG_PER_TICK);
        // Example: a target direction 30° off turns by 6° this tick, while one 4° off turns the
        // full 4°.
        double step = Math.min(angle, maxTurn);

        // 8) Поворачиваем curDir к desiredDir на шаг `step` радиан вокруг оси curDir × desiredDir.
        Vec3 axis = curDir.m_82537_(desiredDir);
        // The cross product vanishes only when the directions are almost exactly opposite (the
        // parallel case already returned). Any axis perpendicular to the current direction is
        // used there, so the turn cap still applies.
        if (axis.m_82556_() < 1.0E-8) {
            // The world up axis serves as a fallback; if the rocket flies straight up or down,
            // that cross product also vanishes and the x axis is used.
            axis = curDir.m_82537_(new Vec3(0.0, 1.0, 0.0));
            if (axis.m_82556_() < 1.0E-8) axis = curDir.m_82537_(new Vec3(1.0, 0.0, 0.0));
        }
        axis = axis.m_82541_();

        // Поворот curDir на угол `step` вокруг axis (формула Rodrigues).
        Vec3 turnedDir = rodriguesRotate(curDir, axis, step).m_82541_();

        // Применяем к текущей скорости с плавностью, чтобы не дёргало полёт.
        Vec3 turnedVel = turnedDir.m_82490_(speed);
        // Blend: newVel = v + 0.35·(turnedVel − v). For a 6° step the heading moves only about
        // 2.1°, and the result is about 0.1% shorter because both vectors have the same length.
        Vec3 newVel = v.m_165921_(turnedVel, STEER_SMOOTH);
        applyVelocityAndRotation(self, newVel);
    }

    /**
     * Лазерная атака сверху:
     *  1) первые тики ракета летит без управления;
     *  2) затем набирает высоту и выходит в точку над подсвеченной целью;
     *  3) после этого пикирует на актуальную позицию лазерной метки;
     *  4) если метка потеряна, обычная ракета летит по последней сохранённой позиции,
     *     а тяжёлая уходит вверх и взрывается.
     */
    private static void laserTopAttackTick(RocketEntity self, ServerLevel level) {
        // Once the lost-target climb has started, every later tick goes there and the target is
        // never looked up again.
        CompoundTag tag = self.getPersistentData();
        if (tag.m_128471_(NBT_STRIKE_LOST_TARGET_CLIMB)) {
            lostTargetClimbTick(self, level);
            return;
        }

        // This is the last stored target; a key that was never written reads as 0.
        Vec3 currentTarget = new Vec3(
                tag.m_128459_("WT_LaserTargetX"),
                tag.m_128459_("WT_LaserTargetY"),
                tag.m_128459_("WT_LaserTargetZ")
        );
        // Absent keys become Long.MIN_VALUE, null and 0, and these are passed to the designation
        // lookup as they are.
        long shipId = tag.m_128441_("WT_LaserTargetShipId") ? tag.m_128454_("WT_LaserTargetShipId") : Long.MIN_VALUE;
        UUID designatorId = tag.m_128403_("WT_LaserDesignator") ? tag.m_128342_("WT_LaserDesignator") : null;
        int frequency = tag.m_128441_("WT_LaserFrequencyHz") ? tag.m_128451_("WT_LaserFrequencyHz") : 0;

        LaserDesignation liveDesignation = LaserDesignationWeaponSupport.findLiveDesignation(
                level,
                shipId,
                designatorId,
                frequency
        );
        // A live mark overrides the stored point; a plain rocket without one keeps flying at the
        // stored point, while a heavy one switches to the climb.
        if (liveDesignation != null && liveDesignation.targetPosition() != null) {
            currentTarget = liveDesignation.targetPosition();
        } else if (tag.m_128471_(NBT_HEAVY_STRIKE)) {
            tag.m_128379_(NBT_STRIKE_LOST_TARGET_CLIMB, true);
            tag.m_128405_(NBT_STRIKE_LOST_TARGET_CLIMB_TICKS, 0);
            lostTargetClimbTick(self, level);
            return;
        }

        // Writing the point back each tick keeps the last live position for the ticks after the
        // mark disappears.
        tag.m_128347_("WT_LaserTargetX", currentTarget.f_82479_);
        tag.m_128347_("WT_LaserTargetY", currentTarget.f_82480_);
        tag.m_128347_("WT_LaserTargetZ", currentTarget.f_82481_);

        int age = self.f_19797_;
        self.m_20242_(true);

        // During the first 10 ticks the launch velocity is kept and only the impulse flag is set.
        if (age < LASER_THRUSTER_DELAY_TICKS) {
            self.f_19812_ = true;
            return;
        }

        Vec3 pos = self.m_20182_();
        Vec3 v = self.m_20184_();
        double horizontalToTarget = horizontalDistance(pos, currentTarget);
        double altitudeAboveTarget = pos.f_82480_ - currentTarget.f_82480_;

        boolean terminal = tag.m_128471_(NBT_LASER_TERMINAL);
        if (!terminal) {
            // Example: at age 80, 130 blocks above and 40 blocks out, the dive starts; at 100
            // blocks above, the rocket keeps climbing until age 155 forces the dive.
            boolean highEnough = age >= LASER_MIN_CLIMB_TICKS && altitudeAboveTarget >= LASER_TERMINAL_MIN_ALTITUDE;
            boolean overTargetColumn = horizontalToTarget <= LASER_TERMINAL_HORIZONTAL_RADIUS;
            if ((highEnough && overTargetColumn) || age >= LASER_FORCE_TERMINAL_TICKS) {
                terminal = true;
                tag.m_128379_(NBT_LASER_TERMINAL, true);
                tag.m_128379_("WT_LaserApexReached", true);
            }
        }

        if (terminal) {
            // The aim point sits 2 blocks below the mark, so the dive line runs into the marked
            // point instead of ending at it.
            Vec3 terminalAimPoint = currentTarget.m_82520_(0.0D, -2.0D, 0.0D);
            Vec3 desiredDir = safeDirection(terminalAimPoint.m_82546_(pos), new Vec3(0, -1, 0));
            // The dive speed is at least 4.35 blocks/tick and never less than the current speed.
            double commandedSpeed = Math.max(Math.max(v.m_82553_(), LASER_TERMINAL_SPEED), STRIKE_LOST_TARGET_CLIMB_SPEED);
            Vec3 newVel = desiredDir.m_82490_(commandedSpeed);
            // Detonation is checked on the planned move, so the rocket explodes before it can pass
            // through the target within one tick.
            if (willCrossLaserTarget(pos, newVel, currentTarget)) {
                detonateLaserTopAttack(self, level, currentTarget);
                return;
            }
            applyVelocityAndRotation(self, newVel);
            return;
        }

        Vec3 desiredDir;
        double commandedSpeed;
        if (age < LASER_VERTICAL_CLIMB_TICKS) {
            // Example: with the target 100 blocks east, the lateral part becomes (0.18, 0, 0), and
            // the climb tilts about 10° east of vertical; an offset under about 0.001 blocks is
            // left unscaled.
            Vec3 lateral = new Vec3(currentTarget.f_82479_ - pos.f_82479_, 0.0D, currentTarget.f_82481_ - pos.f_82481_);
            if (lateral.m_82556_() > 1.0E-6) {
                lateral = lateral.m_82541_().m_82490_(0.18D);
            }
            desiredDir = safeDirection(new Vec3(lateral.f_82479_, 1.0D, lateral.f_82481_), new Vec3(0, 1, 0));
            commandedSpeed = Math.max(v.m_82553_(), LASER_CLIMB_SPEED);
        } else {
            Vec3 overheadPoint = currentTarget.m_82520_(0.0D, LASER_APEX_HEIGHT, 0.0D);
            desiredDir = safeDirection(overheadPoint.m_82546_(pos), new Vec3(0, 1, 0));
            commandedSpeed = Math.max(v.m_82553_(), LASER_CRUISE_SPEED);
        }

        // With no velocity the desired direction counts as current, so the angle is 0 and the
        // rocket jumps straight onto it.
        Vec3 curDir = v.m_82556_() > 1.0E-6 ? v.m_82541_() : desiredDir;
        double angle = Math.acos(Mth.m_14008_(curDir.m_82526_(desiredDir), -1.0, 1.0));
        Vec3 newVel;
        if (angle < 1.0E-4D) {
            newVel = desiredDir.m_82490_(commandedSpeed);
        } else {
            double step = Math.min(angle, Math.toRadians(LASER_TOP_ATTACK_TURN_DEG));
            Vec3 axis = curDir.m_82537_(desiredDir);
            // The cross product vanishes here only for opposite directions, because the parallel
            // case was handled above; the fallback blends the directions instead of rotating them.
            Vec3 turned = axis.m_82556_() < 1.0E-8D
                    ? curDir.m_165921_(desiredDir, LASER_TOP_ATTACK_STEER).m_82541_()
                    : rodriguesRotate(curDir, axis.m_82541_(), step).m_82541_();
            // Blending 86% toward the turned velocity applies most of the 42° turn within a single
            // tick.
            newVel = v.m_165921_(turned.m_82490_(commandedSpeed), LASER_TOP_ATTACK_STEER);
        }
        if (willCrossLaserTarget(pos, newVel, currentTarget)) {
            detonateLaserTopAttack(self, level, currentTarget);
            return;
        }
        applyVelocityAndRotation(self, newVel);
    }

    /**
     * The counter lives in NBT and is raised before the check, so the 100th call of this climb is
     * the one that explodes.
     */
    private static void lostTargetClimbTick(RocketEntity self, ServerLevel level) {
        CompoundTag tag = self.getPersistentData();
        int elapsed = tag.m_128451_(NBT_STRIKE_LOST_TARGET_CLIMB_TICKS) + 1;
        tag.m_128405_(NBT_STRIKE_LOST_TARGET_CLIMB_TICKS, elapsed);

        self.m_20242_(true);
        applyVelocityAndRotation(self, new Vec3(0.0D, STRIKE_LOST_TARGET_CLIMB_SPEED, 0.0D));

        if (elapsed >= STRIKE_LOST_TARGET_CLIMB_TICKS) {
            Vec3 position = self.m_20182_();
            WariumExplosionCompat.large(level, position.f_82479_, position.f_82480_, position.f_82481_);
            self.m_146870_();
        }
    }

    /**
     * Falls back to the given direction for a null or near-zero vector, so callers always get a
     * unit vector.
     */
    private static Vec3 safeDirection(Vec3 vec, Vec3 fallback) {
        if (vec == null || vec.m_82556_() < 1.0E-8) return fallback.m_82541_();
        return vec.m_82541_();
    }

    /**
     * Height is ignored; only the x/z separation counts toward the dive radius.
     */
    private static double horizontalDistance(Vec3 from, Vec3 to) {
        double dx = from.f_82479_ - to.f_82479_;
        double dz = from.f_82481_ - to.f_82481_;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Example: 20 blocks above the target moving 4.35 down, the path ends 15.65 away, so there is
     * no detonation; on the next tick the path ends 11.3 away, so it detonates.
     */
    private static boolean willCrossLaserTarget(Vec3 pos, Vec3 velocity, Vec3 target) {
        if (pos == null || velocity == null || target == null) return false;
        double radius = LASER_TERMINAL_DETONATE_RADIUS;
        if (pos.m_82557_(target) <= radius * radius) return true;

        Vec3 next = pos.m_82549_(velocity);
        return distancePointToSegmentSqr(target, pos, next) <= radius * radius;
    }

    private static double distancePointToSegmentSqr(Vec3 point, Vec3 start, Vec3 end) {
        Vec3 seg = end.m_82546_(start);
        double lenSqr = seg.m_82556_();
        if (lenSqr < 1.0E-8) return point.m_82557_(start);
        // The offset is projected onto the segment and clamped to [0, 1], so the closest point
        // never lies beyond either end.
        double t = Mth.m_14008_(point.m_82546_(start).m_82526_(seg) / lenSqr, 0.0D, 1.0D);
        Vec3 closest = start.m_82549_(seg.m_82490_(t));
        return point.m_82557_(closest);
    }

    private static void detonateLaserTopAttack(RocketEntity self, ServerLevel level, Vec3 hit) {
        if (self == null || level == null || hit == null || self.m_213877_()) return;
        // The rocket is moved onto the target first, so the explosion happens at the mark and not
        // up to 15 blocks short of it.
        self.m_6034_(hit.f_82479_, hit.f_82480_, hit.f_82481_);
        sendLaserHitConfirm(self, level);

        // Heavy strikes get the large explosion; other rockets use the rocket's own hit procedure
        // at the target.
        if (self.getPersistentData().m_128471_(NBT_HEAVY_STRIKE)) {
            WariumExplosionCompat.large(level, hit.f_82479_, hit.f_82480_, hit.f_82481_);
        } else {
            RocketHitProcedure.execute(level, hit.f_82479_, hit.f_82480_, hit.f_82481_, self);
        }
        self.m_146870_();
    }

    private static void sendLaserHitConfirm(RocketEntity self, ServerLevel level) {
        if (self == null || level == null) return;
        if (!self.getPersistentData().m_128403_(NBT_CONTROLLER)) return;

        UUID controllerId = self.getPersistentData().m_128342_(NBT_CONTROLLER);
        // The lookup uses the server-wide player list, so the controller is found in any
        // dimension.
        ServerPlayer controller = level.m_7654_().m_6846_().m_11259_(controllerId);
        if (controller != null) {
            ModNetworking.sendToPlayer(controller, new LaserDesignationHitConfirmS2CPacket());
        }
    }

    /** Держит ли игрок прицел в любой руке. */
    private static boolean isHoldingAimer(ServerPlayer player) {
        // Either hand counts; items are compared by registry id against crusty_chunks:aimer.
        ItemStack main = player.m_21205_();
        ItemStack off  = player.m_21206_();
        ResourceLocation mainKey = ForgeRegistries.ITEMS.getKey(main.m_41720_());
        ResourceLocation offKey  = ForgeRegistries.ITEMS.getKey(off.m_41720_());
        return (mainKey != null && mainKey.equals(AIMER_ID))
            || (offKey  != null && offKey.equals(AIMER_ID));
    }

    /**
     * True only if the player views a camera in this dimension, the rocket carries a launcher
     * position, saved data links that launcher to exactly that camera, and the camera has both
     * upgrades.
     */
    private static boolean isCameraLaserGuidanceActiveForRocket(RocketEntity rocket, Level level, ServerPlayer controller) {
        if (rocket == null || level == null || controller == null) return false;
        if (!(level instanceof ServerLevel serverLevel)) return false;

        RsCameraViewState.Entry viewing = RsCameraViewState.get(controller);
        if (viewing == null) return false;
        if (!viewing.cameraDim().equals(serverLevel.m_46472_())) return false;

        BlockPos launcherPos = readLauncherPos(rocket);
        if (launcherPos == null) return false;

        BlockPos linkedCameraPos;
        try {
            // Any failure while reading the saved link is treated as having no link.
            linkedCameraPos = RsCameraAimLinkSavedData.get(serverLevel).getCameraForWeapon(launcherPos);
        } catch (Throwable ignored) {
            return false;
        }
        if (linkedCameraPos == null || !linkedCameraPos.equals(viewing.cameraPos())) return false;

        if (!(serverLevel.m_7702_(linkedCameraPos) instanceof RsCameraBlockEntity camBe)) return false;
        return camBe.hasRemoteWeaponsComputerUpgrade() && camBe.hasLaserDesignatorUpgrade();
    }

    private static BlockPos readLauncherPos(RocketEntity rocket) {
        try {
            CompoundTag tag = rocket.getPersistentData();
            // All three coordinates must be present; a partial set means no launcher and so no
            // camera guidance.
            if (!tag.m_128441_("LX") || !tag.m_128441_("LY") || !tag.m_128441_("LZ")) return null;
            return BlockPos.m_274561_(tag.m_128459_("LX"), tag.m_128459_("LY"), tag.m_128459_("LZ"));
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** Направление обзора RS-камеры, через которую смотрит игрок, с учётом его поворота; иначе — взгляд игрока. */
    private static Vec3 getRsCameraLookDirection(ServerLevel level, ServerPlayer controller) {
        RsCameraViewState.Entry viewing = RsCameraViewState.get(controller);
        // Without an active camera view, or on any failure below, the player's own look direction
        // is used.
        if (viewing == null) return controller.m_20154_();
        float yawOff = RsCameraAimState.getYaw(controller.m_20148_());
        float pitchOff = RsCameraAimState.getPitch(controller.m_20148_());
        try {
            return RsCameraWeaponAimBridge.computeLookWorldFromCamera(level, viewing.cameraPos(), yawOff, pitchOff);
        } catch (Throwable ignored) {
            return controller.m_20154_();
        }
    }

    /** Поворот вектора v вокруг единичной оси k на угол theta (формула Rodrigues). */
    private static Vec3 rodriguesRotate(Vec3 v, Vec3 k, double theta) {
        // Example: rotating (1,0,0) about (0,1,0) by 90° gives cos 0, sin 1 and k×v = (0,0,−1), so
        // the result is (0,0,−1); callers pass an axis from a cross product, so the k·v term is 0
        // for them.
        double cos = Math.cos(theta);
        double sin = Math.sin(theta);
        // v_rot = v*cos + (k × v)*sin + k*(k · v)*(1 - cos)
        Vec3 t1 = v.m_82490_(cos);
        Vec3 t2 = k.m_82537_(v).m_82490_(sin);
        Vec3 t3 = k.m_82490_(k.m_82526_(v) * (1.0 - cos));
        return t1.m_82549_(t2).m_82549_(t3);
    }

    /** Применяет новую скорость и пересчитывает yaw/pitch ракеты под новый вектор. */
    private static void applyVelocityAndRotation(RocketEntity self, Vec3 newVel) {
        // Every path that steers ends here, so the velocity and the facing angles stay consistent.
        self.m_20256_(newVel);
        self.f_19812_ = true; // hasImpulse — теперь есть движение
        Vec3 dir = newVel.m_82541_();
        // Yaw comes from the x and z components and pitch from y against the horizontal length,
        // both converted from radians to degrees.
        float yRot = (float) (Mth.m_14136_(dir.f_82479_, dir.f_82481_) * (180.0 / Math.PI));
        float xRot = (float) (Mth.m_14136_(dir.f_82480_, dir.m_165924_()) * (180.0 / Math.PI));
        self.m_146922_(yRot);
        self.m_146926_(xRot);
    }
}
