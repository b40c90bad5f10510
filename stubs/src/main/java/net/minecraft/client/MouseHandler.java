// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client;

import net.minecraft.client.player.LocalPlayer;

/** Mouse movement is summed up, then turns the player once per frame. */
public class MouseHandler {
    private final Minecraft minecraft;
    private double f_91516_;   // summed x movement
    private double f_91517_;   // summed y movement

    public MouseHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    /** Host: the mouse moved by dx, dy counts. */
    public void standInMove(double dx, double dy) {
        f_91516_ += dx;
        f_91517_ += dy;
    }

    /** Turn the player by the summed movement: 0.15 degrees per count at sensitivity 0.5, scaled by (0.6 s + 0.2)^3 * 8. */
    public void m_91523_() {
        LocalPlayer p = minecraft.f_91074_;
        if (p != null && minecraft.f_91080_ == null) {
            double f = minecraft.f_91066_.m_231964_().m_231551_() * 0.6 + 0.2;
            double mult = f * f * f * 8.0 * 0.15;
            double dy = minecraft.f_91066_.m_231820_().m_231551_() ? -f_91517_ : f_91517_;
            p.m_146922_(p.m_146908_() + (float) (f_91516_ * mult));
            p.m_146926_(p.m_146909_() + (float) (dy * mult));
        }
        f_91516_ = 0;
        f_91517_ = 0;
    }
}
