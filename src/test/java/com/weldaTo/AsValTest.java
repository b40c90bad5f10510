/*
 * Exercises the AS Val's animation and magazine logic. The first test drives a player holding the
 * gun through the aim key, a one-shot fire animation and a hotbar switch, checking the main
 * controller's animation after each step. The second calls the magazine helpers directly on a bare
 * stack, covering which magazines load, when the gun unloads and how an empty magazine is
 * recorded.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldaTo.client.ClientKeyEvents;
import com.weldaTo.compat.asval.AsValAnimatedItem;
import com.weldaTo.compat.asval.AsValAnimatedItem.ReloadAction;
import net.mcreator.crustychunks.init.CrustyChunksModItems;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class AsValTest {
    /**
     * Builds a medium magazine stack with Ammo and Type set in its tag, the two values the tests
     * vary.
     */
    static ItemStack magazine(double ammo, String type) {
        ItemStack m = new ItemStack(CrustyChunksModItems.MEDIUM_MAGAZINE.get());
        m.m_41784_().m_128347_("Ammo", ammo);
        m.m_41784_().m_128359_("Type", type);
        return m;
    }

    @Test
    void theAimKeyHoldsTheSightAndANewSelectionStartsFromIdle() {
        var p = Ks23Test.standWith(new ItemStack(ModItems.AS_VAL.get()), 16600, 16000);
        ItemStack gun = p.m_21205_();
        assertEquals("idle", Ks23Test.playing(Ks23Test.render(gun, "mainController")));
        Ks23Test.press(ClientKeyEvents.AIM_TOGGLE_KEY);
        var c = Ks23Test.render(gun, "mainController");
        assertEquals("ADS-Hold", Ks23Test.playing(c));
        // A one-shot takes over until its end tick, then the sight is held again.
        AsValAnimatedItem.primeClientOneShot(gun, "ADS-Fire", AsValAnimatedItem.nextAnimSeq(gun.m_41783_()), Play.level().m_46467_());
        assertEquals("ADS-Fire", Ks23Test.playing(Ks23Test.render(gun, "mainController")));
        Play.tick(43);
        assertEquals("ADS-Hold", Ks23Test.playing(Ks23Test.render(gun, "mainController")));
        // Switching away and back clears the aim.
        p.m_150109_().f_35977_ = 1;
        Play.tick(1);
        p.m_150109_().f_35977_ = 0;
        Play.tick(1);
        assertFalse(gun.m_41783_().m_128471_(AsValAnimatedItem.NBT_AIMING));
        assertEquals("idle", Ks23Test.playing(Ks23Test.render(gun, "mainController")));
    }

    @Test
    void theMagazineHelpersLoadOnlyStealthOrEmptyMagazinesAndUnloadIntoOne() {
        ItemStack gun = new ItemStack(ModItems.AS_VAL.get());
        // A full magazine's type decides: an AP magazine loads only when empty, while an ST
        // magazine loads even with 20 rounds.
        assertEquals(ReloadAction.LOAD, AsValAnimatedItem.determineReloadAction(gun, magazine(0, "AP")));
        assertEquals(ReloadAction.LOAD, AsValAnimatedItem.determineReloadAction(gun, magazine(20, "ST")));
        assertEquals(ReloadAction.NONE, AsValAnimatedItem.determineReloadAction(gun, magazine(20, "AP")));
        assertEquals(ReloadAction.NONE, AsValAnimatedItem.determineReloadAction(gun, ItemStack.f_41583_));
        AsValAnimatedItem.setGunMagazineData(gun, true, 20, "ST");
        assertTrue(gun.m_41783_().m_128471_("action"));
        // Once setGunMagazineData has put a loaded ST magazine in, an empty hand means UNLOAD. An
        // empty NULL-type magazine is refused.
        assertEquals(ReloadAction.UNLOAD, AsValAnimatedItem.determineReloadAction(gun, ItemStack.f_41583_));
        assertEquals(ReloadAction.NONE, AsValAnimatedItem.determineReloadAction(gun, magazine(0, "NULL")));
        ItemStack out = AsValAnimatedItem.createMagazineFromGun(gun);
        assertEquals(20.0, AsValAnimatedItem.getMagazineAmmo(out));
        assertEquals("ST", AsValAnimatedItem.getMagazineType(out));
        // A magazine with nothing left has no type, and loading it leaves the gun unable to fire.
        AsValAnimatedItem.setGunMagazineData(gun, true, -3, "ST");
        assertEquals("NULL", gun.m_41783_().m_128461_("Type"));
        assertFalse(gun.m_41783_().m_128471_("action"));
    }
}
