/*
 * A four-round shotgun item. Use, swings and m_6883_ ticks each call a crusty_chunks procedure
 * where f_46443_ is false, and any Throwable from these calls is swallowed. The round count lives
 * in the stack tag under "Ammo". handleReload raises it by consuming one offhand shotgun_shell, or
 * lowers it by dropping a shell when the offhand is empty, and the tooltip shows it. GeckoLib
 * controllers read the public animationprocedure field to play a requested animation once and then
 * return to idle.
 */
package com.weldaTo;

import com.weldaTo.client.render.KS23ItemExtensions;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class KS23AnimatedItem extends Item implements GeoItem {
    /**
     * These are tag keys on the gun stack; Type is written as BU on every buckshot load and is not
     * read anywhere in this class.
     */
    public static final String NBT_AMMO = "Ammo";
    public static final String NBT_TYPE = "Type"; // "BU" warium
    public static final String TYPE_BUCKSHOT = "BU";
    /**
     * handleReload enforces this as the upper bound, and the tooltip shows it as the divisor, as
     * in 2/4.
     */
    public static final int CAPACITY = 4;

    public static final ResourceLocation BUCKSHOT_ITEM_ID = new ResourceLocation("crusty_chunks", "shotgun_shell");
    public static final ResourceLocation RELOAD_SOUND_ID = new ResourceLocation("crusty_chunks", "shotgunreload");

    /**
     * Request slot for procedureController: setting it to an animation name starts that animation
     * on the next controller pass, which resets it to "empty"; prevAnim keeps the name that was
     * last started.
     */
    public String animationprocedure = "empty";
    private String prevAnim = "empty";

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public KS23AnimatedItem(Properties properties) {
        super(properties.m_41487_(1));
    }

    @Override
    public boolean shouldCauseReequipAnimation(net.minecraft.world.item.ItemStack oldStack,
                                               net.minecraft.world.item.ItemStack newStack,
                                               boolean slotChanged) {
        // Returns false for every stack pair, so tag changes such as a new ammo count do not
        // trigger a re-equip animation.
        return false;
    }

    @Override
    public void initializeClient(java.util.function.Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new KS23ItemExtensions());
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // procedureController uses zero transition ticks. On each pass it either starts a new
        // request, keeps the last started animation running until it finishes, or loops idle.
        controllers.add(new software.bernie.geckolib.core.animation.AnimationController<>(this, "procedureController", 0, state -> {
            // Worked example: setting "reload" plays it once. Setting "reload" again right after
            // does not replay it, because prevAnim still equals "reload", so the running reload
            // finishes and the idle loop follows.
            if (!"empty".equals(animationprocedure) && !animationprocedure.equals(prevAnim)) {
                String anim = animationprocedure;
                prevAnim = anim;
                // Clearing the request makes it one-shot, so later passes see "empty" and fall
                // through to the keep-running check.
                animationprocedure = "empty";
                return state.setAndContinue(RawAnimation.begin().thenPlay(anim));
            }
            RawAnimation playing = RawAnimation.begin().thenPlay(prevAnim);
            // Keeps the last animation only while it is still the controller's current one and
            // unfinished. Once it ends, prevAnim stays set but this check fails and idle takes
            // over.
            if (!"empty".equals(prevAnim) && state.isCurrentAnimation(playing) && !state.getController().hasAnimationFinished()) {
                return state.setAndContinue(playing);
            }
            return state.setAndContinue(RawAnimation.begin().thenLoop("idle"));
        }));

        controllers.add(new software.bernie.geckolib.core.animation.AnimationController<>(this, "idleController", 0, state -> state.setAndContinue(RawAnimation.begin().thenLoop("idle"))));
    }

    @Override
    public software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public InteractionResultHolder<net.minecraft.world.item.ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        net.minecraft.world.item.ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_) {
            // The fire procedure gets the player's coordinates and the held stack; a Throwable
            // from it is swallowed, so use still returns normally.
            try { net.mcreator.crustychunks.procedures.ShotgunFireScriptProcedure.execute(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), player, stack); } catch (Throwable e) {}
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override
    public boolean onEntitySwing(net.minecraft.world.item.ItemStack stack, LivingEntity entity) {
        if (!entity.m_9236_().f_46443_) {
            // Runs on every swing where f_46443_ is false, before the base handling supplies the
            // return value.
            try { net.mcreator.crustychunks.procedures.ShotgunActionScriptProcedure.execute(entity.m_9236_(), entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity, stack); } catch (Throwable e) {}
        }
        return super.onEntitySwing(stack, entity);
    }

    @Override
    public void m_6883_(net.minecraft.world.item.ItemStack itemstack, Level world, Entity entity, int slot, boolean selected) {
        super.m_6883_(itemstack, world, entity, slot, selected);
        if (!world.f_46443_) {
            // Calls the hand-tick procedure for the holding entity on every m_6883_ call,
            // regardless of slot or the selected flag.
            try { net.mcreator.crustychunks.procedures.RiflehandtickProcedure.execute(entity); } catch (Throwable e) {}
        }
    }

    @Override
    public void m_7373_(net.minecraft.world.item.ItemStack stack, @Nullable Level level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        super.m_7373_(stack, level, tooltipComponents, isAdvanced);
        int ammo = getAmmo(stack);
        tooltipComponents.add(Component.m_237113_("Ammo: " + ammo + "/" + CAPACITY).m_130940_(ChatFormatting.GRAY));
        tooltipComponents.add(Component.m_237113_("Uses: Warium Buckshot").m_130940_(ChatFormatting.DARK_GRAY));
    }

    /**
     * Performs one reload step for a KS23 in the main hand. With shotgun_shell in the offhand it
     * loads one round and uses one shell; with an empty offhand it unloads one round as a dropped
     * shell; with any other offhand item it does nothing. Example: ammo 3 with 5 shells gives ammo
     * 4 and 4 shells, and the next call returns at capacity.
     */
    public static void handleReload(ServerLevel level, Player player) {
        net.minecraft.world.item.ItemStack gun = player.m_21205_();
        if (!(gun.m_41720_() instanceof KS23AnimatedItem)) return;

        net.minecraft.world.item.ItemStack offhand = player.m_21206_();
        if (!offhand.m_41619_() && offhand.m_41720_() == net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(BUCKSHOT_ITEM_ID)) {
            int ammo = getAmmo(gun);
            // A full gun leaves the offhand shell untouched and plays no sound.
            if (ammo >= CAPACITY) return;
            setAmmo(gun, ammo + 1);
            setType(gun, TYPE_BUCKSHOT);
            offhand.m_41774_(1);
            playReloadSound(level, player);
            return;
        }

        if (offhand.m_41619_()) {
            int ammo = getAmmo(gun);
            if (ammo <= 0) return;
            setAmmo(gun, ammo - 1);
            net.minecraft.world.item.ItemStack shell = new net.minecraft.world.item.ItemStack(net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(BUCKSHOT_ITEM_ID));
            ItemEntity drop = new ItemEntity(level, player.m_20185_(), player.m_20186_() + 0.5D, player.m_20189_(), shell);
            level.m_7967_(drop);
            playReloadSound(level, player);
        }
    }

    /**
     * Plays nothing when RELOAD_SOUND_ID resolves to null or when the accessor is not a Level.
     */
    private static void playReloadSound(LevelAccessor level, Player player) {
        net.minecraft.sounds.SoundEvent snd = net.minecraftforge.registries.ForgeRegistries.SOUND_EVENTS.getValue(RELOAD_SOUND_ID);
        if (snd != null && level instanceof Level lvl) {
            lvl.m_5594_(null, player.m_20183_(), snd, net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 1.0F);
        }
    }

    /**
     * Checks the Ammo entry under tag type 6 first and casts that read to int, then tries type 3.
     * A stack with neither, including a fresh one, reads as 0.
     */
    private static int getAmmo(net.minecraft.world.item.ItemStack stack) {
        net.minecraft.nbt.CompoundTag tag = stack.m_41784_();
        if (tag.m_128425_(NBT_AMMO, 6)) return (int) tag.m_128459_(NBT_AMMO);
        if (tag.m_128425_(NBT_AMMO, 3)) return tag.m_128451_(NBT_AMMO);
        return 0;
    }

    private static void setAmmo(net.minecraft.world.item.ItemStack stack, int ammo) {
        net.minecraft.nbt.CompoundTag tag = stack.m_41784_();
        tag.m_128347_(NBT_AMMO, ammo);
    }

    private static void setType(net.minecraft.world.item.ItemStack stack, String type) {
        net.minecraft.nbt.CompoundTag tag = stack.m_41784_();
        tag.m_128359_(NBT_TYPE, type);
    }
}
