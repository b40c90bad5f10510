/*
 * Implements a main-hand shotgun item whose round count, loaded ammo type and action state live in
 * its stack NBT, with the server making every state change and the client only replaying
 * animations. Use, swing and the static reload/unload entry point each check a tick-based busy
 * lock, then record a deadline and a pending action name, bump an animation sequence number, prime
 * the one-shot animation keys and send that animation to the player. The inventory tick finishes
 * the pending action once the deadline passes, clears the lock and resyncs the held stack. On the
 * client, two GeckoLib controllers read the same tag: one starts a one-shot when it sees a new
 * sequence number and holds it until the end tick, and the other loops idle only when no one-shot
 * is playing or requested.
 */
package com.weldaTo.compat.ks23;

import com.weldaTo.ModItems;
import com.weldaTo.client.ks23.Ks23AnimatedItemRenderer;
import com.weldaTo.compat.ModNetworking;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.function.Consumer;

import net.mcreator.crustychunks.procedures.GunCooldownOverrideProcedure;
import net.mcreator.crustychunks.procedures.RiflehandtickProcedure;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class Ks23AnimatedItem extends Item implements GeoItem {

    // Stored in ItemStack NBT.
    public static final String NBT_AMMO = "Ammo";
    /**
     * Holds one of the two-letter codes below, or "NULL" once the last round is fired or unloaded;
     * readers treat empty and "NULL" alike as no type.
     */
    public static final String NBT_TYPE = "Type";

    // Ammo type codes
    public static final String TYPE_BUCKSHOT = "BU";
    public static final String TYPE_FLECHETTE = "FC";
    public static final String TYPE_ZVEZDA = "ZD";
    public static final String TYPE_BARRACUDA = "BA";

    // Server-issued end tick for one-shot animations.
    // Client enforces "finish before idle", but also forces a stop once this tick is reached so it can't get stuck.
    public static final String NBT_CLIENT_ANIM_END = "ks23ClientAnimEnd";

    // Magazine size.
    public static final int CAPACITY = 4;
    public static final int MAX_AMMO = 4;

    // ---- GeckoLib / one-shot animation syncing ----
    public static final String NBT_GECKO_ANIM = "ks23GeckoAnim";

    // Client-side continuous state: which one-shot animation (if any) is currently playing.
    public static final String NBT_GECKO_PLAYING = "ks23GeckoPlaying";
    /**
     * Counter raised by one for each server-started action. The client compares it with its own
     * "ks23AnimSeqSeen" copy, so the same name can replay back to back: two shots arrive as "fire"
     * with seq 7, then "fire" with seq 8.
     */
    public static final String NBT_ANIM_SEQ = "ks23AnimSeq";

    // Server-side locking
    public static final String NBT_BUSY_UNTIL = "ks23BusyUntil";
    /**
     * BUSY_UNTIL is an absolute game-time tick; PENDING names the action ("fire", "rack", "reload"
     * or "unload") that the inventory tick completes once that tick is reached.
     */
    public static final String NBT_PENDING = "ks23Pending";

    // Set when a shell is expended by firing (used by racking to eject the spent shell casing).
    public static final String NBT_HAS_SPENT_SHELL = "ks23HasSpentShell";

    // Client-side aiming state
    public static final String NBT_AIMING = "KS23Aiming";

    // Renderer scale constant.
    public static final float KS23_FP_SCALE_MULT = 20f;

    /**
     * One cache per item instance, handed to GeckoLib through getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation SIGHT = RawAnimation.begin().thenLoop("sight");
    /**
     * Uses thenPlay rather than thenLoop, so the named animation runs once and then holds instead
     * of repeating.
     */
    private static RawAnimation once(String name) {
        return RawAnimation.begin().thenPlay(name);
    }

    // Recoil shake (degrees) applied when firing.
    public static final float RECOIL_PITCH_DEG = 10f;
    public static final float RECOIL_YAW_DEG = 16f;

    // Durations are in server ticks.
    private static final int TICKS_RACK = 20;
    private static final int TICKS_RELOAD = 15;
    /**
     * Each duration is used both as the lock length and, through primeServerOneShot, as the
     * animation end tick, so an action and its animation last the same number of ticks.
     */
    private static final int TICKS_FIRE = 5;

    public Ks23AnimatedItem() {
        // A stack size of 1 keeps each gun's ammo, type and lock state in its own tag.
        super(new Item.Properties()
                .m_41487_(1) // MAX_STACK_SIZE = 1
                .m_41497_(Rarity.COMMON));
    }

    // Prevent the re-equip animation when simply moving items around in inventory.
    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Returning false in every case also covers stacks whose tag changed, which happens on
        // each shot, rack, reload and completed action here.
        return false;
    }

    // ----- BlockEntityWithoutLevelRenderer -----
    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        super.initializeClient(consumer);
        // The anonymous extension creates one renderer and reuses it for every draw of this item.
        consumer.accept(new IClientItemExtensions() {
            private final BlockEntityWithoutLevelRenderer renderer = new Ks23AnimatedItemRenderer();
            private final HumanoidModel.ArmPose KS23_POSE = HumanoidModel.ArmPose.BOW_AND_ARROW;
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return renderer;
            }

            // Two-handed arm posing for the KS-23.
            @Override
            public HumanoidModel.ArmPose getArmPose(LivingEntity entityLiving, InteractionHand hand, ItemStack itemStack) {
                // Uses == rather than an item comparison, so only the exact stack in the main hand
                // gets the two-handed pose; any other hand gets EMPTY.
                if (hand == InteractionHand.MAIN_HAND && entityLiving.m_21205_() == itemStack) {
                    return KS23_POSE;
                }
                return HumanoidModel.ArmPose.EMPTY;
            }

            @Override
            public boolean applyForgeHandTransform(PoseStack poseStack, LocalPlayer player, HumanoidArm arm, ItemStack itemInHand, float partialTick, float equipProcess, float swingProcess) {
                // Shift the first-person model toward the held position, mirrored for the left arm.
                int dir = (arm == HumanoidArm.RIGHT) ? 1 : -1;
                // Right arm gives (0.56, -0.52, -0.72) and left arm gives (-0.56, -0.52, -0.72),
                // so the model sits on the matching side.
                poseStack.m_252880_(dir * 0.56f, -0.52f, -0.72f);

                // Held in the main hand: keep the model at unit scale.
                if (player.m_21205_() == itemInHand) {
                    poseStack.m_85841_(1.0f, 1.0f, 1.0f);
                }

                // Returning true tells Forge the transform was handled here, so the default
                // held-item transform is not applied on top.
                return true;
            }

        });
    }

    // ----- GeckoLib -----
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One-shot animations driven by NBT_GECKO_ANIM.
        // This controller ignores/overrides idle only while an animation is actively playing.
        controllers.add(new AnimationController<>(this, "procedureController", 0, state -> {
            // No stack is available in some render contexts; stopping then avoids touching a tag
            // that does not exist.
            ItemStack stack = state.getData(DataTickets.ITEMSTACK);
            if (stack == null) return PlayState.STOP;

            CompoundTag tag = stack.m_41784_();
            String requestedAnim = tag.m_128461_(NBT_GECKO_ANIM);
            String playing = tag.m_128461_(NBT_GECKO_PLAYING);
            // A missing long reads as 0, so a fresh stack has seq 0 and seen 0 and triggers
            // nothing.
            long animSeq = tag.m_128454_(NBT_ANIM_SEQ);
            long animSeqSeen = tag.m_128454_("ks23AnimSeqSeen");
            long clientEnd = tag.m_128454_(NBT_CLIENT_ANIM_END);

            AnimationController<Ks23AnimatedItem> ctrl = state.getController();

            // If the server requested a new animation, trigger it once right away.
            // Keyed off the sequence number rather than NBT_GECKO_ANIM.
            if (animSeq != animSeqSeen && requestedAnim != null && !requestedAnim.isEmpty() && !"empty".equals(requestedAnim)) {
                tag.m_128356_("ks23AnimSeqSeen", animSeq);

                // Consider the animation "playing" immediately; the end tick decides when it stops.
                tag.m_128359_(NBT_GECKO_PLAYING, requestedAnim);
                // Clearing the request is needed because the idle controller yields while any
                // request is pending, not only while one is playing.
                tag.m_128359_(NBT_GECKO_ANIM, "empty");

                ctrl.forceAnimationReset();
                ctrl.setAnimation(once(requestedAnim));
                return PlayState.CONTINUE;
            }

            // While a one-shot is playing, keep the controller running until its end tick.
            if (playing != null && !playing.isEmpty() && !"empty".equals(playing)) {
                // The client's level time is compared with the end tick the server wrote from its
                // own game time.
                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91073_ != null) {
                    long now = mc.f_91073_.m_46467_();

                    // Respect the server tick deadline when available.
                    if (clientEnd > 0L && now < clientEnd) {
                        return PlayState.CONTINUE;
                    }
                }

                // After the timer expires, stop so idle can resume.
                tag.m_128359_(NBT_GECKO_PLAYING, "empty");
                return PlayState.STOP;
            }

            // Nothing requested and nothing playing: this controller stays idle.
            return PlayState.STOP;
        }));

        // Idle controller: only runs when no one-shot is currently playing.
        controllers.add(new AnimationController<Ks23AnimatedItem>(this, "idleController", 0, state -> {
            ItemStack stack = state.getData(DataTickets.ITEMSTACK);

            if (stack != null) {
                CompoundTag tag2 = stack.m_41784_();
                String playing = tag2.m_128461_(NBT_GECKO_PLAYING);
                String requestedAnim = tag2.m_128461_(NBT_GECKO_ANIM);

                // Yield to the one-shot controller while any animation is active or pending.
                if ((playing != null && !playing.isEmpty() && !"empty".equals(playing))
                        || (requestedAnim != null && !requestedAnim.isEmpty() && !"empty".equals(requestedAnim))) {
                    return PlayState.STOP;
                }
            }

            boolean aiming = false;
            if (stack != null && stack.m_41782_()) {
                aiming = stack.m_41783_().m_128471_(NBT_AIMING);
            }

            state.getController().setAnimation(IDLE);
            return PlayState.CONTINUE;
        }));

    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    // ----- Server-side lock + action-state machine -----
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player entity, InteractionHand hand) {
        // KS-23 is main-hand only (offhand is reserved for ammo).
        if (hand != InteractionHand.MAIN_HAND) {
            // Off-hand use is left to the off-hand item: the stack comes back unchanged and
            // nothing else runs.
            return InteractionResultHolder.m_19098_(entity.m_21120_(hand));
        }

        ItemStack itemstack = entity.m_21120_(hand);
        CompoundTag tag = itemstack.m_41784_();
        int ammo;
        String type;

        if (level.f_46443_) {
            // Client: never attempt to fire/consume ammo here (that would desync because the server
            // mutates ammo in ItemStack NBT).
            return InteractionResultHolder.m_19090_(itemstack);
        }

        // The lock, networking and sync calls below need a server player on a server level;
        // anything else gets the stack back untouched.
        if (!(entity instanceof ServerPlayer sp) || !(level instanceof ServerLevel sl)) {
            return InteractionResultHolder.m_19098_(itemstack);
        }

        long now = sl.m_46467_();

        // Server-authoritative lock.
        if (isBusy(tag, now)) {
            return InteractionResultHolder.m_19090_(itemstack);
        }

        // Ammo is stored as a double and floored to an int, so 3.0 reads as 3.
        ammo = (int) Math.floor(tag.m_128459_(NBT_AMMO));
        type = tag.m_128461_(NBT_TYPE);

        // Rack needed => pressing RMB only dry fires; racking happens on swing.
        boolean action = tag.m_128471_("action");
        if (action) {
            tag.m_128379_("action", true);
            playDryFire(sl, sp);
            syncHeldItem(sp);
            return InteractionResultHolder.m_19090_(itemstack);
        }

        // Empty mag => dry fire + enter rack-needed state.
        if (ammo <= 0) {
            tag.m_128379_("action", true);
            playDryFire(sl, sp);
            sendAmmoActionbar(sp, tag);
            syncHeldItem(sp);
            return InteractionResultHolder.m_19090_(itemstack);
        }

        String gunType = type;

        // Shoot.
        ammo--;
        tag.m_128347_(NBT_AMMO, Math.max(0, ammo));
        tag.m_128379_(NBT_HAS_SPENT_SHELL, true);
        tag.m_128379_("action", true);

        // The 5-tick fire lock ends with a pending "fire" whose completion only refreshes the
        // action bar.
        startBusy(tag, now, TICKS_FIRE, "fire");

        // nextAnimSeq stores the raised number and primeServerOneShot writes the same value again,
        // so the tag and the packet carry one sequence number.
        long seq = nextAnimSeq(tag);
        primeServerOneShot(tag, "fire", seq, now, TICKS_FIRE);
        ModNetworking.sendKs23Anim(sp, "fire", seq);

        // Screen shake on the firing player.
        float pitchDelta = RECOIL_PITCH_DEG;
        // Pitch kick is a fixed 10 degrees; yaw takes a random sign and a magnitude of 16 times a
        // factor from 0.8 up to 1.2, giving 12.8 to 19.2 degrees left or right.
        float yawSign = (sl.f_46441_.m_188499_() ? 1f : -1f);
        float yawDelta = yawSign * (RECOIL_YAW_DEG * (0.8f + sl.f_46441_.m_188501_() * 0.4f));
        ModNetworking.sendKs23Recoil(sp, pitchDelta, yawDelta);

        // The stored type picks the projectile behaviour; an empty, "NULL" or unknown code fires
        // as buckshot.
        if (TYPE_BUCKSHOT.equals(gunType)) {
            Ks23AmmoBehavior.fireBuckshot(sl, sp);
        } else if (TYPE_FLECHETTE.equals(gunType)) {
            Ks23AmmoBehavior.fireFlechette(sl, sp);
        } else if (TYPE_ZVEZDA.equals(gunType)) {
            Ks23AmmoBehavior.fireZvezda(sl, sp);
        } else if (TYPE_BARRACUDA.equals(gunType)) {
            Ks23AmmoBehavior.fireBarracuda(sl, sp);
        } else {
            Ks23AmmoBehavior.fireBuckshot(sl, sp);
        }

        // After the last round the type resets to "NULL", so the next reload can load any ammo
        // type.
        if (ammo <= 0) {
            tag.m_128359_(NBT_TYPE, "NULL");
        }

        sendAmmoActionbar(sp, tag);
        // The server changed the tag, so the stack is resynced for the client to see the new ammo
        // and animation keys.
        syncHeldItem(sp);
        return InteractionResultHolder.m_19090_(itemstack);
    }

    @Override
    public boolean onEntitySwing(ItemStack itemstack, LivingEntity entity) {
        // Racking is decided only on the server; on the client the swing goes ahead as normal.
        if (entity.m_9236_().f_46443_) {
            return false;
        }

        if (entity instanceof ServerPlayer sp && sp.m_9236_() instanceof ServerLevel sl) {
            CompoundTag tag = itemstack.m_41784_();
            long now = sl.m_46467_();

            // Returning true cancels the swing, so swings made during an action neither rack nor
            // act as an ordinary swing.
            if (isBusy(tag, now)) {
                return true;
            }

            boolean racking = tag.m_128471_("action");
            // No rack needed: the swing proceeds as normal.
            if (!racking) {
                return false;
            }

            // Off-hand must be empty to trigger the rack state change.
            if (!sp.m_21206_().m_41619_()) {
                return false;
            }

            // The rack takes 20 ticks; "action" stays true until the inventory tick completes the
            // rack, and the lock blocks firing until then.
            startBusy(tag, now, TICKS_RACK, "rack");

            long seq = nextAnimSeq(tag);
            primeServerOneShot(tag, "rack", seq, now, TICKS_RACK);
            ModNetworking.sendKs23Anim(sp, "rack", seq);

            syncHeldItem(sp);
            return true;
        }

        return false;
    }

    @Override
    public void m_6883_(ItemStack itemstack, Level level, Entity entity, int slot, boolean isSelected) {
        super.m_6883_(itemstack, level, entity, slot, isSelected);
        if (!level.f_46443_ && level instanceof ServerLevel sl) {
            // Gives the stack a GeckoLib id from the server level so its animations can be tied to
            // this stack.
            GeoItem.getOrAssignId(itemstack, sl);
        }

        // Server tick: completes pending actions after the lock expires.
        if (entity instanceof ServerPlayer sp && level instanceof ServerLevel sl) {
            long now = sl.m_46467_();
            CompoundTag tag = itemstack.m_41784_();

            // Pending actions only complete while the gun is selected. If the player switches
            // away, the pending name and deadline remain, so isBusy keeps the gun locked until it
            // is selected again.
            if (isSelected && tag.m_128441_(NBT_PENDING)) {
                String pending = tag.m_128461_(NBT_PENDING);
                long busyUntil = tag.m_128454_(NBT_BUSY_UNTIL);
                // A reload started at tick 200 with 15 ticks completes on the first selected tick
                // at or after 215.
                if (pending != null && !pending.isEmpty() && now >= busyUntil) {
                    if ("reload".equals(pending)) {
                        completeReload(sp, itemstack);
                        sendAmmoActionbar(sp, tag);
                    } else if ("unload".equals(pending)) {
                        completeUnload(sp, itemstack);
                        sendAmmoActionbar(sp, tag);
                    } else if ("rack".equals(pending)) {
                        // Completing a rack clears the rack requirement, so the next use can fire
                        // if rounds remain.
                        tag.m_128379_("action", false);

                        // If we have a pending spent shell, eject the shell casing once.
                        if (tag.m_128471_(NBT_HAS_SPENT_SHELL)) {
                            tag.m_128379_(NBT_HAS_SPENT_SHELL, false);
                            if (sp.m_9236_() instanceof ServerLevel slCasing) {
                                ItemStack casing = new ItemStack(ModItems.FOUR_GAUGE_EMPTY.get());
                                ItemEntity ie = new ItemEntity(slCasing, sp.m_20185_(), sp.m_20186_() + 0.5D, sp.m_20189_(), casing);
                                // A 10-tick pickup delay stops the player picking the casing
                                // straight back up.
                                ie.m_32010_(10);
                                slCasing.m_7967_(ie);
                            }
                        }
                    } else if ("fire".equals(pending)) {
                        sendAmmoActionbar(sp, tag);
                    }
                    // Setting the deadline to 0 ends the lock, because isBusy only reports busy
                    // while the deadline is above 0.
                    tag.m_128359_(NBT_PENDING, "");
                    tag.m_128356_(NBT_BUSY_UNTIL, 0L);
                    // The synced copy replaces the client tag: clear the finished request so the client
                    // does not start it again.
                    tag.m_128359_(NBT_GECKO_ANIM, "empty");
                    syncHeldItem(sp);
                }
            }

            // Two-handed hold while selected.
            if (isSelected) {
                // Runs every tick while selected, on the server branch here and in the fallback
                // below.
                RiflehandtickProcedure.execute(entity);
            }

            // Cooldown procedure.
            GunCooldownOverrideProcedure.execute(itemstack);
            return;
        }

        // Client / non-player fallback.
        if (isSelected) {
            RiflehandtickProcedure.execute(entity);
        }
        GunCooldownOverrideProcedure.execute(itemstack);
    }

    /**
     * Busy while game time is before the deadline, and also after it while an action is still
     * pending. E.g. deadline 215: busy at 210, still busy at 220 with "reload" pending, free once
     * the tick handler sets the deadline to 0.
     */
    private static boolean isBusy(CompoundTag tag, long now) {
        if (tag == null) return false;
        long until = tag.m_128454_(NBT_BUSY_UNTIL);
        if (until > 0L && now < until) return true;
        // A pending action stays busy until the tick handler completes it.
        String pending = tag.m_128461_(NBT_PENDING);
        return pending != null && !pending.isEmpty() && until > 0L;
    }

    private static void startBusy(CompoundTag tag, long now, int durationTicks, String pending) {
        // Overwrites any earlier deadline and pending name; callers check isBusy first, so an
        // unfinished action is never replaced.
        tag.m_128356_(NBT_BUSY_UNTIL, now + (long) durationTicks);
        tag.m_128359_(NBT_PENDING, pending);
    }

    // ----- Reload / unload support -----
    public static boolean beginReloadOrUnload(ServerPlayer sp, ItemStack itemstack) {
        if (!(sp.m_9236_() instanceof ServerLevel sl)) return false;

        CompoundTag tag = itemstack.m_41784_();
        long now = sl.m_46467_();
        if (isBusy(tag, now)) {
            return false;
        }

        int ammo = (int) Math.floor(tag.m_128459_(NBT_AMMO));
        String type = tag.m_128461_(NBT_TYPE);

        ItemStack offhand = sp.m_21206_();
        if (offhand.m_41619_()) {
            // Unload: only if we have at least 1 round.
            if (ammo <= 0) return false;
            // Unloading reuses the rack animation and the 20-tick rack duration.
            startBusy(tag, now, TICKS_RACK, "unload");

            long seq = nextAnimSeq(tag);
            primeServerOneShot(tag, "rack", seq, now, TICKS_RACK);
            ModNetworking.sendKs23Anim(sp, "rack", seq);

            syncHeldItem(sp);
            return true;
        }

        // Reload: only if not full.
        if (ammo >= CAPACITY) return false;

        String newType = null;
        if (offhand.m_41720_() == ModItems.FOUR_GAUGE_BUCKSHOT.get()) {
            newType = TYPE_BUCKSHOT;
        } else if (offhand.m_41720_() == ModItems.FOUR_GAUGE_FLECHETTE.get()) {
            newType = TYPE_FLECHETTE;
        } else if (offhand.m_41720_() == ModItems.FOUR_GAUGE_ZVEZDA.get()) {
            newType = TYPE_ZVEZDA;
        } else if (offhand.m_41720_() == ModItems.FOUR_GAUGE_SLUG.get()) {
            newType = TYPE_BARRACUDA;
        } else {
            return false;
        }

        // E.g. 2 buckshot rounds loaded and flechette in the off-hand is refused; with 0 rounds
        // the old type does not matter.
        if (ammo > 0 && type != null && !type.isEmpty() && !"NULL".equals(type) && !type.equals(newType)) {
            // Can't mix types without unloading.
            return false;
        }

        // The loaded type only changes now when the gun is empty; "ks23PendingType" keeps the type
        // the completing tick will add.
        tag.m_128359_(NBT_TYPE, (ammo == 0) ? newType : type);
        tag.m_128359_("ks23PendingType", newType);
        startBusy(tag, now, TICKS_RELOAD, "reload");

        long seq = nextAnimSeq(tag);
        primeServerOneShot(tag, "reload", seq, now, TICKS_RELOAD);
        ModNetworking.sendKs23Anim(sp, "reload", seq);

        syncHeldItem(sp);
        return true;
    }

    /**
     * Adds one round for a finished reload. Capacity and the off-hand are checked again because
     * the player may change them during the 15 ticks; if the off-hand no longer matches and the
     * player lacks the instabuild ability, nothing is added, yet the tick handler still clears the
     * lock.
     */
    private static void completeReload(ServerPlayer sp, ItemStack itemstack) {
        CompoundTag tag = itemstack.m_41784_();
        int ammo = (int) Math.floor(tag.m_128459_(NBT_AMMO));
        if (ammo >= CAPACITY) return;

        String newType = tag.m_128461_("ks23PendingType");
        if (newType == null || newType.isEmpty()) return;

        ItemStack offhand = sp.m_21206_();
        boolean ok =
                (TYPE_BUCKSHOT.equals(newType) && offhand.m_41720_() == ModItems.FOUR_GAUGE_BUCKSHOT.get())
                        || (TYPE_FLECHETTE.equals(newType) && offhand.m_41720_() == ModItems.FOUR_GAUGE_FLECHETTE.get())
                        || (TYPE_ZVEZDA.equals(newType) && offhand.m_41720_() == ModItems.FOUR_GAUGE_ZVEZDA.get())
                        || (TYPE_BARRACUDA.equals(newType) && offhand.m_41720_() == ModItems.FOUR_GAUGE_SLUG.get());

        // Players with the instabuild ability (creative) load the round even without matching ammo
        // in the off-hand.
        if (!ok && !sp.m_150110_().f_35937_) {
            return;
        }

        ammo++;
        tag.m_128347_(NBT_AMMO, Math.max(0, ammo));
        tag.m_128359_(NBT_TYPE, newType);

        if (!sp.m_150110_().f_35937_) {
            // One round is taken from the off-hand stack only when the player lacks the instabuild
            // ability.
            offhand.m_41774_(1);
        }
    }

    /**
     * Removes one round and drops it as an item at the player; a buckshot, empty or unknown type
     * drops a buckshot shell.
     */
    private static void completeUnload(ServerPlayer sp, ItemStack itemstack) {
        CompoundTag tag = itemstack.m_41784_();
        int ammo = (int) Math.floor(tag.m_128459_(NBT_AMMO));
        if (ammo <= 0) return;

        String t = tag.m_128461_(NBT_TYPE);
        ammo--;
        tag.m_128347_(NBT_AMMO, Math.max(0, ammo));

        ItemStack drop;
        if (TYPE_BARRACUDA.equals(t)) {
            drop = new ItemStack(ModItems.FOUR_GAUGE_SLUG.get());
        } else if (TYPE_FLECHETTE.equals(t)) {
            drop = new ItemStack(ModItems.FOUR_GAUGE_FLECHETTE.get());
        } else if (TYPE_ZVEZDA.equals(t)) {
            drop = new ItemStack(ModItems.FOUR_GAUGE_ZVEZDA.get());
        } else {
            drop = new ItemStack(ModItems.FOUR_GAUGE_BUCKSHOT.get());
        }

        if (sp.m_9236_() instanceof ServerLevel sl) {
            ItemEntity ie = new ItemEntity(sl, sp.m_20185_(), sp.m_20186_() + 0.5D, sp.m_20189_(), drop);
            ie.m_32010_(10);
            sl.m_7967_(ie);
        }

        // The last round out resets the type to "NULL", as firing does.
        if (ammo <= 0) {
            tag.m_128359_(NBT_TYPE, "NULL");
        }
    }

    /**
     * Adds two flavour lines, the floored round count against CAPACITY, and the loaded type shown
     * by name in its own colour.
     */
    @Override
    public void m_7373_(ItemStack itemstack, Level world, List<Component> list, TooltipFlag flag) {
        super.m_7373_(itemstack, world, list, flag);
        list.add(Component.m_237113_("4-gauge shotgun").m_130940_(ChatFormatting.GRAY));

        list.add(Component.m_237113_("For stopping large game, and disintegrating normal game").m_130940_(ChatFormatting.DARK_GRAY));

        double ammo = itemstack.m_41784_().m_128459_(NBT_AMMO);
        String type = itemstack.m_41784_().m_128461_(NBT_TYPE);
        list.add(Component.m_237113_("Ammo: " + (int) Math.floor(ammo) + "/" + CAPACITY).m_130940_(ChatFormatting.GRAY));

        // Empty or "NULL" shows as Empty; any unrecognised code is shown as stored.
        if (type == null || type.isEmpty() || "NULL".equals(type)) {
            list.add(Component.m_237113_("Type: Empty").m_130940_(ChatFormatting.DARK_GRAY));
        } else if (TYPE_BUCKSHOT.equals(type)) {
            list.add(Component.m_237113_("Type: Buckshot").m_130940_(ChatFormatting.GOLD));
        } else if (TYPE_FLECHETTE.equals(type)) {
            list.add(Component.m_237113_("Type: Flechette").m_130940_(ChatFormatting.GREEN));
        } else if (TYPE_ZVEZDA.equals(type)) {
            list.add(Component.m_237113_("Type: Zvezda").m_130940_(ChatFormatting.YELLOW));
        } else if (TYPE_BARRACUDA.equals(type)) {
            list.add(Component.m_237113_("Type: Barracuda").m_130940_(ChatFormatting.AQUA));
        } else {
            list.add(Component.m_237113_("Type: " + type).m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    // ----- Server->client animation syncing -----
    private static void primeServerOneShot(CompoundTag tag, String animKey, long seq, long now, int durationTicks) {
        if (tag == null) return;
        tag.m_128356_(NBT_ANIM_SEQ, seq);
        tag.m_128359_(NBT_GECKO_ANIM, animKey == null ? "" : animKey);

        // Reset the playing state; the client picks up the new sequence and marks it playing.
        tag.m_128359_(NBT_GECKO_PLAYING, "empty");

        tag.m_128356_(NBT_CLIENT_ANIM_END, now + Math.max(1, durationTicks));
    }

    /**
     * Maps an animation name to its tick length, with 10 ticks for a null or unrecognised name.
     */
    private static int durationTicksFor(String animKey) {
        if (animKey == null) return 10;
        switch (animKey) {
            case "fire":
                return TICKS_FIRE;
            case "rack":
                return TICKS_RACK;
            case "reload":
                return TICKS_RELOAD;
            default:
                return 10;
        }
    }

    /**
     * A missing counter reads as 0, so the first call on a fresh stack returns 1.
     */
    private static long nextAnimSeq(CompoundTag tag) {
        long seq = tag.m_128454_(NBT_ANIM_SEQ) + 1L;
        tag.m_128356_(NBT_ANIM_SEQ, seq);
        return seq;
    }

    /**
     * Shows e.g. "3/4 Buckshot" in gold; any type not listed, including "NULL", shows as "Empty"
     * in dark gray. The true argument puts it on the action bar rather than in chat.
     */
    private static void sendAmmoActionbar(ServerPlayer sp, CompoundTag tag) {
        if (sp == null || tag == null) return;
        int ammo = (int) Math.floor(tag.m_128459_(NBT_AMMO));
        String type = tag.m_128461_(NBT_TYPE);
        String typeName;
        ChatFormatting color;
        if (TYPE_BUCKSHOT.equals(type)) {
            typeName = "Buckshot";
            color = ChatFormatting.GOLD;
        } else if (TYPE_FLECHETTE.equals(type)) {
            typeName = "Flechette";
            color = ChatFormatting.GREEN;
        } else if (TYPE_ZVEZDA.equals(type)) {
            typeName = "Zvezda";
            color = ChatFormatting.YELLOW;
        } else if (TYPE_BARRACUDA.equals(type)) {
            typeName = "Barracuda";
            color = ChatFormatting.AQUA;
        } else {
            typeName = "Empty";
            color = ChatFormatting.DARK_GRAY;
        }

        sp.m_5661_(Component.m_237113_(ammo + "/" + CAPACITY + " " + typeName).m_130940_(color), true);
    }

    /**
     * The sound is looked up by registry id each time; if it is not registered, the dry fire is
     * silent. A null player argument lets nearby players, the shooter included, hear it.
     */
    private static void playDryFire(ServerLevel sl, ServerPlayer sp) {
        SoundEvent se = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("crusty_chunks", "dryfire"));
        if (se == null || sl == null || sp == null) {
            return;
        }
        sl.m_5594_(null, sp.m_20183_(), se, SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    /**
     * Marks the player's inventory changed and broadcasts the inventory menu, so NBT edits made on
     * the server reach the client's copy of the held stack.
     */
    public static void syncHeldItem(ServerPlayer serverPlayer) {
        if (serverPlayer == null) return;
        serverPlayer.m_150109_().m_6596_();
        serverPlayer.f_36095_.m_38946_();
    }
}
