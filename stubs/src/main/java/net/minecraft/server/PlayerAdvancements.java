// Stand-in for Minecraft: only what this mod calls, kept plain. One player's progress on each advancement.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<Advancement, AdvancementProgress> progress = new LinkedHashMap<>();

    public PlayerAdvancements(ServerPlayer player) { this.player = player; }

    public AdvancementProgress standInProgress(Advancement adv) { return progress.computeIfAbsent(adv, AdvancementProgress::new); }

    /** Grants the criterion; when that completes the advancement, the player is told. True if the criterion was newly done. */
    public boolean m_135988_(Advancement adv, String criterion) {
        AdvancementProgress p = standInProgress(adv);
        boolean wasDone = p.standInDone();
        if (!p.standInGrant(criterion)) return false;
        if (!wasDone && p.standInDone() && adv.standInTitle() != null) {
            player.m_213846_(Component.m_237110_("chat.type.advancement.task", player.m_5446_(), adv.standInTitle()));
        }
        return true;
    }
}
