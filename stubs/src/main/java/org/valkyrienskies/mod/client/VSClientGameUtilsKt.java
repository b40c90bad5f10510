// Stand-in for Valkyrien Skies: only what this mod calls (by reflection), kept plain.
package org.valkyrienskies.mod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import org.valkyrienskies.core.api.ships.ClientShip;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

public final class VSClientGameUtilsKt {
    private VSClientGameUtilsKt() { }

    /** The ship of the client's level whose shipyard holds the block. */
    public static ClientShip getClientShipManagingPos(BlockPos pos) {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91073_ == null ? null : VSGameUtilsKt.getLoadedShipManagingPos(mc.f_91073_, Vec3.m_82512_(pos));
    }
}
