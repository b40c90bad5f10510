/*
 * Lets a player arm a C4 charge through a held use of this item, with the arming state kept in
 * C4ArmingManager. Using it on a block calls startBlock and using it on a living target calls
 * startEntity, but only for server players and only if C4ArmingManager.canAttachTo accepts the
 * target. Each per-tick call asks C4ArmingManager.tick whether to keep going, m_5922_ calls
 * finish, and m_5551_ calls cancel. So tick, finish and cancel act on whatever a start call set up
 * earlier for the same player.
 */
package com.weldaTo.compat;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class C4Item extends Item {
    public C4Item(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Hands back the held stack unchanged and makes no C4ArmingManager call, so using the item
        // without a block or entity target never starts arming.
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        // A block use with no player behind it is passed on untouched, because arming state is
        // keyed by player.
        if (player == null) {
            return InteractionResult.PASS;
        }
        player.m_6672_(context.m_43724_());
        // Only a ServerPlayer starts arming; on a client this method still calls m_6672_ and
        // returns the result below.
        if (player instanceof ServerPlayer serverPlayer) {
            C4ArmingManager.startBlock(serverPlayer, context.m_8083_(), context.m_43719_());
        }
        return InteractionResult.m_19078_(context.m_43725_().f_46443_);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // FAIL is returned before m_6672_ runs, so a target that cannot carry a charge never
        // starts a use.
        if (!C4ArmingManager.canAttachTo(target)) {
            return InteractionResult.FAIL;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            C4ArmingManager.startEntity(serverPlayer, target);
        }
        player.m_6672_(hand);
        return InteractionResult.m_19078_(player.m_9236_().f_46443_);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 80;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
        // A false from tick ends the use early; entities that are not server players are ignored.
        if (entity instanceof ServerPlayer player && !C4ArmingManager.tick(player)) {
            player.m_5810_();
        }
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // The stat is counted only when finish reports success, and the stack is returned as-is
        // either way, so any change to its count must come from finish.
        if (entity instanceof ServerPlayer player && C4ArmingManager.finish(player, stack)) {
            player.m_36246_(Stats.f_12982_.m_12902_(this));
        }
        return stack;
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeCharged) {
        if (entity instanceof ServerPlayer player) {
            C4ArmingManager.cancel(player);
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Every stack shows the same single dark-gray line.
        tooltip.add(Component.m_237113_("Poisonous if consumed. Do not eat").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
