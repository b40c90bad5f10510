// Stand-in for Minecraft: only what this mod calls, kept plain. A flip across the north-south or east-west line.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    /** The rotation that takes the direction to its mirror image. */
    public Rotation m_54846_(Direction d) {
        Direction m = m_54848_(d);
        if (m == d) return Rotation.NONE;
        return m == d.m_122424_() ? Rotation.CLOCKWISE_180 : m == d.m_122427_() ? Rotation.CLOCKWISE_90 : Rotation.COUNTERCLOCKWISE_90;
    }
    /** LEFT_RIGHT swaps north and south, FRONT_BACK swaps east and west. */
    public Direction m_54848_(Direction d) {
        return switch (this) {
            case LEFT_RIGHT -> d.m_122434_() == Direction.Axis.Z ? d.m_122424_() : d;
            case FRONT_BACK -> d.m_122434_() == Direction.Axis.X ? d.m_122424_() : d;
            default -> d;
        };
    }
}
