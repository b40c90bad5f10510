// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.standin.StandInHost;

/** The player of this client. */
public class LocalPlayer extends AbstractClientPlayer {
    public final Input input = new Input();

    public LocalPlayer(ClientLevel level, String name) { super(level, name); }

    /** One JVM: the player's server side is the truth for its place, vehicle and inventory; each client tick mirrors it. */
    public void standInMirror(ServerPlayer server) {
        f_19854_ = m_20185_();   // as each tick begins, the place the frame interpolates from is the last one
        f_19855_ = m_20186_();
        f_19856_ = m_20189_();
        m_6034_(server.m_20185_(), server.m_20186_(), server.m_20189_());
        m_146922_(server.m_146908_());
        m_146926_(server.m_146909_());
        m_20260_(server.m_6144_());
        m_20256_(server.m_20184_());
    }

    @Override public net.minecraft.world.entity.Entity m_20202_() {
        ServerPlayer server = StandInHost.clientPlayer();
        return server != null ? server.m_20202_() : super.m_20202_();
    }

    @Override public net.minecraft.world.entity.player.Inventory m_150109_() {
        ServerPlayer server = StandInHost.clientPlayer();
        return server != null ? server.m_150109_() : super.m_150109_();
    }

    /** The player's own effects reach its client (as the effect packets would): read from the server side. */
    @Override public boolean m_21023_(net.minecraft.world.effect.MobEffect e) {
        ServerPlayer server = StandInHost.clientPlayer();
        return server != null ? server.m_21023_(e) : super.m_21023_(e);
    }
    @Override public net.minecraft.world.effect.MobEffectInstance m_21124_(net.minecraft.world.effect.MobEffect e) {
        ServerPlayer server = StandInHost.clientPlayer();
        return server != null ? server.m_21124_(e) : super.m_21124_(e);
    }

    /** Close the open menu here and on the integrated server (as the close packet would). */
    @Override
    public void m_6915_() {
        super.m_6915_();
        ServerPlayer server = StandInHost.clientPlayer();
        if (server != null && server.f_36096_ != null) server.m_6915_();
    }
}
