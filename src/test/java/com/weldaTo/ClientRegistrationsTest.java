/*
 * Starts the client once and checks its registrations for this mod. Entity types and menu types in
 * the wariumtactics namespace are counted as they are checked, and each skin's player renderer is
 * checked to hold exactly one CigRenderLayer.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldaTo.client.CigRenderLayer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.standin.StandInLauncher;
import org.junit.jupiter.api.Test;

/** After the start the client can draw every entity of the mod and open a screen for every menu, each bound once. */
class ClientRegistrationsTest {
    @Test
    void everyEntityTypeHasARendererAndEveryMenuAScreen() {
        // Both tests call startOnce, so either one works when run alone.
        StandInLauncher.startOnce();
        int types = 0, menus = 0;
        for (ResourceLocation id : ForgeRegistries.ENTITY_TYPES.getKeys()) {
            // Only ids in the mod's own namespace are checked and counted; ids from other
            // namespaces are skipped.
            if (!id.m_135827_().equals("wariumtactics")) continue;
            types++;
            assertTrue(StandInLauncher.renderers().containsKey(ForgeRegistries.ENTITY_TYPES.getValue(id)), "no renderer for " + id);
        }
        for (ResourceLocation id : ForgeRegistries.MENU_TYPES.getKeys()) {
            if (!id.m_135827_().equals("wariumtactics")) continue;
            menus++;
            assertTrue(MenuScreens.standInHas(ForgeRegistries.MENU_TYPES.getValue(id)), "no screen for " + id);
        }
        // The lower bounds stop a vacuous pass: if no ids matched the namespace, the loops would
        // check nothing.
        assertTrue(types >= 26 && menus >= 5, types + " entity types, " + menus + " menus");
    }

    @Test
    void eachPlayerSkinGetsOneCigaretteLayer() {
        StandInLauncher.startOnce();
        // The Object cast lets the instanceof test compile whatever type standInLayers declares;
        // skin labels any failing entry.
        Minecraft.m_91087_().m_91290_().standInSkins().forEach((skin, renderer) ->
                assertEquals(1, renderer.standInLayers().stream().filter(l -> (Object) l instanceof CigRenderLayer).count(), skin));
    }
}
