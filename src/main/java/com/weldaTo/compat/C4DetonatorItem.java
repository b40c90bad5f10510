/*
 * Makes the detonator item: using it plays a beep, and on the server asks the tracker to detonate
 * the player's charges within range. When nothing went off it reports on the action bar, and it
 * then applies a 10-tick cooldown. Its tooltip shows the active-charge count kept in client-side
 * state.
 */
package com.weldaTo.compat;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class C4DetonatorItem extends Item {
    public C4DetonatorItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        playBeep(level, player);
        // Detonation and messages run only on the server; the beep, the stat and the cooldown
        // happen on both sides.
        if (!level.f_46443_ && level instanceof ServerLevel serverLevel) {
            C4Tracker.DetonationResult result = C4Tracker.detonateWithinRange((ServerPlayer) player);
            // The out-of-range text appears only if nothing went off while charges existed and
            // some were too far; every other case with nothing detonated, including active charges
            // with none out of range, shows the not-placed message.
            if (result.detonated() <= 0 && result.activeBefore() > 0 && result.outOfRange() > 0) {
                player.m_5661_(Component.m_237113_("Out of detonation range!")
                        .m_130940_(ChatFormatting.RED), true);
            } else if (result.detonated() <= 0) {
                player.m_5661_(Component.m_237113_("You have not placed any C4.")
                        .m_130940_(ChatFormatting.RED), true);
            }
        }
        player.m_36246_(Stats.f_12982_.m_12902_(this));
        player.m_36335_().m_41524_(this, 10);
        // Returns success on the client and consume on the server.
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        int active = C4ActiveCountState.getActiveCount();
        // The "/4" and the 50-block text are fixed strings; only the count comes from client-side
        // state.
        tooltip.add(Component.m_237113_(active + "/4 C4 active")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Must be within 50 blocks to detonate, charges destroyed upon death")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }

    private static void playBeep(Level level, Player player) {
        // The beep is looked up under another mod's namespace and is skipped without error when
        // that sound is not registered.
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("crusty_chunks", "beep"));
        if (sound != null) {
            level.m_5594_(null, player.m_20183_(), sound, SoundSource.PLAYERS, 0.9F, 1.0F);
        }
    }
}
