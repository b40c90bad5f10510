/*
 * Holds a magazine of up to 19 rockets of one type, loaded and unloaded a round at a time, and
 * fires them along its facing when the linked control trigger goes from off to on. serverTick
 * polls that trigger, starts a firing sequence on the rising edge, and drives the remaining burst
 * shots two ticks apart. Every shot needs a matching chamber block directly behind the pod, and it
 * aims with pitch and offset values from persistent data only if they were stamped within the last
 * two ticks. sync mirrors the fields into persistent data through ensureCompatTags and pushes an
 * update, so state changes go through it.
 */
package com.weldaTo.compat;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class HydraRocketPodBlockEntity extends BlockEntity {
   /**
    * Upper bound checked by canLoad; dropAmmo can release up to this many rounds as a single
    * stack.
    */
   public static final int MAX_AMMO = 19;
   /**
    * Countdown set between burst shots; serverTick decrements it before testing, so shots land two
    * ticks apart.
    */
   public static final int BURST_DELAY_TICKS = 2;

   private static final String TAG_HYDRA_AIM_UPDATED_AT = "HydraAimUpdatedAt";
   /**
    * Aim data older than this many ticks, compared against level game time, is ignored and the pod
    * fires straight ahead.
    */
   private static final long HYDRA_AIM_FRESH_TICKS = 2L;

   /**
    * Kept in step with ammoType: whenever the count reaches zero, by unloading, firing or loading
    * a tag, the type is reset to NONE.
    */
   private int ammoCount;
   private AmmoType ammoType = AmmoType.NONE;
   /**
    * This class only stores, saves and reloads this flag; firing is driven by
    * controlTriggerPowered.
    */
   private boolean redstonePowered;
   /**
    * Last seen state of the linked control, used by serverTick for edge detection so a held
    * trigger fires only once.
    */
   private boolean controlTriggerPowered;
   private FireMode fireMode = FireMode.SINGLE;
   /**
    * While above zero a burst is in progress, and loading, unloading and starting a new sequence
    * are all refused.
    */
   private int burstShotsRemaining;
   private int burstDelayTicks;

   public HydraRocketPodBlockEntity(BlockPos pos, BlockState state) {
      super(HydraRocketContent.HYDRA_ROCKET_POD_BLOCK_ENTITY.get(), pos, state);
      ensureCompatTags();
   }

   /**
    * Each round type resolves its item lazily through a supplier, so registry entries are read
    * only when asked for; NONE has no item.
    */
   public enum AmmoType {
      NONE(() -> null, "Empty"),
      HYDRA(() -> HydraRocketContent.HYDRA_ROCKET.get(), "Mosquito Rocket"),
      WHITE_PHOSPHORUS(() -> HydraRocketContent.HYDRA_WP_ROCKET.get(), "Mosquito WP Rocket");

      private final Supplier<Item> itemSupplier;
      private final String displayName;

      AmmoType(Supplier<Item> itemSupplier, String displayName) {
         this.itemSupplier = itemSupplier;
         this.displayName = displayName;
      }

      public Item getItem() {
         return this.itemSupplier.get();
      }

      public String getDisplayName() {
         return this.displayName;
      }

      public boolean matches(ItemStack stack) {
         Item item = this.getItem();
         // NONE never matches, because its item is null.
         return item != null && stack.m_150930_(item);
      }

      /**
       * Rocket is checked before the WP rocket; any other stack, including an empty one, maps to
       * NONE.
       */
      public static AmmoType fromStack(ItemStack stack) {
         if (stack.m_150930_(HydraRocketContent.HYDRA_ROCKET.get())) {
            return HYDRA;
         }
         if (stack.m_150930_(HydraRocketContent.HYDRA_WP_ROCKET.get())) {
            return WHITE_PHOSPHORUS;
         }
         return NONE;
      }

      /**
       * Case-insensitive lookup by constant name, as written by the save method; unknown or empty
       * names fall back to NONE.
       */
      public static AmmoType fromName(String name) {
         for (AmmoType value : values()) {
            if (value.name().equalsIgnoreCase(name)) {
               return value;
            }
         }
         return NONE;
      }
   }

   /**
    * The ordinal is what gets saved, so reordering these constants changes what saved pods reload
    * as.
    */
   public enum FireMode {
      SINGLE(1, "Single"),
      BURST_2(2, "2-Rocket Burst"),
      BURST_3(3, "3-Rocket Burst");

      private final int shotsPerTrigger;
      private final String displayName;

      FireMode(int shotsPerTrigger, String displayName) {
         this.shotsPerTrigger = shotsPerTrigger;
         this.displayName = displayName;
      }

      public int getShotsPerTrigger() {
         return this.shotsPerTrigger;
      }

      public String getDisplayName() {
         return this.displayName;
      }

      /**
       * Cycles SINGLE, BURST_2, BURST_3 and back to SINGLE.
       */
      public FireMode next() {
         return switch (this) {
            case SINGLE -> BURST_2;
            case BURST_2 -> BURST_3;
            case BURST_3 -> SINGLE;
         };
      }

      public static FireMode fromOrdinal(int ordinal) {
         FireMode[] values = values();
         // Out-of-range ordinals from a corrupt or older tag fall back to SINGLE instead of
         // throwing.
         return ordinal >= 0 && ordinal < values.length ? values[ordinal] : SINGLE;
      }
   }

   public enum FireResult {
      FIRED,
      NO_AMMO,
      MISSING_CHAMBERS,
      INVALID_STATE
   }

   public int getAmmoCount() {
      return this.ammoCount;
   }

   public AmmoType getAmmoType() {
      return this.ammoType;
   }

   public FireMode getFireMode() {
      return this.fireMode;
   }

   public FireMode cycleFireMode() {
      this.fireMode = this.fireMode.next();
      this.sync();
      return this.fireMode;
   }

   public boolean isRedstonePowered() {
      return this.redstonePowered;
   }

   /**
    * Unlike sync this neither refreshes the persistent-data mirror nor sends a block update.
    */
   public void setRedstonePowered(boolean redstonePowered) {
      this.redstonePowered = redstonePowered;
      this.m_6596_();
   }

   public boolean isControlTriggerPowered() {
      return this.controlTriggerPowered;
   }

   public void setControlTriggerPowered(boolean controlTriggerPowered) {
      this.controlTriggerPowered = controlTriggerPowered;
      this.m_6596_();
   }

   public boolean canLoad(AmmoType type) {
      // Example: with 19 rounds loaded the count check fails; with rockets loaded, offering WP
      // rounds fails the type check below.
      if (type == AmmoType.NONE || this.burstShotsRemaining > 0 || this.ammoCount >= MAX_AMMO) {
         return false;
      }
      return this.ammoType == AmmoType.NONE || this.ammoType == type;
   }

   /**
    * Only the type is compared; count and burst state are ignored here.
    */
   public boolean canSwitchTo(AmmoType type) {
      return this.ammoType == AmmoType.NONE || this.ammoType == type;
   }

   public boolean hasAmmo() {
      return this.ammoCount > 0 && this.ammoType != AmmoType.NONE;
   }

   public boolean loadOne(AmmoType type) {
      if (!this.canLoad(type)) {
         return false;
      }

      // The first round into an empty pod decides the type for the whole magazine.
      if (this.ammoType == AmmoType.NONE) {
         this.ammoType = type;
      }

      ++this.ammoCount;
      this.sync();
      return true;
   }

   public ItemStack unloadOne() {
      if (!this.hasAmmo() || this.burstShotsRemaining > 0) {
         return ItemStack.f_41583_;
      }

      // The type is captured before the count may drop to zero and reset it, so the returned item
      // matches the round removed.
      AmmoType current = this.ammoType;
      --this.ammoCount;

      if (this.ammoCount <= 0) {
         this.ammoCount = 0;
         this.ammoType = AmmoType.NONE;
      }

      this.sync();
      return current.getItem() == null ? ItemStack.f_41583_ : new ItemStack(current.getItem());
   }

   public FireResult beginFiringSequence(ServerLevel level, BlockPos pos, BlockState state) {
      if (this.burstShotsRemaining > 0) {
         return FireResult.INVALID_STATE;
      }

      // The first rocket fires right away; if it fails, nothing is scheduled and its result goes
      // back to the caller.
      FireResult firstShot = this.fireSingleRocket(level, pos, state);
      if (firstShot != FireResult.FIRED) {
         return firstShot;
      }

      // Extra shots are capped by the rounds left after the first shot: BURST_3 with 5 rounds
      // leaves 4, so min(2, 4) = 2 queued; with 2 rounds it leaves 1, so only 1 is queued.
      int extraShots = Math.min(this.fireMode.getShotsPerTrigger() - 1, this.ammoCount);
      this.burstShotsRemaining = extraShots;
      this.burstDelayTicks = extraShots > 0 ? BURST_DELAY_TICKS : 0;
      this.sync();
      return FireResult.FIRED;
   }

   private FireResult fireSingleRocket(ServerLevel level, BlockPos pos, BlockState state) {
      // The checks run in order ammo, block, chamber, so an empty pod reports NO_AMMO even without
      // a chamber.
      if (this.ammoCount <= 0 || this.ammoType == AmmoType.NONE) {
         return FireResult.NO_AMMO;
      }

      if (!(state.m_60734_() instanceof HydraRocketPodBlock)) {
         return FireResult.INVALID_STATE;
      }

      Direction facing = state.m_61143_(HydraRocketPodBlock.FACING);
      if (!this.hasRequiredChambers(level, pos, facing)) {
         return FireResult.MISSING_CHAMBERS;
      }

      CompoundTag tag = this.getPersistentData();
      Vec3 launchDirection = computeStockRocketPodDirection(level, facing, tag);
      // The rocket appears two blocks ahead of the pod's centre; a pod at (10, 64, 5) facing east
      // spawns at (12.5, 64.5, 5.5).
      Vec3 spawnPos = new Vec3(
         pos.m_123341_() + 0.5 + facing.m_122429_() * 2.0,
         pos.m_123342_() + 0.5 + facing.m_122430_() * 2.0,
         pos.m_123343_() + 0.5 + facing.m_122431_() * 2.0
      );

      switch (this.ammoType) {
         case HYDRA -> HydraRocketProjectileEntity.shootFromPod(level, spawnPos, launchDirection);
         case WHITE_PHOSPHORUS -> HydraWhitePhosphorusRocketProjectileEntity.shootFromPod(level, spawnPos, launchDirection);
         // This return comes before the decrement below, so a shot that spawns nothing consumes no
         // round.
         default -> {
            return FireResult.INVALID_STATE;
         }
      }

      --this.ammoCount;
      if (this.ammoCount <= 0) {
         this.ammoCount = 0;
         this.ammoType = AmmoType.NONE;
      }
      this.sync();
      return FireResult.FIRED;
   }

   private boolean hasRequiredChambers(Level level, BlockPos podPos, Direction facing) {
      Direction rear = facing.m_122424_();
      // Exactly one block is checked, the one directly opposite the facing.
      return isValidChamber(level.m_8055_(podPos.m_5484_(rear, 1)), facing);
   }

   private boolean isValidChamber(BlockState state, Direction expectedFacing) {
      if (!state.m_60713_(HydraRocketContent.HYDRA_ROCKET_CHAMBER.get())) {
         return false;
      }
      // A chamber with a FACING property must point the same way as the pod; one without it is
      // accepted in any orientation.
      if (state.m_61138_(HydraRocketChamberBlock.FACING)) {
         return state.m_61143_(HydraRocketChamberBlock.FACING) == expectedFacing;
      }
      return true;
   }

   private static Vec3 computeStockRocketPodDirection(Level level, Direction facing, CompoundTag tag) {
      Vec3 forward = new Vec3(facing.m_122429_(), facing.m_122430_(), facing.m_122431_());
      if (!hasFreshAimData(level, tag)) {
         return forward;
      }

      double pitch = readPersistentDouble(tag, "Pitch");
      double storedX = readPersistentDouble(tag, "X");
      double storedZ = readPersistentDouble(tag, "Z");
      // The stored offsets are added to the facing's x and z. Facing north (0, 0, -1) with X 0.3
      // and Z 0.2 gives (0.3, pitch, -0.8). If either sum is zero, as with X 0 here, both revert
      // to the plain facing components.
      double x = facing.m_122429_() + storedX;
      double z = facing.m_122431_() + storedZ;
      if (x * z == 0.0) {
         x = facing.m_122429_();
         z = facing.m_122431_();
      }

      Vec3 direction = new Vec3(x, pitch, z);
      // Only near-zero vectors fall back to forward, for example a pod facing up or down with zero
      // pitch, where x and z revert to 0.
      if (direction.m_82556_() <= 1.0e-6) {
         return forward;
      }
      return direction.m_82541_();
   }

   private static boolean hasFreshAimData(Level level, CompoundTag tag) {
      if (level == null || tag == null || !tag.m_128425_(TAG_HYDRA_AIM_UPDATED_AT, 4)) {
         return false;
      }
      // Example: stamped at game time 1000, the aim is used at 1000 to 1002 and ignored from 1003;
      // a stamp ahead of the current time gives a negative age and is rejected too.
      long age = level.m_46467_() - tag.m_128454_(TAG_HYDRA_AIM_UPDATED_AT);
      return age >= 0 && age <= HYDRA_AIM_FRESH_TICKS;
   }

   private static double readPersistentDouble(CompoundTag tag, String key) {
      // Missing keys read as 0.0, so absent X and Z leave the facing unchanged.
      return tag != null && tag.m_128441_(key) ? tag.m_128459_(key) : 0.0;
   }

   public static void serverTick(Level level, BlockPos pos, BlockState state, HydraRocketPodBlockEntity pod) {
      // Firing and entity spawning happen only with a ServerLevel; on any other level the tick
      // does nothing.
      if (!(level instanceof ServerLevel serverLevel)) {
         return;
      }

      if (pod.burstShotsRemaining > 0) {
         // A sequence started by the trigger step below has already missed this block for the
         // current tick, so the delay of 2 reaches zero two ticks later: shots at ticks T, T+2,
         // T+4 for BURST_3.
         --pod.burstDelayTicks;
         if (pod.burstDelayTicks <= 0) {
            FireResult result = pod.fireSingleRocket(serverLevel, pos, state);
            if (result == FireResult.FIRED) {
               --pod.burstShotsRemaining;
               pod.burstDelayTicks = pod.burstShotsRemaining > 0 ? BURST_DELAY_TICKS : 0;
               pod.sync();
            } else {
               // Any failed burst shot, such as a chamber removed mid-burst, cancels the rest of
               // the burst; only a missing chamber is reported to players.
               pod.burstShotsRemaining = 0;
               pod.burstDelayTicks = 0;
               pod.sync();
               if (result == FireResult.MISSING_CHAMBERS) {
                  HydraRocketPodBlockEntity.notifyNearbyPlayers(
                     serverLevel,
                     pos,
                     Component.m_237113_("Unable to fire. Need one Mosquito chamber behind the pod").m_130940_(ChatFormatting.RED)
                  );
               }
            }
         }
      }

      boolean controlPowered = pod.readLinkedControlPowered(serverLevel);
      // The flag is set before firing, so a trigger that fails to fire must still be released and
      // pressed again to retry.
      if (controlPowered && !pod.isControlTriggerPowered()) {
         pod.setControlTriggerPowered(true);
         FireResult result = pod.beginFiringSequence(serverLevel, pos, state);
         if (result == FireResult.MISSING_CHAMBERS) {
            HydraRocketPodBlockEntity.notifyNearbyPlayers(
               serverLevel,
               pos,
               Component.m_237113_("Unable to fire. Need one Mosquito chamber behind the pod").m_130940_(ChatFormatting.RED)
            );
         }
      } else if (!controlPowered && pod.isControlTriggerPowered()) {
         pod.setControlTriggerPowered(false);
      }
   }

   private boolean readLinkedControlPowered(ServerLevel level) {
      CompoundTag tag = this.getPersistentData();
      BlockPos controlPos = MineClusterControlSupport.readControlPos(tag);
      if (controlPos == null) {
         return false;
      }
      BlockEntity controlBe = level.m_7702_(controlPos);
      if (controlBe == null) {
         return false;
      }
      double channel = MineClusterControlSupport.readChannel(tag);
      // The linked control's value on this pod's channel counts as pressed above 0.5; no stored
      // position or no block entity there reads as released.
      return MineClusterControlSupport.readControlTrigger(controlBe, channel) > 0.5;
   }

   public static void notifyNearbyPlayers(ServerLevel level, BlockPos pos, Component message) {
      double px = pos.m_123341_() + 0.5;
      double py = pos.m_123342_() + 0.5;
      double pz = pos.m_123343_() + 0.5;
      for (ServerPlayer player : level.m_6907_()) {
         // Compares squared distance to 64 squared (4096), so players within 64 blocks of the
         // pod's centre receive the message.
         if (player.m_20275_(px, py, pz) <= 64.0 * 64.0) {
            player.m_5661_(message, true);
         }
      }
   }

   public void dropAmmo() {
      // Returns without dropping when there is no level, when f_46443_ is set, or when nothing is
      // loaded.
      if (this.f_58857_ == null || this.f_58857_.f_46443_ || this.ammoCount <= 0 || this.ammoType.getItem() == null) {
         return;
      }
      Containers.m_18992_(
         this.f_58857_,
         this.f_58858_.m_123341_() + 0.5,
         this.f_58858_.m_123342_() + 0.5,
         this.f_58858_.m_123343_() + 0.5,
         new ItemStack(this.ammoType.getItem(), this.ammoCount)
      );
      this.ammoCount = 0;
      this.ammoType = AmmoType.NONE;
      // A pending burst is also cleared, so no further shots are attempted from an emptied pod.
      this.burstShotsRemaining = 0;
      this.burstDelayTicks = 0;
      this.sync();
   }

   @Override
   protected void m_183515_(CompoundTag tag) {
      super.m_183515_(tag);
      tag.m_128405_("AmmoCount", this.ammoCount);
      tag.m_128359_("HydraAmmoType", this.ammoType.name());
      tag.m_128379_("RedstonePowered", this.redstonePowered);
      tag.m_128379_("ControlTriggerPowered", this.controlTriggerPowered);
      tag.m_128405_("HydraFireMode", this.fireMode.ordinal());
      tag.m_128405_("HydraBurstShotsRemaining", this.burstShotsRemaining);
      tag.m_128405_("HydraBurstDelayTicks", this.burstDelayTicks);
   }

   @Override
   public void m_142466_(CompoundTag tag) {
      super.m_142466_(tag);
      this.ammoCount = tag.m_128451_("AmmoCount");
      this.ammoType = AmmoType.fromName(tag.m_128461_("HydraAmmoType"));
      // The ammo invariant is enforced again on load, so a zero or negative saved count always
      // clears the type.
      if (this.ammoCount <= 0) {
         this.ammoCount = 0;
         this.ammoType = AmmoType.NONE;
      }
      this.redstonePowered = tag.m_128471_("RedstonePowered");
      this.controlTriggerPowered = tag.m_128471_("ControlTriggerPowered");
      this.fireMode = FireMode.fromOrdinal(tag.m_128451_("HydraFireMode"));
      // Negative burst values from a damaged tag are clamped so serverTick never sees a negative
      // counter.
      this.burstShotsRemaining = Math.max(0, tag.m_128451_("HydraBurstShotsRemaining"));
      this.burstDelayTicks = Math.max(0, tag.m_128451_("HydraBurstDelayTicks"));
      // Reloaded fields are mirrored back into persistent data so readers of those keys see the
      // loaded state.
      this.ensureCompatTags();
   }

   @Override
   public CompoundTag m_5995_() {
      return this.m_187482_();
   }

   @Override
   public Packet<ClientGamePacketListener> m_58483_() {
      return ClientboundBlockEntityDataPacket.m_195640_(this);
   }

   /**
    * Writes the ammo count under both Ammo and AmmoCount as doubles, along with type and mode
    * names and shots per trigger. Channel defaults to 0.0 only when neither Channel nor
    * WeaponChannel exists, so a channel already chosen is kept.
    */
   private void ensureCompatTags() {
      CompoundTag tag = this.getPersistentData();
      tag.m_128347_("Ammo", this.ammoCount);
      tag.m_128347_("AmmoCount", this.ammoCount);
      tag.m_128359_("HydraAmmoType", this.ammoType.name());
      tag.m_128359_("HydraAmmoTypeName", this.ammoType.getDisplayName());
      tag.m_128359_("HydraFireModeName", this.fireMode.name());
      tag.m_128405_("HydraFireModeShots", this.fireMode.getShotsPerTrigger());
      if (!tag.m_128441_("Channel") && !tag.m_128441_("WeaponChannel")) {
         tag.m_128347_("Channel", 0.0);
      }
   }

   private void sync() {
      // The mirror is refreshed first so the persistent data matches the fields when the change is
      // sent out; with no level yet only the tags are updated.
      this.ensureCompatTags();
      this.m_6596_();
      if (this.f_58857_ != null) {
         BlockState state = this.m_58900_();
         this.f_58857_.m_7260_(this.f_58858_, state, state, 3);
      }
   }
}
