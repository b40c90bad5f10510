// Stand-in for Minecraft: only what this mod calls, kept plain. An advancement: its id and the criteria it needs.
package net.minecraft.advancements;

import java.util.List;
import net.minecraft.resources.ResourceLocation;

public class Advancement {
    private final ResourceLocation id;
    private final List<String> criteria;
    private final List<List<String>> requirements;
    private final net.minecraft.network.chat.Component title;

    /** requirements: every group needs one of its criteria done; title null when the advancement has no display. */
    public Advancement(ResourceLocation id, List<String> criteria, List<List<String>> requirements, net.minecraft.network.chat.Component title) {
        this.id = id; this.criteria = List.copyOf(criteria); this.requirements = requirements; this.title = title;
    }

    public ResourceLocation standInId() { return id; }
    public List<String> standInCriteria() { return criteria; }
    public List<List<String>> standInRequirements() { return requirements; }
    public net.minecraft.network.chat.Component standInTitle() { return title; }
    @Override public String toString() { return "Advancement{" + id + "}"; }
}
