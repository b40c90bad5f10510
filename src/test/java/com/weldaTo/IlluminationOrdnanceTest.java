/*
 * Fires each illumination round from its launcher and checks the launcher state it leaves: the
 * mortar shell spawns a round from a ready mortar and sets a cooldown that refuses a second shot,
 * the star shell loads into a breech with two barrels and fires on power, and the flare charge
 * reloads a flare pistol whose tagged flare outlasts the pistol's own. around is also used by
 * IlluminationLightTest to find entities in a box grown r blocks each way from a block.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldaTo.compat.illumination.IlluminationArtilleryShellEntity;
import com.weldaTo.compat.illumination.IlluminationMortarShellEntity;
import java.util.List;
import net.mcreator.crustychunks.entity.FlareProjectileEntity;
import net.mcreator.crustychunks.entity.HugeHEBulletFireEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** x in [15000, 16000): the illumination rounds fired from Warium's mortar, artillery and flare pistol. */
class IlluminationOrdnanceTest {
    static <T extends Entity> List<T> around(Class<T> type, BlockPos at, double r) {
        return Play.level().m_45976_(type, new AABB(at).m_82400_(r));
    }

    @Test
    void theShellFiresAnIlluminationRoundFromAReadyMortarAndItsCooldownHoldsTheNext() {
        BlockPos at = new BlockPos(15000, 64, 0);
        // The returned tag is the mortar's data, read below for its cooldown.
        CompoundTag data = WariumPlay.machine("mortar", at, Direction.EAST);
        // Two shells, so the refused second click can be shown not to consume one.
        ServerPlayer p = Play.holding(new ItemStack(ModItems.ILLUMINATION_MORTAR_SHELL.get(), 2), at.m_7918_(0, 0, -3));
        assertEquals(InteractionResult.SUCCESS, WariumPlay.click(p, at));
        List<IlluminationMortarShellEntity> rounds = around(IlluminationMortarShellEntity.class, at, 4);
        assertEquals(1, rounds.size());
        // The round spawns at the block's centre, three blocks above it.
        assertEquals(new Vec3(15000.5, 67, 0.5), rounds.get(0).m_20182_());
        assertTrue(rounds.get(0).m_20184_().f_82479_ > 3 && rounds.get(0).m_20184_().f_82480_ > 3); // east and up
        // Firing sets the cooldown to 4.0.
        assertEquals(4.0, data.m_128459_("cooldown"));
        assertEquals(1, p.m_21205_().m_41613_());

        // During the cooldown a second click is refused: still one round and one shell.
        assertNotEquals(InteractionResult.SUCCESS, WariumPlay.click(p, at));
        assertEquals(1, around(IlluminationMortarShellEntity.class, at, 4).size());
        assertEquals(1, p.m_21205_().m_41613_());
        rounds.get(0).m_146870_();
    }

    @Test
    void theStarShellLoadsIntoTheBreechAndFiringLaunchesAnIlluminationRound() {
        BlockPos at = new BlockPos(15100, 64, 0);
        CompoundTag data = WariumPlay.machine("artillerybreech", at, Direction.EAST);
        // Two barrel blocks are placed east of the breech, at one and two blocks out.
        for (int i = 1; i <= 2; i++)
            Play.level().m_46597_(at.m_5484_(Direction.EAST, i), ForgeRegistries.BLOCKS.getValue(new ResourceLocation("crusty_chunks", "artillery_barrel")).m_49966_());
        ServerPlayer p = Play.holding(new ItemStack(ModItems.ILLUMINATION_ARTILLERY_SHELL.get(), 2), at.m_7918_(0, 0, -3));
        assertEquals(InteractionResult.SUCCESS, WariumPlay.click(p, at));
        // Loading sets both Loaded and WT_IlluminationArtillery on the breech.
        assertTrue(data.m_128471_("Loaded") && data.m_128471_("WT_IlluminationArtillery"));
        assertNotEquals(InteractionResult.SUCCESS, WariumPlay.click(p, at)); // never a shell over a shell
        assertEquals(1, p.m_21205_().m_41613_());

        data.m_128379_("Charge", true); // the propellant, loaded as Warium loads it
        // Power next to the breech, then one tick, fires it.
        WariumPlay.power(at.m_7495_());
        Play.tick(1);
        List<IlluminationArtilleryShellEntity> rounds = around(IlluminationArtilleryShellEntity.class, at, 16);
        assertEquals(1, rounds.size());
        assertTrue(rounds.get(0).m_20185_() > 15104 && rounds.get(0).m_20184_().f_82479_ > 3); // from past the two barrels, east
        // No HugeHEBulletFireEntity is spawned alongside the illumination round.
        assertTrue(around(HugeHEBulletFireEntity.class, at, 16).isEmpty());
        // Firing records two barrels, sets the cooldown to 50 and clears all three load flags.
        assertEquals(2.0, data.m_128459_("Barrels"));
        assertEquals(50.0, data.m_128459_("cooldown"));
        assertFalse(data.m_128471_("Loaded") || data.m_128471_("Charge") || data.m_128471_("WT_IlluminationArtillery"));
        rounds.get(0).m_146870_();
    }

    @Test
    void theFlareChargeLoadsThePistolWhichFiresTheTaggedFlareThatBurnsPinnedPastTheNativeLife() {
        BlockPos at = new BlockPos(15200, 64, 0);
        ItemStack pistol = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("crusty_chunks", "flare_pistol")));
        ServerPlayer p = Play.holding(pistol, at);
        p.m_21008_(InteractionHand.OFF_HAND, new ItemStack(ModItems.ILLUMINATION_FLARE_CHARGE.get(), 2));
        p.m_20260_(true); // sneaking use reloads
        p.standInUseItem(InteractionHand.MAIN_HAND);
        p.m_20260_(false);
        // The reload sets Loaded and WT_IlluminationFlare on the pistol and uses one of the two
        // charges.
        assertTrue(pistol.m_41783_().m_128471_("Loaded") && pistol.m_41783_().m_128471_("WT_IlluminationFlare"));
        assertEquals(1, p.m_21206_().m_41613_());

        Play.tick(21);
        // Yaw 0 and pitch -60 aim the shot steeply upward; the pitch is reset and the off hand
        // emptied right after.
        p.m_146922_(0.0F);
        p.m_146926_(-60.0F);
        p.standInUseItem(InteractionHand.MAIN_HAND);
        p.m_146926_(0.0F);
        p.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
        assertFalse(pistol.m_41783_().m_128471_("Loaded"));
        List<FlareProjectileEntity> flares = around(FlareProjectileEntity.class, at, 4);
        assertEquals(1, flares.size());
        FlareProjectileEntity flare = flares.get(0);
        // The flare carries the WT_ILLUMINATION_FLARE name, which marks it as the illumination
        // kind.
        assertEquals("WT_ILLUMINATION_FLARE", flare.m_7770_().getString());
        assertTrue(flare.m_20184_().f_82480_ > 2);

        Play.tick(60); // deployed at 50 ticks: pinned where it was
        Vec3 pinned = flare.m_20182_();
        assertTrue(flare.m_20068_() && pinned.f_82480_ > 100);
        Play.tick(190); // Warium's own flare is gone at 200
        assertFalse(flare.m_213877_());
        assertEquals(pinned, flare.m_20182_());
        // Alive at 250 ticks in the same place, it is gone by 410 (60 + 190 + 160).
        Play.tick(160);
        assertTrue(flare.m_213877_());
    }
}
