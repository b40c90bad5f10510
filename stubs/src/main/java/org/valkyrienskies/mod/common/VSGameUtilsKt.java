// Stand-in for Valkyrien Skies: only what this mod calls, kept plain.
// Ships of a dimension are kept here, shared by the server and client views of it. A ship's blocks
// stand in its shipyard box; its world box is that box moved by the ship's offset.
package org.valkyrienskies.mod.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.valkyrienskies.core.api.ships.Ship;

public class VSGameUtilsKt {
    private static final Map<ResourceKey<Level>, ShipWorld> WORLDS = new HashMap<>();
    private static long nextId = 1;

    public static ShipWorld getShipObjectWorld(Level level) { return WORLDS.computeIfAbsent(level.m_46472_(), k -> new ShipWorld()); }
    public static Ship getShipManagingPos(Level level, BlockPos pos) {
        for (StandInShip s : getShipObjectWorld(level).ships) if (s.shipyard.m_82393_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5)) return s;
        return null;
    }
    public static Iterable<Ship> getShipsIntersecting(Level level, AABB box) {
        List<Ship> out = new ArrayList<>();
        for (StandInShip s : getShipObjectWorld(level).ships) if (s.worldBox().m_82381_(box)) out.add(s);
        return out;
    }

    public static StandInShip standInAddShip(Level level, String slug, AABB shipyard, Vec3 offset) {
        StandInShip s = new StandInShip(nextId++, slug, shipyard, offset);
        getShipObjectWorld(level).ships.add(s);
        return s;
    }

    public static final class ShipWorld {
        final List<StandInShip> ships = new ArrayList<>();
        public Iterable<? extends Ship> getAllShips() { return List.copyOf(ships); }
        public Iterable<? extends Ship> getLoadedShips() { return List.copyOf(ships); }
    }

    public static final class StandInShip implements Ship {
        private final long id;
        private final String slug;
        final AABB shipyard;
        public Vec3 offset;

        StandInShip(long id, String slug, AABB shipyard, Vec3 offset) { this.id = id; this.slug = slug; this.shipyard = shipyard; this.offset = offset; }

        @Override public long getId() { return id; }
        @Override public String getSlug() { return slug; }
        public AABB worldBox() { return shipyard.m_82383_(offset); }
    }
}
