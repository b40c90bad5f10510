// Stand-in for Valkyrien Warium: the encased rotor shaft, ticking the rotor shaft procedure.
package net.mcreator.valkyrienwarium.block;

import net.mcreator.valkyrienwarium.procedures.RotorshaftTickProcedure;

public class EncasedRotorshaftBlock extends VwEntityBlock {
    public EncasedRotorshaftBlock() { super((level, pos, state) -> RotorshaftTickProcedure.execute(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), state)); }
}
