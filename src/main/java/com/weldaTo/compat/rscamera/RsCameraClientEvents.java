/*
 * Runs a remote-camera viewing session on the client. Forge input events turn a new Shift press,
 * or a use-item press while holding a CameraControlCardItem, into an RsCameraStopC2SPacket. The
 * client tick end checks that the session is still valid and sends look and aim-offset packets,
 * plus a weapon HUD request at most every 20 game ticks. The render tick start re-applies the
 * camera pose before drawing. Session data lives in RsCameraClientState; the static fields here
 * are only latches for edge detection, request throttling and effect restoration, and all are
 * reset when mc.f_91074_ or mc.f_91073_ turns null while viewing.
 */
package com.weldaTo.compat.rscamera;

import com.weldaTo.compat.ModNetworking;
import com.weldaTo.compat.weapon.RequestWeaponHudC2SPacket;

import net.mcreator.valkyrienwarium.entity.SeatEntityEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered only for the client distribution, so none of these handlers run on a dedicated
 * server.
 */
@Mod.EventBusSubscriber(modid = "wariumtactics", value = Dist.CLIENT)
public class RsCameraClientEvents {

    /**
     * Viewing state from the previous client tick, used to detect the tick on which viewing
     * starts.
     */
    private static boolean lastViewing = false;

    /**
     * Starts far in the past so the first throttle check always passes: with gt = 100, 100 -
     * (-9999) = 10099, which is at least 20.
     */
    private static long lastWeaponReqGameTime = -9999L;

    private static boolean appliedNv = false;
    /**
     * Records whether the player already had the effect before it was first applied, so switching
     * it off removes only an effect this code added.
     */
    private static boolean playerHadNvBefore = false;

    // Shift 관련(토글 OFF)
    private static boolean shiftWasDown = false;        // 이번 틱 이전 상태
    private static boolean consumeShiftUntilReleased = false; // viewing 중 눌린 shift를 '뗄 때까지' 소모

    /**
     * True if the item in either m_21205_() or m_21206_() is a CameraControlCardItem; false when
     * there is no player.
     */
    private static boolean isHoldingCard(Minecraft mc) {
        if (mc.f_91074_ == null) return false;
        return mc.f_91074_.m_21205_().m_41720_() instanceof CameraControlCardItem
                || mc.f_91074_.m_21206_().m_41720_() instanceof CameraControlCardItem;
    }

    private static Entity getCameraEntity(Minecraft mc) {
        int camId = RsCameraClientState.getCameraEntityId();
        // A negative id means no camera is set; the result is null then, or when the world is
        // absent.
        return (camId >= 0 && mc.f_91073_ != null) ? mc.f_91073_.m_6815_(camId) : null;
    }

    /**
     * Ends the session without touching the static latches; lastViewing catches up on the next
     * tick.
     */
    private static void forceLocalStop() {
        com.weldaTo.compat.weapon.WeaponClientState.clear();
        RsCameraClientState.stopViewing();
    }

    /** ✅ 월드/서버 연결 정리(타이틀 복귀 포함): 로컬 상태만 강제 리셋 */
    private static void forceLocalDisconnectCleanup() {
        // RsCameraStopC2SPacket 이 안 먹는 경우를 대비해 "클라이언트 로컬 상태"를 확실히 초기화
        com.weldaTo.compat.weapon.WeaponClientState.clear();

        // camera state
        RsCameraClientState.forceResetForDisconnectOrWorldChange();

        // local latches
        lastViewing = false;
        // The start value again, so the next session sends its HUD request at once.
        lastWeaponReqGameTime = -9999L;

        appliedNv = false;
        playerHadNvBefore = false;

        // shift latches
        shiftWasDown = false;
        consumeShiftUntilReleased = false;
    }

    /**
     * ✅ Shift OFF: viewing 중에는 Shift 입력 자체를 소모(토글처럼)
     * - viewing 아니고 소모 중도 아닐 때 원본 유지
     * - viewing일 때 shift를 새로 누른 엣지에서만 stop 패킷 전송
     * - 이후 shift를 뗄 때까지 shiftKeyDown을 false로 강제해서 서버 sneak 상태가 켜지지 않게 함
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMovementInput(MovementInputUpdateEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        if (event.getEntity() != mc.f_91074_) return;

        // Releasing Shift clears both latches, so the next press while viewing counts as a new
        // edge.
        boolean shiftDown = event.getInput().f_108573_;

        // 일단 "다음 틱에 shift를 뗀 상태"면 latch 해제
        if (!shiftDown) {
            shiftWasDown = false;
            consumeShiftUntilReleased = false;
            return;
        }

        boolean viewing = RsCameraClientState.isViewing();
        // shift가 새로 눌린 첫 틱에만 stop
        if (viewing && !shiftWasDown) {
            shiftWasDown = true;
            consumeShiftUntilReleased = true;
            // Sent only on the first tick of a press, so holding Shift for many ticks sends a
            // single stop.
            ModNetworking.INSTANCE.sendToServer(new RsCameraStopC2SPacket());
        }
        // viewing 중이거나 소모 중이면 shift 입력은 false로(눌려 있어도 무시)
        if (viewing || consumeShiftUntilReleased) {
            // consumeShiftUntilReleased keeps the input false even after the stop has ended
            // viewing, until the key is released.
            event.getInput().f_108573_ = false;
        }
    }

    /** 우클릭 소모: 카드를 든 채 viewing 중이면 입력 취소 + stop 패킷 */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isUseItem()) return;
        if (!RsCameraClientState.isViewing()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        // Ignored while mc.f_91080_ is non-null.
        if (mc.f_91080_ != null) return;

        if (!isHoldingCard(mc)) return;

        // Cancelling stops the use action and the swing, so the click only ends the session.
        event.setCanceled(true);
        event.setSwingHand(false);

        // 서버에 stop 요청
        ModNetworking.INSTANCE.sendToServer(new RsCameraStopC2SPacket());
    }

    // ------------------------------------------------------------------------
    // 좌석 채널 읽기 (0~9로 제한, 실패 시 0)
    // ------------------------------------------------------------------------
    private static final EntityDataAccessor<Integer> SEAT_CHANNEL_ACC = SeatEntityEntity.DATA_Channel;

    private static int readSeatChannelIfPossible(Player player) {
        try {
            if (player == null) return 0;
            Entity vehicle = player.m_20202_();
            if (!((Object) vehicle instanceof SeatEntityEntity)) return 0;

            Integer ch = vehicle.m_20088_().m_135370_(SEAT_CHANNEL_ACC);
            if (ch == null) return 0;

            // Clamped into 0..9: a stored 12 becomes 9, and -3 becomes 0.
            int c = ch.intValue();
            if (c < 0) c = 0;
            if (c > 9) c = 9;
            return c;
        } catch (Throwable ignored) {
            // Any failure gives channel 0, so the HUD request is still sent.
            return 0;
        }
    }

    // ------------------------------------------------------------------------
    // 클라 카메라 응시 동기화
    // ------------------------------------------------------------------------
    private static void syncClientCameraPose(Minecraft mc, boolean refreshBaseYaw) {
        if (mc == null || mc.f_91074_ == null || mc.f_91073_ == null) return;

        if (!RsCameraClientState.isViewing()) return;

        // Refreshed before the yaw is read, so the angles below use the current base.
        if (refreshBaseYaw) {
            RsCameraClientState.refreshBaseYaw(mc.f_91073_);
        }

        Entity camEnt = getCameraEntity(mc);
        if (camEnt == null) return;

        // Makes camEnt the entity passed to mc.m_91118_ whenever mc.m_91288_() returns something
        // else.
        if (mc.m_91288_() != camEnt) {
            mc.m_91118_(camEnt);
        }

        // ✅ anchor 모드면 카메라 eye 기준으로 지정점 계산
        trackAnchorPoint(mc, camEnt);

        float camYaw = RsCameraClientState.getCamYaw();
        float camPitch = RsCameraClientState.getCamPitch();

        // RsRemoteCameraEntity applies the angles itself; any other entity gets yaw and pitch set,
        // then the same values copied into f_19859_ and f_19860_.
        if (camEnt instanceof RsRemoteCameraEntity rce) {
            rce.applyViewAngles(camYaw, camPitch);
        } else {
            camEnt.m_146922_(camYaw);
            camEnt.m_146926_(camPitch);
            camEnt.f_19859_ = camEnt.m_146908_();
            camEnt.f_19860_ = camEnt.m_146909_();
        }
    }

    // ✅ anchor-hit 트래킹 (클라에서 카메라 eye 기준)
    private static void trackAnchorPoint(Minecraft mc, Entity camEnt) {
        if (mc == null || mc.f_91073_ == null || camEnt == null) return;
        if (!RsCameraClientState.isCameraDesignationPointActive()) return;
        // Runs only in ANCHOR mode, matched without regard to case.
        if (!"ANCHOR".equalsIgnoreCase(RsCameraClientState.getCameraDesignationPointMode())) return;

        try {
            Vec3 eye = camEnt.m_20299_(1.0F);

            // ✅ 계산은 RsCameraClientState에 위임
            RsCameraClientState.trackAnchorPointFromWorldEye(mc.f_91073_, eye);

        } catch (Throwable ignored) {
        }
    }

    // ------------------------------------------------------------------------
    // ✅ 틱에서 서버 weapon + camera aim 패킷 전송
    // ------------------------------------------------------------------------
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        // Handles only the END phase, so each client tick is processed once.
        if (e.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            // ✅ 연결 끊김 대비(플레이어/레벨이 사라지면 viewing도 절대 true 유지 불가)
            if (RsCameraClientState.isViewing()) {
                forceLocalDisconnectCleanup();
            }
            return;
        }

        boolean viewing = RsCameraClientState.isViewing();
        // On the tick viewing begins, the throttle is reset so a HUD request goes out immediately.
        if (viewing && !lastViewing) {
            lastWeaponReqGameTime = -9999L;
        }
        lastViewing = viewing;

        // Called before the viewing check, so the effect is still removed on ticks after a session
        // ends.
        applyNightVisionEffect(mc);

        if (!viewing) return;

        // Ends the session when m_21224_() or m_213877_() is true for the player.
        if (mc.f_91074_.m_21224_() || mc.f_91074_.m_213877_()) {
            forceLocalStop();
            return;
        }

        BlockPos anchorPos = RsCameraClientState.getAnchorPos();
        Entity camEnt = getCameraEntity(mc);
        // The session is valid only while the anchor block is still an RsCameraBlock and the
        // camera entity exists and its m_6084_() is true.
        if (anchorPos == null
                || !(mc.f_91073_.m_8055_(anchorPos).m_60734_() instanceof RsCameraBlock)
                || camEnt == null
                || !camEnt.m_6084_()) {
            forceLocalStop();
            return;
        }

        // (A) weapon hud 요청 (1초 간격)
        try {
            long gt = mc.f_91073_.m_46467_();
            // Game-time throttle: a send at gt = 1000 blocks 1019 (difference 19) and allows 1020.
            if (gt - lastWeaponReqGameTime >= 20L) {
                BlockPos controlPos = RsCameraClientState.getControlPos();
                if (controlPos != null) {
                    int ch = readSeatChannelIfPossible(mc.f_91074_);
                    ModNetworking.INSTANCE.sendToServer(new RequestWeaponHudC2SPacket(controlPos, ch));
                    // Updated only when a packet is actually sent, so a missing control position
                    // is retried every tick.
                    lastWeaponReqGameTime = gt;
                }
            }
        } catch (Throwable ignored) {}

        // (B) camera look 패킷
        syncClientCameraPose(mc, true);

        // Read after the pose sync, so both packets carry the angles left by the base-yaw refresh
        // and anchor tracking.
        float camYaw = RsCameraClientState.getCamYaw();
        float camPitch = RsCameraClientState.getCamPitch();
        ModNetworking.INSTANCE.sendToServer(new RsCameraLookC2SPacket(camYaw, camPitch));

        ModNetworking.INSTANCE.sendToServer(new RsCameraAimOffsetsC2SPacket(
                RsCameraClientState.getYawOffset(),
                RsCameraClientState.getPitchOffset(),
                camYaw,
                camPitch
        ));
    }

    // ------------------------------------------------------------------------
    // ✅ 야시경: 로컬 플레이어에 야간 투시 부여(파티클 없음), 끌 때 원래 상태 복원
    // ------------------------------------------------------------------------
    private static void applyNightVisionEffect(Minecraft mc) {
        if (mc == null || mc.f_91074_ == null) return;

        boolean want = RsCameraClientState.isNightVisionEnabled();

        if (want) {
            if (!appliedNv) {
                playerHadNvBefore = mc.f_91074_.m_21023_(MobEffects.f_19611_);
                appliedNv = true;
            }
            // Duration of 220 ticks, renewed on every client tick while wanted, so it never runs
            // out during use.
            mc.f_91074_.m_7292_(new MobEffectInstance(
                    MobEffects.f_19611_,
                    220,
                    0,
                    true,
                    false,
                    false
            ));
        } else {
            if (appliedNv) {
                // If the player had the effect beforehand, it is left alone and runs out on its
                // own.
                if (!playerHadNvBefore) {
                    mc.f_91074_.m_21195_(MobEffects.f_19611_);
                }
                appliedNv = false;
                playerHadNvBefore = false;
            }
        }
    }

    // ------------------------------------------------------------------------
    // ✅ RenderTick START에서 카메라 고정
    // ------------------------------------------------------------------------
    @SubscribeEvent
    public static void onRenderTick(TickEvent.RenderTickEvent e) {
        // Syncs at the start of each render tick, so the pose is applied between client ticks
        // before the frame is drawn.
        if (e.phase != TickEvent.Phase.START) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            // ✅ 연결 끊김 대비
            if (RsCameraClientState.isViewing()) {
                forceLocalDisconnectCleanup();
            }
            return;
        }

        if (!RsCameraClientState.isViewing()) return;
        syncClientCameraPose(mc, true);
    }

}
