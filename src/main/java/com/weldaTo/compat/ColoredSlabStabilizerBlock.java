/*
 * Colored block type that keeps the slab stabilizer's behavior unchanged.
 */
package com.weldaTo.compat;

import net.mcreator.valkyrienwarium.block.SlabStabilizerBlock;

public class ColoredSlabStabilizerBlock extends SlabStabilizerBlock {
}
