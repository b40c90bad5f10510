/*
 * Keeps the client's view of laser paints. It holds the local player's own paint point and lost
 * marker, the remote paints keyed by designator UUID, the locked designator, and a launch-blink
 * window. updateOwn and updateRemote write this state, the getters read it for rendering, and
 * clearRemote or clearAll reset it. Every time value is a tick from now(). A remote paint missing
 * from a new snapshot turns into a lost marker, and remoteLost() drops that marker once it is 40
 * ticks old.
 */
package com.weldaTo.compat.laserdesignator;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public final class FriendlyPaintClientState {
    private static Vec3 ownPaint;
    private static LostMarker ownLost;
    private static Map<UUID, Vec3> remotePaints = Map.of();
    private static final Map<UUID, LostMarker> remoteLost = new HashMap<>();
    private static UUID lockedDesignator;
    private static UUID launchBlinkDesignator;
    private static long launchBlinkUntil;

    private FriendlyPaintClientState() {
    }

    /**
     * State 1 stores the point and clears any lost marker. State 2 marks the paint as lost at the
     * given point, or at the last own paint when the point is null or equals Vec3.f_82478_. If
     * neither exists, the previous marker stays. Any other state only clears the paint.
     */
    public static void updateOwn(int state, Vec3 point) {
        long now = now();
        if (state == 1) {
            ownPaint = point;
            ownLost = null;
        } else if (state == 2) {
            Vec3 lostAt = point != null && !point.equals(Vec3.f_82478_) ? point : ownPaint;
            if (lostAt != null) {
                ownLost = new LostMarker(lostAt, now);
            }
            ownPaint = null;
        } else {
            ownPaint = null;
        }
    }

    /**
     * Each call replaces the whole remote set. A null list counts as empty, so every previous
     * paint becomes lost. For a duplicate designator, the later point wins.
     */
    public static void updateRemote(List<FriendlyPaintSnapshotS2CPacket.Paint> paints, UUID locked) {
        long now = now();
        Map<UUID, Vec3> next = new LinkedHashMap<>();
        if (paints != null) {
            for (FriendlyPaintSnapshotS2CPacket.Paint paint : paints) {
                if (paint == null || paint.designator() == null || paint.point() == null) {
                    continue;
                }
                next.put(paint.designator(), paint.point());
            }
        }
        // A designator that was painted before but is absent now gets a lost marker stamped with
        // the current tick.
        for (Map.Entry<UUID, Vec3> previous : remotePaints.entrySet()) {
            if (!next.containsKey(previous.getKey())) {
                remoteLost.put(previous.getKey(), new LostMarker(previous.getValue(), now));
            }
        }
        // A designator that shows up again drops any lost marker it still has.
        for (UUID active : next.keySet()) {
            remoteLost.remove(active);
        }
        remotePaints = Map.copyOf(next);
        lockedDesignator = locked;
    }

    public static void triggerLaunchBlink(UUID designator) {
        launchBlinkDesignator = designator;
        // The window lasts 40 ticks. With no level loaded, now() is 0, so the window ends at tick
        // 40.
        launchBlinkUntil = now() + 40L;
    }

    public static Vec3 ownPaint() {
        return ownPaint;
    }

    public static LostMarker ownLost() {
        return ownLost;
    }

    public static Map<UUID, Vec3> remotePaints() {
        return remotePaints;
    }

    public static Map<UUID, LostMarker> remoteLost() {
        // Expired markers are removed on read, so callers see only markers younger than 40 ticks.
        remoteLost.entrySet().removeIf(entry -> now() - entry.getValue().startedTick() >= 40L);
        return remoteLost;
    }

    public static UUID lockedDesignator() {
        return lockedDesignator;
    }

    public static boolean shouldRenderLocked(UUID designator) {
        if (designator == null || !designator.equals(lockedDesignator)) {
            return false;
        }
        long now = now();
        // Blink every two ticks while the launch blink window is active
        if (designator.equals(launchBlinkDesignator) && now < launchBlinkUntil) {
            // Division binds tighter than &, so this gives on for two ticks and off for two. At
            // tick 12, 12/2 = 6 and 6 & 1 = 0, so it renders. At tick 10, 10/2 = 5 and 5 & 1 = 1,
            // so it is hidden.
            return (now / 2L & 1L) == 0L;
        }
        return true;
    }

    public static void clearRemote() {
        remotePaints = Map.of();
        remoteLost.clear();
        lockedDesignator = null;
        launchBlinkDesignator = null;
        launchBlinkUntil = 0L;
    }

    /**
     * Unlike clearRemote, this also drops the local player's own paint and lost marker.
     */
    public static void clearAll() {
        ownPaint = null;
        ownLost = null;
        clearRemote();
    }

    private static long now() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft.f_91073_ == null ? 0L : minecraft.f_91073_.m_46467_();
    }

    public record LostMarker(Vec3 point, long startedTick) {
    }
}
