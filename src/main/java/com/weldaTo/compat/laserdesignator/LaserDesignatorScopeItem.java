/*
 * Item for the laser designator scope. Its use handler m_7203_ takes one of three paths. When
 * m_6144_ holds, it opens SoflamFrequencyScreen on the f_46443_ side. When the cooldown check
 * m_41519_ matches this item, it fails and the server sends a LaserDesignationStatusS2CPacket with
 * the estimated remaining ticks. Otherwise it starts using the stack with a sound. m_5551_ passes
 * a ServerPlayer to LaserDesignationServerEvents.forceLost. The tooltip reads the stack's
 * frequency through LaserFrequency, the same tag that the frequency screen and
 * SetSoflamFrequencyC2SPacket write.
 */
package com.weldaTo.compat.laserdesignator;

import com.weldaTo.client.render.SoflamItemRenderer;
import com.weldaTo.compat.ModNetworking;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

public class LaserDesignatorScopeItem extends Item {

    public LaserDesignatorScopeItem(Properties properties) {
        super(properties);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 72000;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.SPYGLASS; // vanilla spyglass scope view
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // One SoflamItemRenderer is built per extensions object, and every getCustomRenderer
            // call returns that same instance.
            private final BlockEntityWithoutLevelRenderer renderer = new SoflamItemRenderer();

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return renderer;
            }
        });
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // This check runs before the cooldown check, so the frequency screen opens even while the
        // item is cooling down.
        if (player.m_6144_()) {
            // Only the f_46443_ side opens the screen. DistExecutor keeps the
            // SoflamFrequencyScreen reference from being touched unless the Dist is CLIENT.
            if (level.f_46443_) {
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                        () -> () -> SoflamFrequencyScreen.open(hand));
            }
            // f_46443_ is passed as the flag to m_19092_, so the two sides report different
            // results for the same click.
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        if (player.m_36335_().m_41519_(this)) {
            // The status packet is sent only from the server and only to a ServerPlayer. The
            // remaining count comes from LaserDesignationServerEvents.estimateCooldownTicks, and
            // the other four packet values are fixed.
            if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
                int remaining = LaserDesignationServerEvents.estimateCooldownTicks(serverPlayer);
                ModNetworking.INSTANCE.send(PacketDistributor.PLAYER.with(() -> serverPlayer),
                        new LaserDesignationStatusS2CPacket(
                                5,
                                0,
                                100,
                                remaining,
                                ""
                        )
                );
            }
            return InteractionResultHolder.m_19100_(stack);
        }
        // This is reached only when neither the m_6144_ branch nor the cooldown branch returned.
        // m_6672_ is called with the held hand before the sound plays.
        player.m_6672_(hand);
        player.m_5496_(SoundEvents.f_144231_, 1f, 1f);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        // forceLost runs only on the server and only for a ServerPlayer. The sound after it plays
        // for any entity, on both sides.
        if (!level.f_46443_ && entity instanceof ServerPlayer player) {
            LaserDesignationServerEvents.forceLost(player, true);
        }
        entity.m_5496_(SoundEvents.f_144232_, 1f, 1f);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // Returns the same stack untouched, so nothing is consumed or replaced here.
        return stack;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Uses LaserFrequency.get, so a stack without the tag reads "FM 100 Hz".
        tooltip.add(Component.m_237113_("FM " + LaserFrequency.get(stack) + " Hz").m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237113_("Hold use for TV optics and laser ranging.").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Left-click while aiming to paint or abort the reticle point.").m_130940_(ChatFormatting.DARK_AQUA));
        tooltip.add(Component.m_237113_("Shift-use to configure FM frequency.").m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237113_("Losing paint applies a 16 second cooldown.").m_130940_(ChatFormatting.RED));
    }
}
