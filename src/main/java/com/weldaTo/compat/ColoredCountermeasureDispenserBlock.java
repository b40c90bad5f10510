/*
 * Colored block type that keeps the countermeasure dispenser's behavior unchanged.
 */
package com.weldaTo.compat;

import net.mcreator.crustychunks.block.CountermeasureDispenserBlock;

public class ColoredCountermeasureDispenserBlock extends CountermeasureDispenserBlock {
}
