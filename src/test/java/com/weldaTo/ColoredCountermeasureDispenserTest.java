/*
 * Checks the yellow coloured countermeasure dispenser: it carries crusty_chunks'
 * countermeasure_dispenser block entity type. It spends one round of Ammo and launches one flare
 * only after a Play.SIGNAL block is set next to it.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.mcreator.crustychunks.entity.FlareProjectileEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class ColoredCountermeasureDispenserTest {
    @Test
    void aColouredDispenserGetsWariumsDispenserEntityAndFiresFlaresWhenPowered() {
        BlockPos pos = new BlockPos(17200, 64, 17000);
        Play.place(ModBlocks.COLORED_ITEMS.get("yellow_countermeasure_dispenser").get(), pos);
        Play.player().m_6034_(pos.m_123341_() + 30, 64, pos.m_123343_()); // out of the flares' way
        BlockEntity be = Play.level().m_7702_(pos);
        assertEquals(new ResourceLocation("crusty_chunks", "countermeasure_dispenser"), ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(be.m_58903_()));
        // Two rounds loaded; three unpowered ticks must leave both in place.
        be.getPersistentData().m_128347_("Ammo", 2);
        Play.tick(3);
        assertEquals(2.0, be.getPersistentData().m_128459_("Ammo"));

        Play.level().m_46597_(pos.m_122012_(), Play.SIGNAL.m_49966_());
        Play.tick(3);
        // Power spends exactly one round within three ticks, and one FlareProjectileEntity is
        // found within 8 blocks.
        assertEquals(1.0, be.getPersistentData().m_128459_("Ammo"));
        assertEquals(1, Play.level().m_45976_(FlareProjectileEntity.class, new AABB(pos).m_82400_(8)).size());
    }
}
