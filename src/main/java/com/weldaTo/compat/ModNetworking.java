/*
 * Creates the mod's one network channel and registers its packet types with ids taken from a
 * counter in call order. It also gives server code helpers that send a message to one player. Two
 * packet types live here as nested classes: one brings a flashbang duration and strength to
 * FlashbangClientHandler, the other lets a player near a redstone timer set its delay. Each
 * registered type supplies encode, decode and handle methods, and both handlers shown defer their
 * work with enqueueWork and mark the packet handled at once.
 */
package com.weldaTo.compat;

import com.weldaTo.FlashbangClientHandler;
import com.weldaTo.compat.ks23.FlashOnlyS2CPacket;
import com.weldaTo.compat.ks23.Ks23AnimS2CPacket;
import com.weldaTo.compat.ks23.Ks23RecoilS2CPacket;
import com.weldaTo.compat.ks23.Ks23ReloadC2SPacket;
import com.weldaTo.compat.radar.ModularRadarSnapshotS2CPacket;
import com.weldaTo.compat.radar.OpenModularRadarMapS2CPacket;
import com.weldaTo.compat.radar.RequestModularRadarSnapshotC2SPacket;
import com.weldaTo.compat.radar.RequestOpenModularRadarMapC2SPacket;
import com.weldaTo.compat.radar.RequestSmallRadarHudSnapshotC2SPacket;
import com.weldaTo.compat.radar.SmallRadarHudSnapshotS2CPacket;
import com.weldaTo.compat.rscamera.RsCameraStartS2CPacket;
import com.weldaTo.compat.rscamera.RsCameraStopS2CPacket;
import com.weldaTo.compat.rscamera.RsCameraStopC2SPacket;
import com.weldaTo.compat.rscamera.RsCameraLookC2SPacket;
import com.weldaTo.compat.rscamera.RsCameraAimOffsetsC2SPacket;
import com.weldaTo.compat.rscamera.RsCameraHudUpdateS2CPacket;
import com.weldaTo.compat.rscamera.SetRsCameraHudConfigC2SPacket;
import com.weldaTo.compat.rscamera.SetRsCameraLaserFrequencyC2SPacket;
import com.weldaTo.compat.rscamera.RsCameraNightVisionToggleC2SPacket;
import com.weldaTo.compat.rscamera.RsCameraLinkC2SPacket;
import com.weldaTo.compat.rscamera.RsCameraLinkFeedbackS2CPacket;
import com.weldaTo.compat.rscamera.RsCameraAimSelectC2SPacket;
import com.weldaTo.compat.rscamera.RsCameraAimLinkC2SPacket;
import com.weldaTo.compat.rscamera.RsCameraDesignationToggleC2SPacket;
import com.weldaTo.compat.rscamera.RsCameraDesignationModeS2CPacket;
import com.weldaTo.compat.rscamera.RsCameraDesignationPointS2CPacket;
import com.weldaTo.compat.rscamera.RsCameraDesignationPointC2SPacket;
import com.weldaTo.compat.camera.SetCameraViewS2CPacket;
import com.weldaTo.compat.weapon.RequestWeaponHudC2SPacket;
import com.weldaTo.compat.weapon.WeaponHudS2CPacket;
import com.weldaTo.compat.hud.SetHudColorC2SPacket;
import com.weldaTo.compat.fuel.RequestFuelSummaryC2SPacket;
import com.weldaTo.compat.fuel.FuelSummaryS2CPacket;
import com.weldaTo.compat.aws.RequestMissileWarningHudSnapshotC2SPacket;
import com.weldaTo.compat.aws.MissileWarningHudSnapshotS2CPacket;
import com.weldaTo.compat.laserdesignator.SetSoflamFrequencyC2SPacket;
import com.weldaTo.compat.laserdesignator.SoflamPaintActionC2SPacket;
import com.weldaTo.compat.laserdesignator.SoflamPaintMarkerS2CPacket;
import com.weldaTo.compat.laserdesignator.LaserDesignationStatusS2CPacket;
import com.weldaTo.compat.laserdesignator.LaserDesignationWarningS2CPacket;
import com.weldaTo.compat.laserdesignator.FriendlyPaintSnapshotS2CPacket;
import com.weldaTo.compat.laserdesignator.FriendlyPaintLaunchS2CPacket;
import com.weldaTo.compat.laserdesignator.LaserDesignationHitConfirmS2CPacket;
import com.weldaTo.compat.tvmissile.TvMissileStartS2CPacket;
import com.weldaTo.compat.tvmissile.TvMissilePoseS2CPacket;
import com.weldaTo.compat.tvmissile.TvMissileStopS2CPacket;
import com.weldaTo.compat.tvmissile.TvMissileLookC2SPacket;
import com.weldaTo.compat.tvmissile.TvMissileStopC2SPacket;
import com.weldaTo.compat.tvmissile.MissileControlC2SPacket;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public class ModNetworking {

    /**
     * Both sides compare against this string: the two predicates below accept a peer only when its
     * version equals it. A peer with any other value, or with none, is refused, so changing it
     * splits clients and servers that keep the old value.
     */
    private static final String PROTOCOL_VERSION = "1";

    /**
     * Channel wariumtactics:main; the first lambda gives the local version, and the other two
     * check what the client side and the server side offer.
     */
    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("wariumtactics", "main"),
            () -> PROTOCOL_VERSION,
            v -> PROTOCOL_VERSION.equals(v),
            v -> PROTOCOL_VERSION.equals(v)
    );

    /**
     * Ids are handed out from one counter in call order, so both sides must make the same calls in
     * the same order. Adding, removing or moving a registration shifts every id after it, and
     * because an id pairs a class with its encoder and decoder on both ends, a mismatch makes one
     * side decode another type's bytes. The mod class constructor calls this once.
     */
    public static void register() {
        int id = 0;

        // Takes id 0; the post-increment leaves id at 1 for the next registration.
        INSTANCE.registerMessage(
                id++,
                UpdateTimerDelayPacket.class,
                UpdateTimerDelayPacket::encode,
                UpdateTimerDelayPacket::decode,
                UpdateTimerDelayPacket::handle
        );

        // FLASHBANG CLIENT-SIDE EFFECT PACKET
        INSTANCE.registerMessage(
                id++,
                FlashbangEffectPacket.class,
                FlashbangEffectPacket::encode,
                FlashbangEffectPacket::decode,
                FlashbangEffectPacket::handle
        );

        // C4 arming indicator and active-charge counter (client HUD)
        INSTANCE.registerMessage(id++, C4ArmingStateS2CPacket.class, C4ArmingStateS2CPacket::encode,
                C4ArmingStateS2CPacket::decode, C4ArmingStateS2CPacket::handle);
        // C4ArmingStateS2CPacket took id 2, and this one takes id 3.
        INSTANCE.registerMessage(id++, C4ActiveCountS2CPacket.class, C4ActiveCountS2CPacket::encode,
                C4ActiveCountS2CPacket::decode, C4ActiveCountS2CPacket::handle);

        // Radar map, its refresh, and the nose radar HUD
        INSTANCE.registerMessage(id++, RequestOpenModularRadarMapC2SPacket.class, RequestOpenModularRadarMapC2SPacket::encode,
                RequestOpenModularRadarMapC2SPacket::decode, RequestOpenModularRadarMapC2SPacket::handle);
        // RequestOpenModularRadarMapC2SPacket is id 4 and this one is 5; the two snapshot request
        // and reply pairs take 6 to 9.
        INSTANCE.registerMessage(id++, OpenModularRadarMapS2CPacket.class, OpenModularRadarMapS2CPacket::encode,
                OpenModularRadarMapS2CPacket::decode, OpenModularRadarMapS2CPacket::handle);
        INSTANCE.registerMessage(id++, RequestModularRadarSnapshotC2SPacket.class, RequestModularRadarSnapshotC2SPacket::encode,
                RequestModularRadarSnapshotC2SPacket::decode, RequestModularRadarSnapshotC2SPacket::handle);
        INSTANCE.registerMessage(id++, ModularRadarSnapshotS2CPacket.class, ModularRadarSnapshotS2CPacket::encode,
                ModularRadarSnapshotS2CPacket::decode, ModularRadarSnapshotS2CPacket::handle);
        INSTANCE.registerMessage(id++, RequestSmallRadarHudSnapshotC2SPacket.class, RequestSmallRadarHudSnapshotC2SPacket::encode,
                RequestSmallRadarHudSnapshotC2SPacket::decode, RequestSmallRadarHudSnapshotC2SPacket::handle);
        INSTANCE.registerMessage(id++, SmallRadarHudSnapshotS2CPacket.class, SmallRadarHudSnapshotS2CPacket::encode,
                SmallRadarHudSnapshotS2CPacket::decode, SmallRadarHudSnapshotS2CPacket::handle);

        // KS-23: animation and recoil to the shooter, the Zvezda flash, and the reload key
        INSTANCE.registerMessage(id++, Ks23AnimS2CPacket.class, Ks23AnimS2CPacket::encode,
                Ks23AnimS2CPacket::decode, Ks23AnimS2CPacket::handle);
        // Ks23AnimS2CPacket is id 10, this one 11, FlashOnlyS2CPacket 12 and Ks23ReloadC2SPacket
        // 13.
        INSTANCE.registerMessage(id++, Ks23RecoilS2CPacket.class, Ks23RecoilS2CPacket::encode,
                Ks23RecoilS2CPacket::decode, Ks23RecoilS2CPacket::handle);
        INSTANCE.registerMessage(id++, FlashOnlyS2CPacket.class, FlashOnlyS2CPacket::encode,
                FlashOnlyS2CPacket::decode, FlashOnlyS2CPacket::handle);
        INSTANCE.registerMessage(id++, Ks23ReloadC2SPacket.class, Ks23ReloadC2SPacket::encode,
                Ks23ReloadC2SPacket::decode, Ks23ReloadC2SPacket::handle);

        // Remote camera: view, HUD config, links and designation
        INSTANCE.registerMessage(id++, RsCameraStartS2CPacket.class, RsCameraStartS2CPacket::encode, RsCameraStartS2CPacket::decode, RsCameraStartS2CPacket::handle);
        // RsCameraStartS2CPacket is id 14, and the camera group runs on to 30 at
        // RsCameraDesignationPointC2SPacket. Stop and designation point each have a separate class
        // per direction, so each direction gets its own id.
        INSTANCE.registerMessage(id++, RsCameraStopS2CPacket.class, RsCameraStopS2CPacket::encode, RsCameraStopS2CPacket::decode, RsCameraStopS2CPacket::handle);
        INSTANCE.registerMessage(id++, RsCameraStopC2SPacket.class, RsCameraStopC2SPacket::encode, RsCameraStopC2SPacket::decode, RsCameraStopC2SPacket::handle);
        INSTANCE.registerMessage(id++, RsCameraLookC2SPacket.class, RsCameraLookC2SPacket::encode, RsCameraLookC2SPacket::decode, RsCameraLookC2SPacket::handle);
        INSTANCE.registerMessage(id++, RsCameraAimOffsetsC2SPacket.class, RsCameraAimOffsetsC2SPacket::encode, RsCameraAimOffsetsC2SPacket::decode, RsCameraAimOffsetsC2SPacket::handle);
        INSTANCE.registerMessage(id++, RsCameraHudUpdateS2CPacket.class, RsCameraHudUpdateS2CPacket::encode, RsCameraHudUpdateS2CPacket::decode, RsCameraHudUpdateS2CPacket::handle);
        INSTANCE.registerMessage(id++, SetRsCameraHudConfigC2SPacket.class, SetRsCameraHudConfigC2SPacket::encode, SetRsCameraHudConfigC2SPacket::decode, SetRsCameraHudConfigC2SPacket::handle);
        INSTANCE.registerMessage(id++, SetRsCameraLaserFrequencyC2SPacket.class, SetRsCameraLaserFrequencyC2SPacket::encode, SetRsCameraLaserFrequencyC2SPacket::decode, SetRsCameraLaserFrequencyC2SPacket::handle);
        INSTANCE.registerMessage(id++, RsCameraNightVisionToggleC2SPacket.class, RsCameraNightVisionToggleC2SPacket::encode, RsCameraNightVisionToggleC2SPacket::decode, RsCameraNightVisionToggleC2SPacket::handle);
        INSTANCE.registerMessage(id++, RsCameraLinkC2SPacket.class, RsCameraLinkC2SPacket::encode, RsCameraLinkC2SPacket::decode, RsCameraLinkC2SPacket::handle);
        INSTANCE.registerMessage(id++, RsCameraLinkFeedbackS2CPacket.class, RsCameraLinkFeedbackS2CPacket::encode, RsCameraLinkFeedbackS2CPacket::decode, RsCameraLinkFeedbackS2CPacket::handle);
        INSTANCE.registerMessage(id++, RsCameraAimSelectC2SPacket.class, RsCameraAimSelectC2SPacket::encode, RsCameraAimSelectC2SPacket::decode, RsCameraAimSelectC2SPacket::handle);
        INSTANCE.registerMessage(id++, RsCameraAimLinkC2SPacket.class, RsCameraAimLinkC2SPacket::encode, RsCameraAimLinkC2SPacket::decode, RsCameraAimLinkC2SPacket::handle);
        INSTANCE.registerMessage(id++, RsCameraDesignationToggleC2SPacket.class, RsCameraDesignationToggleC2SPacket::encode, RsCameraDesignationToggleC2SPacket::decode, RsCameraDesignationToggleC2SPacket::handle);
        INSTANCE.registerMessage(id++, RsCameraDesignationModeS2CPacket.class, RsCameraDesignationModeS2CPacket::encode, RsCameraDesignationModeS2CPacket::decode, RsCameraDesignationModeS2CPacket::handle);
        INSTANCE.registerMessage(id++, RsCameraDesignationPointS2CPacket.class, RsCameraDesignationPointS2CPacket::encode, RsCameraDesignationPointS2CPacket::decode, RsCameraDesignationPointS2CPacket::handle);
        INSTANCE.registerMessage(id++, RsCameraDesignationPointC2SPacket.class, RsCameraDesignationPointC2SPacket::encode, RsCameraDesignationPointC2SPacket::decode, RsCameraDesignationPointC2SPacket::handle);

        // Older remote sight camera (sendCameraViewTo)
        INSTANCE.registerMessage(id++, SetCameraViewS2CPacket.class, SetCameraViewS2CPacket::encode, SetCameraViewS2CPacket::decode, SetCameraViewS2CPacket::handle);

        // Weapon HUD lines, asked for by the camera view every 20 ticks
        INSTANCE.registerMessage(id++, RequestWeaponHudC2SPacket.class, RequestWeaponHudC2SPacket::encode, RequestWeaponHudC2SPacket::decode, RequestWeaponHudC2SPacket::handle);
        // SetCameraViewS2CPacket is id 31, RequestWeaponHudC2SPacket 32 and this reply 33.
        INSTANCE.registerMessage(id++, WeaponHudS2CPacket.class, WeaponHudS2CPacket::encode, WeaponHudS2CPacket::decode, WeaponHudS2CPacket::handle);

        // Pilot HUD: node colour and parts, fuel and transponder summary, missile warning
        INSTANCE.registerMessage(id++, SetHudColorC2SPacket.class, SetHudColorC2SPacket::encode, SetHudColorC2SPacket::decode, SetHudColorC2SPacket::handle);
        // SetHudColorC2SPacket is id 34, and this group ends at 38.
        INSTANCE.registerMessage(id++, RequestFuelSummaryC2SPacket.class, RequestFuelSummaryC2SPacket::encode, RequestFuelSummaryC2SPacket::decode, RequestFuelSummaryC2SPacket::handle);
        INSTANCE.registerMessage(id++, FuelSummaryS2CPacket.class, FuelSummaryS2CPacket::encode, FuelSummaryS2CPacket::decode, FuelSummaryS2CPacket::handle);
        INSTANCE.registerMessage(id++, RequestMissileWarningHudSnapshotC2SPacket.class, RequestMissileWarningHudSnapshotC2SPacket::encode, RequestMissileWarningHudSnapshotC2SPacket::decode, RequestMissileWarningHudSnapshotC2SPacket::handle);
        INSTANCE.registerMessage(id++, MissileWarningHudSnapshotS2CPacket.class, MissileWarningHudSnapshotS2CPacket::encode, MissileWarningHudSnapshotS2CPacket::decode, MissileWarningHudSnapshotS2CPacket::handle);

        // Laser designator (SOFLAM): frequency, paints, status and warnings
        INSTANCE.registerMessage(id++, SetSoflamFrequencyC2SPacket.class, SetSoflamFrequencyC2SPacket::encode, SetSoflamFrequencyC2SPacket::decode, SetSoflamFrequencyC2SPacket::handle);
        // SetSoflamFrequencyC2SPacket is id 39, and the designator group ends at 46 with
        // LaserDesignationHitConfirmS2CPacket.
        INSTANCE.registerMessage(id++, SoflamPaintActionC2SPacket.class, SoflamPaintActionC2SPacket::encode, SoflamPaintActionC2SPacket::decode, SoflamPaintActionC2SPacket::handle);
        INSTANCE.registerMessage(id++, SoflamPaintMarkerS2CPacket.class, SoflamPaintMarkerS2CPacket::encode, SoflamPaintMarkerS2CPacket::decode, SoflamPaintMarkerS2CPacket::handle);
        INSTANCE.registerMessage(id++, LaserDesignationStatusS2CPacket.class, LaserDesignationStatusS2CPacket::encode, LaserDesignationStatusS2CPacket::decode, LaserDesignationStatusS2CPacket::handle);
        INSTANCE.registerMessage(id++, LaserDesignationWarningS2CPacket.class, LaserDesignationWarningS2CPacket::encode, LaserDesignationWarningS2CPacket::decode, LaserDesignationWarningS2CPacket::handle);
        INSTANCE.registerMessage(id++, FriendlyPaintSnapshotS2CPacket.class, FriendlyPaintSnapshotS2CPacket::encode, FriendlyPaintSnapshotS2CPacket::decode, FriendlyPaintSnapshotS2CPacket::handle);
        INSTANCE.registerMessage(id++, FriendlyPaintLaunchS2CPacket.class, FriendlyPaintLaunchS2CPacket::encode, FriendlyPaintLaunchS2CPacket::decode, FriendlyPaintLaunchS2CPacket::handle);
        INSTANCE.registerMessage(id++, LaserDesignationHitConfirmS2CPacket.class, LaserDesignationHitConfirmS2CPacket::encode, LaserDesignationHitConfirmS2CPacket::decode, LaserDesignationHitConfirmS2CPacket::handle);

        // TV-guided ordnance view (MissileControlC2SPacket: the older TV missile)
        INSTANCE.registerMessage(id++, TvMissileStartS2CPacket.class, TvMissileStartS2CPacket::encode, TvMissileStartS2CPacket::decode, TvMissileStartS2CPacket::handle);
        // TvMissileStartS2CPacket is id 47, and the group ends at 52 with MissileControlC2SPacket.
        INSTANCE.registerMessage(id++, TvMissilePoseS2CPacket.class, TvMissilePoseS2CPacket::encode, TvMissilePoseS2CPacket::decode, TvMissilePoseS2CPacket::handle);
        INSTANCE.registerMessage(id++, TvMissileStopS2CPacket.class, TvMissileStopS2CPacket::encode, TvMissileStopS2CPacket::decode, TvMissileStopS2CPacket::handle);
        INSTANCE.registerMessage(id++, TvMissileLookC2SPacket.class, TvMissileLookC2SPacket::encode, TvMissileLookC2SPacket::decode, TvMissileLookC2SPacket::handle);
        INSTANCE.registerMessage(id++, TvMissileStopC2SPacket.class, TvMissileStopC2SPacket::encode, TvMissileStopC2SPacket::decode, TvMissileStopC2SPacket::handle);
        INSTANCE.registerMessage(id++, MissileControlC2SPacket.class, MissileControlC2SPacket::encode, MissileControlC2SPacket::decode, MissileControlC2SPacket::handle);
        // Radar filter/slug config UI sync
        RadarSlugFilterFeature.registerPacketsOnce();
        // Radar transponder codes and IFF checks
        RadarTransponderFeature.registerPacketsOnce();

        // Older rotor shaft gravity screen: ask, set and sync the ship gravity
        INSTANCE.registerMessage(id++, GravityQueryC2SPacket.class, GravityQueryC2SPacket::encode,
                GravityQueryC2SPacket::decode, GravityQueryC2SPacket::handle);
        // The two feature calls above do not advance the local counter, so the three gravity
        // packets take ids 53, 54 and 55.
        INSTANCE.registerMessage(id++, GravitySetC2SPacket.class, GravitySetC2SPacket::encode,
                GravitySetC2SPacket::decode, GravitySetC2SPacket::handle);
        INSTANCE.registerMessage(id++, GravitySyncS2CPacket.class, GravitySyncS2CPacket::encode,
                GravitySyncS2CPacket::decode, GravitySyncS2CPacket::handle);
    }

    /** The client views the world from the entity with this id (the older remote sight camera, the older TV missile). */
    public static void sendCameraViewTo(ServerPlayer player, int entityId) {
        // Builds a SetCameraViewS2CPacket from the entity id alone and hands it to sendToPlayer.
        sendToPlayer(player, new SetCameraViewS2CPacket(entityId));
    }

    /**
     * Sends to exactly one connection through PacketDistributor.PLAYER. M is generic, so any
     * object compiles here, but the message's class must be one registered in register(), since
     * the channel picks the encoder by that class.
     */
    public static <M> void sendToPlayer(ServerPlayer player, M message) {
        INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    /** The player's client plays the KS-23 one-shot animation animKey (sequence seq) on the player's gun. */
    public static void sendKs23Anim(ServerPlayer player, String animKey, long seq) {
        // The packet carries m_19879_ of the same player along with animKey and seq, unchanged.
        sendToPlayer(player, new Ks23AnimS2CPacket(player.m_19879_(), animKey, seq));
    }

    public static void sendKs23Recoil(ServerPlayer player, float pitchDelta, float yawDelta) {
        // Both deltas are passed on as given; nothing here clamps or scales them.
        sendToPlayer(player, new Ks23RecoilS2CPacket(pitchDelta, yawDelta));
    }

    /** A white flash of full strength on the player's screen for ticks. */
    public static void sendFlashOnly(ServerPlayer player, int ticks) {
        // Only the tick count travels, and ticks is not checked here.
        sendToPlayer(player, new FlashOnlyS2CPacket(ticks));
    }

    // ============================================================
    // Flashbang effect packet (client)
    // ============================================================
    public static class FlashbangEffectPacket {

        /**
         * Neither field is checked before sending: any int and float are written and then handed
         * to FlashbangClientHandler.receiveFlashbang as decoded.
         */
        private final int duration; // ticks
        private final float strength;

        public FlashbangEffectPacket(int duration, float strength) {
            this.duration = duration;
            this.strength = strength;
        }

        public static void encode(FlashbangEffectPacket msg, FriendlyByteBuf buf) {
            // The write order, int then float, must match the read order in decode; each takes 4
            // bytes, so the payload is 8 bytes.
            buf.writeInt(msg.duration);
            buf.writeFloat(msg.strength);
        }

        /**
         * A buffer with fewer than 8 readable bytes makes these reads throw.
         */
        public static FlashbangEffectPacket decode(FriendlyByteBuf buf) {
            // Java evaluates the arguments left to right, so readInt runs before readFloat,
            // matching encode.
            return new FlashbangEffectPacket(
                    buf.readInt(),
                    buf.readFloat()
            );
        }

        public static void handle(FlashbangEffectPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {

            // enqueueWork runs the call on the receiving side's main thread instead of the network
            // thread that called handle.
            ctxSupplier.get().enqueueWork(() -> {
                FlashbangClientHandler.receiveFlashbang(msg.duration, msg.strength);
            });

            // Marked handled straight away; the queued work still runs afterwards on the main
            // thread.
            ctxSupplier.get().setPacketHandled(true);
        }
    }

    // ============================================================
    // Update redstone timer delay
    // ============================================================
    public static class UpdateTimerDelayPacket {

        /**
         * pos is checked in handle before use; delay is passed on as received.
         */
        private final BlockPos pos;
        private final int delay;

        public UpdateTimerDelayPacket(BlockPos pos, int delay) {
            this.pos = pos;
            this.delay = delay;
        }

        public static void encode(UpdateTimerDelayPacket msg, FriendlyByteBuf buf) {
            // The BlockPos goes first and then the int; decode reads them back in the same order
            // with m_130135_ and readInt.
            buf.m_130064_(msg.pos);
            buf.writeInt(msg.delay);
        }

        /**
         * The reads must follow the order in encode, so a buffer shorter than the position plus 4
         * bytes makes them fail.
         */
        public static UpdateTimerDelayPacket decode(FriendlyByteBuf buf) {
            return new UpdateTimerDelayPacket(
                    buf.m_130135_(),
                    buf.readInt()
            );
        }

        public static void handle(UpdateTimerDelayPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {

            // Every check runs inside the queued work, so the level and the block entity are read
            // on the main thread.
            ctxSupplier.get().enqueueWork(() -> {

                // getSender is null when the packet was received on a client, so a copy sent
                // toward a client does nothing.
                ServerPlayer sender = ctxSupplier.get().getSender();
                if (sender == null) return;

                // The sender's own level from m_9236_, so pos is looked up in the world that
                // player is in.
                Level level = sender.m_9236_();

                // Only touch loaded positions
                if (!level.m_46749_(msg.pos)) return;

                // Only within the range a block menu stays open
                if (sender.m_20275_(msg.pos.m_123341_() + 0.5D,
                        msg.pos.m_123342_() + 0.5D,
                        msg.pos.m_123343_() + 0.5D) > 64.0D) return;

                // The 64 above is compared with m_20275_, the same call whose result the siren
                // code keeps as distSq, so the reach is 8 blocks: offsets of 6 and 6 from the
                // centre give 72 and are refused, while 5 and 5 give 50 and pass.
                BlockEntity be = level.m_7702_(msg.pos);
                // Any other block entity at pos, or none, is ignored; delay goes to setDelay as
                // received, with no range check in this handler.
                if (be instanceof RedstoneTimerBlock.RedstoneTimerBlockEntity timerBE) {
                    timerBE.setDelay(msg.delay);
                }
            });

            // Marked handled whether or not the queued work changes anything.
            ctxSupplier.get().setPacketHandled(true);
        }
    }
}
