/*
 * Drives Warium's grenade launcher with this mod's shells, reading the result from the launcher's
 * tag. A sneaking use with shells in the off hand loads one, and a plain use fires it. A sneaking
 * use with an empty off hand unloads and drops the shell as an item. The tag is read once and
 * checked after each use, so the test relies on the uses changing that same tag.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class GrenadeLauncherShellTest {
    @Test
    void aLoadedGasShellIsWhatTheLauncherFiresAndAnUnloadedFlashbangShellComesBack() {
        BlockPos at = new BlockPos(7300, 64, 0);
        ItemStack launcher = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("crusty_chunks", "grenade_launcher")));
        ServerPlayer p = Play.holding(launcher, at);
        p.m_21008_(InteractionHand.OFF_HAND, new ItemStack(ModItems.GAS_GRENADE_SHELL.get(), 2));
        p.m_20260_(true); // sneaking use reloads
        p.standInUseItem(InteractionHand.MAIN_HAND);
        CompoundTag tag = launcher.m_41783_();
        // Loaded, with "GS" as the shell type and one of the two shells taken from the off hand.
        assertTrue(tag.m_128471_("Loaded"));
        assertEquals("GS", tag.m_128461_("WT_ShellType"));
        assertEquals(1, p.m_21206_().m_41613_());

        p.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
        p.m_20260_(false);
        p.standInUseItem(InteractionHand.MAIN_HAND);
        // Exactly one gas shell entity must be found within 3 blocks of the launch point.
        List<GasGrenadeShellEntity> fired = Play.level().m_45976_(GasGrenadeShellEntity.class, new AABB(at).m_82400_(3));
        assertEquals(1, fired.size());
        fired.get(0).m_146870_();
        assertFalse(tag.m_128471_("Loaded"));
        p.m_146922_(0.0F); // the launcher's kick turned the player
        p.m_146926_(0.0F);

        p.m_21008_(InteractionHand.OFF_HAND, new ItemStack(ModItems.FLASHBANG_SHELL.get()));
        p.m_20260_(true);
        p.standInUseItem(InteractionHand.MAIN_HAND);
        // The flashbang shell records AmmoType 2.0, a number key, instead of the WT_ShellType
        // string the gas shell set.
        assertEquals(2.0, tag.m_128459_("AmmoType"));
        p.standInUseItem(InteractionHand.MAIN_HAND); // the off hand is empty now: unload
        p.m_20260_(false);
        assertFalse(tag.m_128471_("Loaded"));
        // The unloaded flashbang shell must lie as an item entity within 2 blocks.
        assertTrue(Play.level().m_45976_(ItemEntity.class, new AABB(at).m_82400_(2)).stream()
                .anyMatch(i -> i.m_32055_().m_41720_() == ModItems.FLASHBANG_SHELL.get()));
    }
}
