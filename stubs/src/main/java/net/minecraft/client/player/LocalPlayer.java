// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.standin.StandInHost;

/** The player of this client. */
public class LocalPlayer extends AbstractClientPlayer {
    public final Input input = new Input();

    public LocalPlayer(ClientLevel level, String name) { super(level, name); }

    /** Close the open menu here and on the integrated server (as the close packet would). */
    @Override
    public void m_6915_() {
        super.m_6915_();
        ServerPlayer server = StandInHost.clientPlayer();
        if (server != null && server.f_36096_ != null) server.m_6915_();
    }
}
