/*
 * Colored block type that keeps the horizontal stabilizer's behavior unchanged.
 */
package com.weldaTo.compat;

import net.mcreator.valkyrienwarium.block.HorizontalStabilizerBlock;

public class ColoredHorizontalStabilizerBlock extends HorizontalStabilizerBlock {
}
