/*
 * An item that can only be put into use while its stack tag has Loaded set to true. Once enough
 * use has built up, it spawns the entity registered under PROJECTILE_ID, aimed along the player's
 * rotation. m_7203_ checks the flag before use begins, and m_5929_ works out elapsed use as
 * m_8105_ minus the remaining count and fires once CHARGE_TIME is reached. The tooltip reads the
 * same flag to show Loaded or Empty. No code in this class ever sets Loaded.
 */
package com.weldaTo;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

public class IglaItem extends Item {

    /**
     * Tag key shared by m_7203_ and the tooltip; a stack whose tag lacks it is treated as not
     * loaded.
     */
    public static final String NBT_LOADED = "Loaded";
    public static final ResourceLocation ROCKET_ID = new ResourceLocation("crusty_chunks", "seeker_spear_rocket");
    public static final ResourceLocation PROJECTILE_ID = new ResourceLocation("crusty_chunks", "seeker_spear_missile_projectile");
    /**
     * Threshold in the same units as m_8105_ minus the remaining count.
     */
    public static final int CHARGE_TIME = 200;

    public IglaItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        CompoundTag tag = stack.m_41784_();
        // Only a Loaded stack starts use; any other stack is returned through m_19098_ with
        // nothing else done.
        if (tag.m_128471_(NBT_LOADED)) {
            // The sound plays only when f_46443_ is true, while m_6672_ is called either way.
            if (level.f_46443_) {
                level.m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(), ModSounds.SHORTSTOP_SEARCH_N_FIRE.get(), player.m_5720_(), 1.0F, 1.0F, false);
            }
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(stack);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int charge) {
        if (!(entity instanceof Player player)) {
            return;
        }
        // m_8105_ always returns 72000, so a remaining count of 71800 gives 200 and meets
        // CHARGE_TIME, while 71900 gives 100 and does nothing.
        int used = m_8105_(stack) - charge;
        if (used >= CHARGE_TIME) {
            if (!level.f_46443_) {
                // An unregistered PROJECTILE_ID, or an entity that is not a Projectile, means
                // nothing is spawned, no item is removed and m_5810_ is not called on this side.
                EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(PROJECTILE_ID);
                if (type != null) {
                    Entity missile = type.m_20615_(level);
                    if (missile instanceof Projectile projectile) {
                        // The spawn point is at the player's X and Z, 0.1 below m_20188_, and
                        // m_37251_ then takes its direction from the player's m_146909_ and
                        // m_146908_ values.
                        projectile.m_6034_(player.m_20185_(), player.m_20188_() - 0.1, player.m_20189_());
                        projectile.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 2.0F, 1.0F);
                        level.m_7967_(missile);
                        // One item is removed from the stack unless the player's f_35937_ ability
                        // flag is set.
                        if (!player.m_150110_().f_35937_) {
                            stack.m_41774_(1);
                        }
                        player.m_5810_();
                    }
                }
            } else {
                // This branch calls m_5810_ at the threshold without creating any entity.
                player.m_5810_();
            }
        }
    }

    /**
     * Empty override, so this callback has no effect for this item.
     */
    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 72000;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The null check covers a stack with no tag, which is shown as Empty.
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128471_(NBT_LOADED)) {
            tooltip.add(Component.m_237113_("Loaded").m_130940_(ChatFormatting.GREEN));
        } else {
            tooltip.add(Component.m_237113_("Empty").m_130940_(ChatFormatting.RED));
        }
    }
}
