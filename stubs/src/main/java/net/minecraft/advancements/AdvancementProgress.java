// Stand-in for Minecraft: only what this mod calls, kept plain. Which criteria of one advancement a player has done.
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AdvancementProgress {
    private final List<List<String>> requirements;
    private final Set<String> criteria;
    private final Set<String> done = new LinkedHashSet<>();

    public AdvancementProgress(Advancement adv) { requirements = adv.standInRequirements(); criteria = Set.copyOf(adv.standInCriteria()); }

    /** Marks the criterion done; false if unknown or already done. */
    public boolean standInGrant(String criterion) { return criteria.contains(criterion) && done.add(criterion); }
    public boolean standInDone() {
        if (requirements.isEmpty()) return false;
        for (List<String> group : requirements) if (group.stream().noneMatch(done::contains)) return false;
        return true;
    }
}
