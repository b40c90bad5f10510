// Stand-in for Valkyrien Warium: a plain facing block (aerodynamic surface).
package net.mcreator.valkyrienwarium.block;

public class SlabStabilizerBlock extends VwBlock {
}
