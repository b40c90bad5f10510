/*
 * Defines a GeckoLib-animated gun item whose animation state and magazine contents live in its
 * stack NBT. Other code starts a one-shot animation by calling nextAnimSeq and then
 * primeClientOneShot or primeServerOneShot, which write a new sequence number, the requested key
 * and an end tick. The client controller in registerControllers plays the one-shot when it sees a
 * new sequence and holds it until the end tick. After that it falls back to an idle or ADS-Hold
 * loop chosen by the aiming flag. The static magazine helpers decide between loading and unloading
 * and move ammo and type between gun and magazine NBT. inventoryTick clears stale animation state
 * and resets aiming when the item is selected again.
 */
package com.weldaTo.compat.asval;

import com.weldaTo.client.asval.AsValAnimatedItemRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.function.Consumer;

import net.mcreator.crustychunks.init.CrustyChunksModItems;
import net.mcreator.crustychunks.procedures.AmmoCount30Procedure;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class AsValAnimatedItem extends Item implements GeoItem {
	public static final float AS_VAL_FP_SCALE_MULT = 20.0F;
	public static final String NBT_AIMING = "AsValAiming";
	public static final String NBT_LOADED = "Loaded";
	public static final String NBT_AMMO = "Ammo";
	public static final String NBT_TYPE = "Type";
	public static final String NBT_ACTION = "action";
	/**
	 * Type written whenever ammo is zero or the raw type is missing, so an empty gun or magazine
	 * always reads as this value.
	 */
	public static final String WARIUM_TYPE_EMPTY = "NULL";
	/**
	 * The only type a magazine with ammo may carry to be accepted by isAcceptedMagazine.
	 */
	public static final String WARIUM_TYPE_STEALTH = "ST";

	/**
	 * Result of determineReloadAction, telling the caller whether to insert the off-hand magazine,
	 * eject the current one or do nothing.
	 */
	public enum ReloadAction {
		NONE,
		LOAD,
		UNLOAD
	}

	/**
	 * World game time at which the current one-shot ends; 0 means no one-shot is pending.
	 */
	public static final String NBT_CLIENT_ANIM_END = "asValClientAnimEnd";
	public static final String NBT_GECKO_ANIM = "asValGeckoAnim";
	public static final String NBT_GECKO_PLAYING = "asValGeckoPlaying";
	public static final String NBT_ANIM_SEQ = "asValAnimSeq";
	/**
	 * Loop the controller last set; clearing it forces the loop to be re-applied once a one-shot
	 * finishes.
	 */
	public static final String NBT_ACTIVE_LOOP = "asValActiveLoop";
	private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
	/**
	 * Plays once and holds its last frame rather than looping.
	 */
	private static final RawAnimation ADS_HOLD = RawAnimation.begin().thenPlayAndHold("ADS-Hold");
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	public AsValAnimatedItem() {
		super(new Item.Properties().m_41487_(1).m_41497_(Rarity.COMMON));
	}

	@Override
	public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
		return false;
	}

	@Override
	public void initializeClient(Consumer<IClientItemExtensions> consumer) {
		super.initializeClient(consumer);
		consumer.accept(new IClientItemExtensions() {
			private final BlockEntityWithoutLevelRenderer renderer = new AsValAnimatedItemRenderer();

			@Override
			public BlockEntityWithoutLevelRenderer getCustomRenderer() {
				return renderer;
			}

			@Override
			public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
				// Compares by reference, so the bow pose applies only when this exact stack is the
				// entity's main-hand item.
				if (!stack.m_41619_() && hand == InteractionHand.MAIN_HAND && entity.m_21205_() == stack)
					return HumanoidModel.ArmPose.BOW_AND_ARROW;
				return HumanoidModel.ArmPose.EMPTY;
			}

			@Override
			public boolean applyForgeHandTransform(PoseStack poseStack, LocalPlayer player, HumanoidArm arm,
					ItemStack stack, float partialTick, float equipProcess, float swingProcess) {
				// Mirrors the horizontal offset for the left arm so the gun sits the same way on
				// either side.
				int dir = arm == HumanoidArm.RIGHT ? 1 : -1;
				poseStack.m_252880_(0.56F * dir, -0.52F, -0.72F);
				if (player.m_21205_() == stack) {
					float scale = 1.0F;
					poseStack.m_85841_(scale, scale, scale);
				}
				// Returning true tells Forge the hand transform is handled here.
				return true;
			}
		});
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// Zero transition ticks, so every setAnimation switch is immediate.
		controllers.add(new AnimationController<>(this, "mainController", 0, state -> {
			ItemStack stack = state.getData(DataTickets.ITEMSTACK);
			if (stack == null) {
				state.getController().setAnimation(IDLE);
				return PlayState.CONTINUE;
			}
			CompoundTag tag = stack.m_41784_();
			String requested = tag.m_128461_(NBT_GECKO_ANIM);
			String playing = tag.m_128461_(NBT_GECKO_PLAYING);
			long seq = tag.m_128454_(NBT_ANIM_SEQ);
			// The seen sequence is kept in the same tag, so each stack remembers which request it
			// has already played.
			long seen = tag.m_128454_("asValAnimSeqSeen");
			long endTick = tag.m_128454_(NBT_CLIENT_ANIM_END);
			AnimationController<?> controller = state.getController();

			// Example: the server primes seq 4 with "reload" while seen is 3; the controller
			// stores seen 4, moves "reload" into playing, clears the request and loop, and starts
			// the one-shot.
			if (seq != seen && hasAnim(requested)) {
				tag.m_128356_("asValAnimSeqSeen", seq);
				tag.m_128359_(NBT_GECKO_PLAYING, requested);
				tag.m_128359_(NBT_GECKO_ANIM, "empty");
				tag.m_128359_(NBT_ACTIVE_LOOP, "");
				controller.forceAnimationReset();
				controller.setAnimation(oneShot(requested));
				return PlayState.CONTINUE;
			}

			// Example: reload primed at tick 100 ends at 149; at tick 148 the controller keeps
			// playing, at 149 playing is cleared and the loop takes over. With no client level the
			// one-shot is cleared at once.
			if (hasAnim(playing)) {
				Minecraft mc = Minecraft.m_91087_();
				if (mc.f_91073_ != null) {
					long now = mc.f_91073_.m_46467_();
					if (endTick > 0L && now < endTick) {
						return PlayState.CONTINUE;
					}
				}
				tag.m_128359_(NBT_GECKO_PLAYING, "empty");
			}

			boolean aiming = tag.m_128471_(NBT_AIMING);
			String desiredLoop = aiming ? "ADS-Hold" : "idle";
			String activeLoop = tag.m_128461_(NBT_ACTIVE_LOOP);

			// The loop is reset only when it changes, so the running loop is not restarted on
			// every frame.
			if (!desiredLoop.equals(activeLoop)) {
				tag.m_128359_(NBT_ACTIVE_LOOP, desiredLoop);
				controller.forceAnimationReset();
				controller.setAnimation(aiming ? ADS_HOLD : IDLE);
			}

			return PlayState.CONTINUE;
		}));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		// Using the item does nothing here; it hands back the held stack unchanged.
		return InteractionResultHolder.m_19098_(player.m_21120_(hand));
	}

	@Override
	public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
		super.m_7373_(stack, level, tooltip, flag);
		// The procedure may return several lines joined by newlines; each non-empty line becomes
		// its own tooltip entry.
		String ammoText = AmmoCount30Procedure.execute(stack);
		if (ammoText == null || ammoText.isEmpty())
			return;
		for (String line : ammoText.split("\n")) {
			if (!line.isEmpty())
				tooltip.add(Component.m_237113_(line));
		}
	}

	/**
	 * Example: a loaded gun with an empty off hand gives UNLOAD, a loaded gun with anything in the
	 * off hand gives NONE, and an unloaded gun with an accepted magazine gives LOAD.
	 */
	public static ReloadAction determineReloadAction(ItemStack gunStack, ItemStack offhandStack) {
		if (gunStack == null || gunStack.m_41619_())
			return ReloadAction.NONE;

		CompoundTag gunTag = gunStack.m_41784_();
		boolean loaded = gunTag.m_128471_(NBT_LOADED);
		if (loaded)
			return offhandStack == null || offhandStack.m_41619_() ? ReloadAction.UNLOAD : ReloadAction.NONE;
		return isAcceptedMagazine(offhandStack) ? ReloadAction.LOAD : ReloadAction.NONE;
	}

	/**
	 * An empty medium magazine is accepted whatever its type; one with ammo only when its type is
	 * "ST".
	 */
	public static boolean isAcceptedMagazine(ItemStack stack) {
		if (!isMediumMagazine(stack))
			return false;
		double ammo = getMagazineAmmo(stack);
		if (ammo <= 0.0D)
			return true;
		return WARIUM_TYPE_STEALTH.equals(getMagazineType(stack));
	}

	public static boolean isMediumMagazine(ItemStack stack) {
		return stack != null && !stack.m_41619_() && stack.m_41720_() == CrustyChunksModItems.MEDIUM_MAGAZINE.get();
	}

	public static double getMagazineAmmo(ItemStack stack) {
		if (stack == null || stack.m_41619_())
			return 0.0D;
		// Negative stored ammo is clamped to 0, so callers never see a negative count.
		return Math.max(0.0D, stack.m_41784_().m_128459_(NBT_AMMO));
	}

	public static String getMagazineType(ItemStack stack) {
		if (stack == null || stack.m_41619_())
			return WARIUM_TYPE_EMPTY;
		return normalizeType(stack.m_41784_().m_128461_(NBT_TYPE), getMagazineAmmo(stack));
	}

	/**
	 * Copies the gun's clamped ammo and normalized type into a new magazine stack; the gun's own
	 * tag is left as it is.
	 */
	public static ItemStack createMagazineFromGun(ItemStack gunStack) {
		ItemStack magazine = new ItemStack(CrustyChunksModItems.MEDIUM_MAGAZINE.get());
		CompoundTag magTag = magazine.m_41784_();
		CompoundTag gunTag = gunStack.m_41784_();
		double ammo = Math.max(0.0D, gunTag.m_128459_(NBT_AMMO));
		String type = normalizeType(gunTag.m_128461_(NBT_TYPE), ammo);
		magTag.m_128347_(NBT_AMMO, ammo);
		magTag.m_128359_(NBT_TYPE, type);
		return magazine;
	}

	/**
	 * Example: loaded true, ammo 0, type "ST" stores type "NULL" and action false; action is true
	 * only for a loaded gun with ammo above zero.
	 */
	public static void setGunMagazineData(ItemStack gunStack, boolean loaded, double ammo, String type) {
		CompoundTag tag = gunStack.m_41784_();
		double clampedAmmo = Math.max(0.0D, ammo);
		tag.m_128379_(NBT_LOADED, loaded);
		tag.m_128347_(NBT_AMMO, clampedAmmo);
		tag.m_128359_(NBT_TYPE, normalizeType(type, clampedAmmo));
		tag.m_128379_(NBT_ACTION, loaded && clampedAmmo > 0.0D);
	}

	public static boolean gunHasMagazine(ItemStack gunStack) {
		return gunStack != null && !gunStack.m_41619_() && gunStack.m_41784_().m_128471_(NBT_LOADED);
	}

	/**
	 * Both the request and the playing key end up values that hasAnim treats as no animation, and
	 * the end tick 0 ends any busy window.
	 */
	public static void clearTransientAnimState(ItemStack stack) {
		if (stack == null || stack.m_41619_())
			return;

		CompoundTag tag = stack.m_41784_();
		tag.m_128359_(NBT_GECKO_ANIM, "");
		tag.m_128359_(NBT_GECKO_PLAYING, "empty");
		tag.m_128359_(NBT_ACTIVE_LOOP, "");
		tag.m_128356_(NBT_CLIENT_ANIM_END, 0L);
	}

	@Override
	public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
		super.m_6883_(stack, level, entity, slot, selected);
		if (stack == null || stack.m_41619_())
			return;

		CompoundTag tag = stack.m_41784_();
		long now = level.m_46467_();
		long animEnd = tag.m_128454_(NBT_CLIENT_ANIM_END);
		// Because clearing sets the end tick to 0, this check fires only once per finished
		// one-shot.
		if (animEnd > 0L && now >= animEnd)
			clearTransientAnimState(stack);

		// Stored previous-tick selection lets the next check catch only the tick on which the item
		// becomes selected.
		boolean wasSelected = tag.m_128471_("AsValWasSelected");
		if (selected && !wasSelected) {
			tag.m_128379_(NBT_AIMING, false);
			clearTransientAnimState(stack);
		}
		tag.m_128379_("AsValWasSelected", selected);
	}

	/**
	 * Zero or negative ammo forces "NULL" whatever the raw type, so a type never outlives its
	 * ammo.
	 */
	private static String normalizeType(String rawType, double ammo) {
		if (ammo <= 0.0D)
			return WARIUM_TYPE_EMPTY;
		if (rawType == null || rawType.isEmpty() || WARIUM_TYPE_EMPTY.equals(rawType))
			return WARIUM_TYPE_EMPTY;
		return rawType;
	}

	public static boolean isBusy(ItemStack stack, long now) {
		return isActionBusy(stack, now);
	}

	/**
	 * Busy only inside the one-shot window and only for ADS, UnADS, reload or unload; for example
	 * "ADS-Fire" primed at tick 200 runs to 242 but does not block at tick 210.
	 */
	public static boolean isActionBusy(ItemStack stack, long now) {
		if (stack == null || stack.m_41619_())
			return false;
		CompoundTag tag = stack.m_41784_();
		long endTick = tag.m_128454_(NBT_CLIENT_ANIM_END);
		if (endTick <= 0L || now >= endTick)
			return false;
		String queued = tag.m_128461_(NBT_GECKO_ANIM);
		String playing = tag.m_128461_(NBT_GECKO_PLAYING);
		return isBlockingAnimation(queued) || isBlockingAnimation(playing);
	}

	/**
	 * Lengths in game ticks used to set the end tick; a null or unknown key gets 10.
	 */
	public static int durationTicksFor(String animKey) {
		if (animKey == null)
			return 10;
		return switch (animKey) {
			case "ADS" -> 15;
			case "UnADS" -> 12;
			case "ADS-Hold" -> 10;
			case "hipfire" -> 15;
			case "ADS-Fire" -> 42;
			case "reload" -> 49;
			case "unload" -> 36;
			default -> 10;
		};
	}

	public static long nextAnimSeq(CompoundTag tag) {
		// A missing sequence reads as 0, so the first call returns 1.
		long seq = tag.m_128454_(NBT_ANIM_SEQ) + 1L;
		tag.m_128356_(NBT_ANIM_SEQ, seq);
		return seq;
	}

	/**
	 * Client entry point taking a stack; the server version takes the tag directly, and both use
	 * the same timing.
	 */
	public static void primeClientOneShot(ItemStack stack, String animKey, long seq, long now) {
		if (stack == null || stack.m_41619_())
			return;
		primeOneShot(stack.m_41784_(), animKey, seq, now, durationTicksFor(animKey));
	}

	public static void primeServerOneShot(CompoundTag tag, String animKey, long seq, long now) {
		primeOneShot(tag, animKey, seq, now, durationTicksFor(animKey));
	}

	/**
	 * Example: "reload" primed at now 1000 gets end tick 1049; playing and loop are reset so the
	 * controller starts fresh when it sees the new sequence.
	 */
	private static void primeOneShot(CompoundTag tag, String animKey, long seq, long now, int durationTicks) {
		tag.m_128356_(NBT_ANIM_SEQ, seq);
		tag.m_128359_(NBT_GECKO_ANIM, animKey == null ? "" : animKey);
		tag.m_128359_(NBT_GECKO_PLAYING, "empty");
		tag.m_128359_(NBT_ACTIVE_LOOP, "");
		tag.m_128356_(NBT_CLIENT_ANIM_END, now + durationTicks);
	}

	private static boolean hasAnim(String key) {
		return key != null && !key.isEmpty() && !"empty".equals(key);
	}

	private static boolean isBlockingAnimation(String key) {
		return "ADS".equals(key) || "UnADS".equals(key) || "reload".equals(key) || "unload".equals(key);
	}

	/**
	 * ADS and UnADS hold their last frame until the next switch; all other keys play once.
	 */
	private static RawAnimation oneShot(String key) {
		if ("ADS".equals(key) || "UnADS".equals(key))
			return RawAnimation.begin().thenPlayAndHold(key);
		return RawAnimation.begin().thenPlay(key);
	}
}
