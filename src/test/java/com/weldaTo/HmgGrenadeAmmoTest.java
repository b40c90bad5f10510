/*
 * Checks that Warium's heavy machine gun, loaded from a machine gun box of this mod's shells,
 * fires those shells. HE grenade shells come out as impact grenades, not large bullets, and
 * flashbang shells come out as flashbang shells. loadAndFire fills the box from six off-hand
 * shells, uses it on the gun and powers the gun for one tick. It returns the gun's tag so ammo use
 * can be read. The third test checks that a box the player dropped earlier is still lying there
 * after the purge window.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.mcreator.crustychunks.init.CrustyChunksModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class HmgGrenadeAmmoTest {
    /**
     * Looks up an item by id in the crusty_chunks namespace.
     */
    private static Item warium(String id) { return ForgeRegistries.ITEMS.getValue(new ResourceLocation("crusty_chunks", id)); }

    /** Fills a machine gun box with the shells from the off hand, loads the HMG at pos with it, powers it and runs a tick. */
    private static CompoundTag loadAndFire(BlockPos pos, Item shell) {
        Play.tick(5); // shots closer than 4 ticks to the loading (tick 0) count as one
        // The gun faces east, so its barrels and shots run along +x.
        CompoundTag hmg = WariumPlay.machine("heavy_machine_gun", pos, Direction.EAST);
        ServerPlayer p = Play.holding(new ItemStack(warium("machine_gun_box")), pos.m_122019_());
        p.m_21008_(InteractionHand.OFF_HAND, new ItemStack(shell, 6));
        p.standInUseItem(InteractionHand.MAIN_HAND);
        // The box took all 6 shells: the off hand is empty and Ammo reads 6.0.
        assertTrue(p.m_21206_().m_41619_());
        assertEquals(6.0, p.m_21205_().m_41783_().m_128459_("Ammo"));
        // Clicking the gun with the box must use the box up and set Loaded.
        WariumPlay.click(p, pos);
        assertTrue(p.m_21205_().m_41619_());
        assertTrue(hmg.m_128471_("Loaded"));
        // Power on the m_122012_ neighbour for one tick and then off, so exactly one shot is
        // checked.
        WariumPlay.power(pos.m_122012_());
        Play.tick(1);
        WariumPlay.unpower(pos.m_122012_());
        return hmg;
    }

    @Test
    void anHmgLoadedFromABoxOfHeShellsFiresImpactGrenadesFromItsBarrels() {
        BlockPos pos = new BlockPos(7200, 64, 0);
        Block barrel = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("crusty_chunks", "machine_gun_barrel"));
        // Two barrel blocks, 1 and 2 blocks east of the gun.
        for (int i = 1; i <= 2; i++) Play.level().m_46597_(pos.m_5484_(Direction.EAST, i), barrel.m_49966_()); // the round leaves 3 blocks out
        CompoundTag hmg = loadAndFire(pos, warium("grenade_shell"));
        // Entities are counted from x 7200 to 7204, which covers the barrels and the point 3
        // blocks out where the round leaves.
        assertEquals(0, WariumPlay.joined(CrustyChunksModEntities.EXTRA_LARGE_BULLET_FIRE.get(), 7200, 7204).size());
        List<WariumPlay.Join> grenades = WariumPlay.joined(CrustyChunksModEntities.IMPACT_GRENADE_PROJECTILE.get(), 7200, 7204);
        assertEquals(1, grenades.size());
        assertTrue(grenades.get(0).entity().m_20184_().f_82479_ > 4.5); // 5 blocks a tick, less a tick of drag
        // Ammo falls from 6 to 5, so one shot used one shell.
        assertEquals(5.0, hmg.m_128459_("Ammo"));
    }

    @Test
    void anHmgLoadedFromABoxOfFlashbangShellsFiresFlashbangShells() {
        BlockPos pos = new BlockPos(7220, 64, 0);
        loadAndFire(pos, ModItems.FLASHBANG_SHELL.get());
        // Flashbang shells must come out as flashbang shell entities and never as impact grenades.
        assertEquals(1, WariumPlay.joined(ModEntities.FLASHBANG_SHELL_ENTITY.get(), 7220, 7224).size());
        assertEquals(0, WariumPlay.joined(CrustyChunksModEntities.IMPACT_GRENADE_PROJECTILE.get(), 7220, 7224).size());
    }

    @Test
    void loadingAnHmgLeavesThePlayersOwnXlBoxLyingNearby() {
        ItemStack xl = new ItemStack(warium("machine_gun_box"));
        // The player's own box is marked with AmmoSize 1.0 and dropped beside the gun before
        // loading.
        xl.m_41784_().m_128347_("AmmoSize", 1.0);
        ItemEntity dropped = new ItemEntity(Play.level(), 7240.5, 64, 3.5, xl);
        Play.level().m_7967_(dropped);
        loadAndFire(new BlockPos(7240, 64, 0), warium("grenade_shell"));
        Play.tick(40); // the purge window
        // Still present after the window, with a count of 1, so loading the gun neither took nor
        // purged the player's box.
        assertTrue(dropped.m_6084_());
        assertEquals(1, dropped.m_32055_().m_41613_());
        dropped.m_146870_();
    }
}
