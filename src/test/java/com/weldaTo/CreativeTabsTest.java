/*
 * Reads the display lists of the mod's three creative tabs and the items added to two vanilla tabs
 * through BuildCreativeModeTabContentsEvent. It checks how the mod's items are split between the
 * tabs and in what order they are listed. paths maps each stack to its item's registry path so
 * orders compare as plain strings.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class CreativeTabsTest {
    private static List<String> paths(List<ItemStack> stacks) {
        return stacks.stream().map(s -> ForgeRegistries.ITEMS.getKey(s.m_41720_()).m_135815_()).toList();
    }

    @Test
    void theThreeTabsSortTheModsItemsByFamilyAndTheVanillaTabsGetTheFlashbang() {
        // Called only for its setup effect; its result is not used.
        Play.level();
        List<String> main = paths(ModCreativeModeTabs.WARIUM_TACTICS_TAB.get().standInDisplayItems(false));
        List<String> decorations = paths(ModCreativeModeTabs.WARIUM_TACTICS_DECORATIONS_TAB.get().standInDisplayItems(false));
        List<String> wip = paths(ModCreativeModeTabs.WARIUM_TACTICS_WIP_TAB.get().standInDisplayItems(false));

        // grenades and flashbangs (rank 5), then gear and smoking (8), then the unmatched (9), each by path
        List<String> ours = List.of("flashbang", "gas_grenade", "incendiary_grenade_shell", "cigarettes", "flashlight",
                "heavy_combat_helmet", "lighter", "air_raid_siren", "igla");
        // Filtering main down to the listed paths keeps main's order, so this checks both that all
        // nine are present and their relative order.
        assertEquals(ours, main.stream().filter(ours::contains).toList());
        // No item in the main tab also appears in the decorations or WIP tab.
        assertTrue(main.stream().noneMatch(p -> decorations.contains(p) || wip.contains(p)));
        // rotorshafts (rank 0), then stabilizers (1), then countermeasure dispensers (2)
        assertEquals("black_encased_rotorshaft", decorations.get(0));
        // Yellow closes each colour run and black opens the next, so the rotorshafts end right
        // before the horizontal stabilizers; the next line checks the same seam between
        // stabilizers and dispensers.
        assertEquals(decorations.indexOf("yellow_encased_rotorshaft") + 1, decorations.indexOf("black_horizontal_stabilizer"));
        assertEquals(decorations.indexOf("yellow_vertical_stabilizer") + 1, decorations.indexOf("black_countermeasure_dispenser"));
        assertTrue(wip.contains("double_autocannon_slab_wing"));
        // The WIP tab must already be in alphabetical path order.
        assertEquals(wip.stream().sorted().toList(), wip);

        // The flashbang goes into vanilla tab f_256797_ and the grenade into f_256968_.
        List<ItemLike> combat = BuildCreativeModeTabContentsEvent.standInContents().get(CreativeModeTabs.f_256797_);
        assertTrue(combat.contains(ModItems.FLASHBANG.get()));
        assertTrue(BuildCreativeModeTabContentsEvent.standInContents().get(CreativeModeTabs.f_256968_).contains(ModItems.GRENADE.get()));
    }
}
