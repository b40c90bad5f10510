/*
 * Colored block type that keeps the vertical wing's behavior unchanged.
 */
package com.weldaTo.compat;

import net.mcreator.valkyrienwarium.block.VerticalWingBlock;

public class ColoredVerticalStabilizerBlock extends VerticalWingBlock {
}
