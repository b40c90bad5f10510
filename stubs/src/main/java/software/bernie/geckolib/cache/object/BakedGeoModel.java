// Stand-in for GeckoLib 4: only what this mod calls, kept plain.
package software.bernie.geckolib.cache.object;

import java.util.List;
import java.util.Optional;

/** A loaded model: its top-level bones, each with its children. */
public record BakedGeoModel(List<GeoBone> topLevelBones) {
    public Optional<GeoBone> getBone(String name) { return find(topLevelBones, name); }

    private static Optional<GeoBone> find(List<GeoBone> bones, String name) {
        for (GeoBone b : bones) {
            if (b.getName().equals(name)) return Optional.of(b);
            Optional<GeoBone> inner = find(b.getChildBones(), name);
            if (inner.isPresent()) return inner;
        }
        return Optional.empty();
    }
}
