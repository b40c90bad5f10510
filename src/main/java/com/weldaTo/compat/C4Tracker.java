/*
 * Server-side registry of each player's live C4 charges, in two kinds: placed blocks keyed by
 * position, and charges stuck to living entities keyed by a random charge id. Two static maps,
 * indexed by dimension and then owner UUID, hold the placement game time of each charge. Attached
 * charges are also written into the target's persistent NBT, so registerAttachedEntity can restore
 * them when that entity joins a level. Both maps are cleared whenever a different MinecraftServer
 * instance shows up. Operations that change counts gather both kinds through collectEntries and
 * finish by pushing the owner's count to their client with syncCount.
 */
package com.weldaTo.compat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class C4Tracker {
    /**
     * Set on a player who carries a charge while it explodes, and removed afterwards only if they
     * are still alive.
     */
    public static final String C4_BOMB_DEATH_TAG = "WT_C4WasBomb";
    private static final String ATTACHED_CHARGES_TAG = "WT_AttachedC4";
    private static final String OWNER_TAG = "Owner";
    private static final String CHARGE_ID_TAG = "ChargeId";
    private static final String PLACED_TIME_TAG = "PlacedGameTime";
    private static final String VISUAL_ID_TAG = "VisualId";
    /**
     * Cap enforced by enforceLimit across all dimensions together: placing a fifth charge removes
     * the one with the oldest placement time.
     */
    private static final int MAX_C4_PER_PLAYER = 4;
    /**
     * Compared against squared distances: a charge 40 blocks away gives 1600 <= 2500 and is in
     * range, while one 60 blocks away gives 3600 and is not.
     */
    private static final double DETONATION_RANGE_SQR = 50.0 * 50.0;
    private static final ResourceLocation SURPRISE_ADVANCEMENT = new ResourceLocation("wariumtactics", "surprise");
    /**
     * Dimension, then owner, then block position mapped to placement game time; storing the same
     * position again only replaces its time.
     */
    private static final Map<ResourceKey<Level>, Map<UUID, LinkedHashMap<BlockPos, Long>>> BLOCKS = new HashMap<>();
    /**
     * Same nesting, with charge id mapped to the target entity's UUID and placement time.
     */
    private static final Map<ResourceKey<Level>, Map<UUID, LinkedHashMap<UUID, AttachedC4>>> ATTACHED = new HashMap<>();
    /**
     * Compared by identity in resetIfNewServer; the weak reference does not keep a stopped server
     * reachable.
     */
    private static WeakReference<MinecraftServer> trackedServer = new WeakReference<>(null);

    /**
     * detonated counts blasts actually fired; activeBefore counts every gathered entry, including
     * ones that could not be resolved; outOfRange counts charges in another dimension or farther
     * than 50 blocks.
     */
    public record DetonationResult(int detonated, int activeBefore, int outOfRange) {
    }

    private C4Tracker() {
    }

    /**
     * The static maps outlive a server, so on a different instance (or a cleared reference) every
     * entry is dropped before it can be read against the wrong world.
     */
    private static void resetIfNewServer(MinecraftServer server) {
        if (trackedServer.get() != server) {
            BLOCKS.clear();
            ATTACHED.clear();
            trackedServer = new WeakReference<>(server);
        }
    }

    @SuppressWarnings("null")
    public static void register(ServerLevel level, BlockPos pos, UUID owner, long placedGameTime) {
        resetIfNewServer(level.m_7654_());
        BLOCKS.computeIfAbsent(level.m_46472_(), ignored -> new HashMap<>())
            .computeIfAbsent(owner, ignored -> new LinkedHashMap<>())
            .put(pos.m_7949_(), placedGameTime);
        syncCount(level, owner);
    }

    @SuppressWarnings("null")
    public static void unregister(ServerLevel level, BlockPos pos, UUID owner) {
        // With no map for this dimension or owner the method returns early, and no count is sent.
        Map<UUID, LinkedHashMap<BlockPos, Long>> byOwner = BLOCKS.get(level.m_46472_());
        if (byOwner == null) {
            return;
        }
        LinkedHashMap<BlockPos, Long> entries = byOwner.get(owner);
        if (entries == null) {
            return;
        }
        entries.remove(pos);
        // Emptied owner and dimension maps are removed so later lookups and iterations skip them.
        prune(BLOCKS, level.m_46472_(), byOwner, owner, entries);
        syncCount(level, owner);
    }

    public static void attach(ServerLevel level, LivingEntity target, UUID owner, long placedGameTime) {
        // Each attach gets a fresh random id, so two charges on the same target stay separate
        // entries.
        UUID chargeId = UUID.randomUUID();
        CompoundTag charge = new CompoundTag();
        charge.m_128362_(OWNER_TAG, owner);
        charge.m_128362_(CHARGE_ID_TAG, chargeId);
        charge.m_128356_(PLACED_TIME_TAG, placedGameTime);
        // If the visual fails to spawn, VISUAL_ID_TAG is left out, and registerAttachedEntity
        // spawns a new visual when the target next joins a level.
        UUID visualId = spawnAttachedVisual(level, target, chargeId);
        if (visualId != null) {
            charge.m_128362_(VISUAL_ID_TAG, visualId);
        }

        // 10 = compound tag type
        ListTag charges = target.getPersistentData().m_128437_(ATTACHED_CHARGES_TAG, 10);
        // The list is written back after appending so the key exists even when the read produced a
        // new list.
        charges.add(charge);
        target.getPersistentData().m_128365_(ATTACHED_CHARGES_TAG, charges);
        registerAttached(level, target.m_20148_(), owner, chargeId, placedGameTime);
    }

    /**
     * Rebuilds tracker entries from a joining entity's NBT. Entries lacking an owner or charge id
     * are skipped, and the NBT is rewritten only when a new visual id was stored.
     */
    public static void registerAttachedEntity(ServerLevel level, LivingEntity target) {
        ListTag charges = target.getPersistentData().m_128437_(ATTACHED_CHARGES_TAG, 10);
        boolean changed = false;
        for (int i = 0; i < charges.size(); i++) {
            CompoundTag charge = charges.m_128728_(i);
            if (!charge.m_128403_(OWNER_TAG) || !charge.m_128403_(CHARGE_ID_TAG)) {
                continue;
            }
            registerAttached(level, target.m_20148_(), charge.m_128342_(OWNER_TAG),
                charge.m_128342_(CHARGE_ID_TAG), charge.m_128454_(PLACED_TIME_TAG));
            // A visual is respawned only when the stored one is absent, dead or represents another
            // charge.
            if (!hasAttachedVisual(level, charge)) {
                UUID visualId = spawnAttachedVisual(level, target, charge.m_128342_(CHARGE_ID_TAG));
                if (visualId != null) {
                    charge.m_128362_(VISUAL_ID_TAG, visualId);
                    changed = true;
                }
            }
        }
        if (changed) {
            target.getPersistentData().m_128365_(ATTACHED_CHARGES_TAG, charges);
        }
    }

    @SuppressWarnings("null")
    private static void registerAttached(ServerLevel level, UUID targetId, UUID owner, UUID chargeId, long placedGameTime) {
        resetIfNewServer(level.m_7654_());
        ATTACHED.computeIfAbsent(level.m_46472_(), ignored -> new HashMap<>())
            .computeIfAbsent(owner, ignored -> new LinkedHashMap<>())
            .put(chargeId, new AttachedC4(targetId, placedGameTime));
        syncCount(level, owner);
    }

    @SuppressWarnings("null")
    public static void enforceLimit(ServerLevel sourceLevel, UUID owner) {
        MinecraftServer server = sourceLevel.m_7654_();
        List<ChargeEntry> entries = collectEntries(server, owner);
        entries.sort(Comparator.comparingLong(ChargeEntry::placedGameTime));
        while (entries.size() > MAX_C4_PER_PLAYER) {
            ChargeEntry oldest = entries.remove(0);
            removeWithoutDrop(server, oldest, owner);
        }
        syncCount(sourceLevel, owner);
    }

    /**
     * The position argument is ignored; the newest charge survives only because it has the largest
     * placement time.
     */
    public static void enforceLimit(ServerLevel sourceLevel, UUID owner, BlockPos ignoredNewestPos) {
        enforceLimit(sourceLevel, owner);
    }

    @SuppressWarnings("null")
    public static DetonationResult detonateWithinRange(ServerPlayer player) {
        ServerLevel sourceLevel = player.m_284548_();
        UUID owner = player.m_20148_();
        MinecraftServer server = sourceLevel.m_7654_();
        List<ChargeEntry> entries = collectEntries(server, owner);
        List<ChargeEntry> inRange = new ArrayList<>();
        int outOfRange = 0;

        for (ChargeEntry entry : entries) {
            Vec3 position = resolvePosition(server, entry, owner);
            if (position == null) {
                continue;
            }
            // A charge in another dimension counts as out of range whatever its coordinates.
            if (!entry.levelKey().equals(sourceLevel.m_46472_()) || position.m_82557_(player.m_20182_()) > DETONATION_RANGE_SQR) {
                outOfRange++;
                continue;
            }
            inRange.add(entry);
        }

        List<PendingBlast> blasts = new ArrayList<>();
        for (ChargeEntry entry : inRange) {
            PendingBlast blast = prepareBlast(server, entry, owner);
            if (blast != null) {
                blasts.add(blast);
            }
        }

        for (PendingBlast blast : blasts) {
            detonate(blast);
        }

        syncCount(sourceLevel, owner);
        return new DetonationResult(blasts.size(), entries.size(), outOfRange);
    }

    /**
     * Returns the number of entries gathered, which includes attached charges whose target could
     * not be found and were only dropped from the tracker.
     */
    public static int destroyAll(ServerLevel sourceLevel, UUID owner) {
        MinecraftServer server = sourceLevel.m_7654_();
        List<ChargeEntry> entries = collectEntries(server, owner);
        for (ChargeEntry entry : entries) {
            removeWithoutDrop(server, entry, owner);
        }
        syncCount(sourceLevel, owner);
        return entries.size();
    }

    @SuppressWarnings("null")
    public static void removeAttachedTo(ServerLevel level, LivingEntity target) {
        ListTag charges = target.getPersistentData().m_128437_(ATTACHED_CHARGES_TAG, 10);
        Set<UUID> owners = new HashSet<>();
        for (int i = 0; i < charges.size(); i++) {
            CompoundTag charge = charges.m_128728_(i);
            if (charge.m_128403_(OWNER_TAG)) {
                owners.add(charge.m_128342_(OWNER_TAG));
            }
            if (charge.m_128403_(OWNER_TAG) && charge.m_128403_(CHARGE_ID_TAG)) {
                unregisterAttached(level, charge.m_128342_(OWNER_TAG), charge.m_128342_(CHARGE_ID_TAG));
            }
            discardAttachedVisual(level, charge);
        }
        target.getPersistentData().m_128473_(ATTACHED_CHARGES_TAG);
        owners.forEach(owner -> syncCount(level, owner));
    }

    public static void syncCount(ServerLevel sourceLevel, UUID owner) {
        syncCount(sourceLevel, owner, true);
    }

    /**
     * Nothing is sent when the owner is offline. The count is the number of tracker entries and is
     * not checked against the world, so it can include a block that has since vanished.
     */
    public static void syncCount(ServerLevel sourceLevel, UUID owner, boolean announce) {
        if (sourceLevel == null || owner == null) {
            return;
        }
        ServerPlayer player = sourceLevel.m_7654_().m_6846_().m_11259_(owner);
        if (player == null) {
            return;
        }
        int count = collectEntries(sourceLevel.m_7654_(), owner).size();
        ModNetworking.sendToPlayer(player, new C4ActiveCountS2CPacket(count, announce));
    }

    @SuppressWarnings("null")
    private static PendingBlast prepareBlast(MinecraftServer server, ChargeEntry entry, UUID owner) {
        ServerLevel level = server.m_129880_(entry.levelKey());
        if (level == null) {
            return null;
        }
        if (entry instanceof BlockEntry block) {
            if (!isValidOwnedC4(level, block.pos(), owner)) {
                return null;
            }
            Vec3 position = Vec3.m_82512_(block.pos());
            removeBlockWithoutDrop(level, block.pos(), owner);
            return new PendingBlast(level, position, null);
        }
        AttachedEntry attached = (AttachedEntry) entry;
        Entity entity = level.m_8791_(attached.targetId());
        if (entity instanceof LivingEntity living && living.m_6084_()) {
            Vec3 position = living.m_20182_().m_82520_(0.0, living.m_20206_() * 0.55, 0.0);
            removeAttachedCharge(level, living, owner, attached.chargeId());
            return new PendingBlast(level, position, living);
        }
        return null;
    }

    @SuppressWarnings("null")
    private static void detonate(PendingBlast blast) {
        // Victims are captured before the explosion: living players within 32 blocks (1024 is 32
        // squared). Only those found dead afterwards receive the advancement.
        List<ServerPlayer> possibleVictims = blast.level().m_6907_().stream()
            .filter(LivingEntity::m_6084_)
            .filter(player -> player.m_20182_().m_82557_(blast.position()) <= 1024.0)
            .toList();

        // The tag is set before the explosion so death handling during it can see it; a carrier
        // who dies keeps it.
        if (blast.attachedTarget() instanceof ServerPlayer bomb) {
            bomb.getPersistentData().m_128379_(C4_BOMB_DEATH_TAG, true);
        }

        WariumExplosionCompat.c4(blast.level(), blast.position().f_82479_, blast.position().f_82480_, blast.position().f_82481_);

        for (ServerPlayer victim : possibleVictims) {
            if (victim.m_21224_()) {
                awardSurprise(victim);
            }
        }

        if (blast.attachedTarget() instanceof ServerPlayer bomb && bomb.m_6084_()) {
            bomb.getPersistentData().m_128473_(C4_BOMB_DEATH_TAG);
        }
    }

    @SuppressWarnings("null")
    private static void awardSurprise(ServerPlayer player) {
        // Nothing happens if the advancement is not loaded; otherwise its "surprise" criterion is
        // awarded.
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(SURPRISE_ADVANCEMENT);
        if (advancement != null) {
            player.m_8960_().m_135988_(advancement, "surprise");
        }
    }

    @SuppressWarnings("null")
    private static Vec3 resolvePosition(MinecraftServer server, ChargeEntry entry, UUID owner) {
        ServerLevel level = server.m_129880_(entry.levelKey());
        if (level == null) {
            return null;
        }
        if (entry instanceof BlockEntry block) {
            return isValidOwnedC4(level, block.pos(), owner) ? Vec3.m_82512_(block.pos()) : null;
        }
        AttachedEntry attached = (AttachedEntry) entry;
        Entity entity = level.m_8791_(attached.targetId());
        return entity instanceof LivingEntity living && living.m_6084_() ? living.m_20182_() : null;
    }

    /**
     * Lists blocks first, then attached charges, skipping dimensions the server has no level for;
     * the tracker state is not checked against the world here.
     */
    private static List<ChargeEntry> collectEntries(MinecraftServer server, UUID owner) {
        resetIfNewServer(server);
        List<ChargeEntry> entries = new ArrayList<>();
        BLOCKS.forEach((dimension, byOwner) -> {
            if (server.m_129880_(dimension) == null) {
                return;
            }
            LinkedHashMap<BlockPos, Long> owned = byOwner.get(owner);
            if (owned != null) {
                owned.forEach((pos, time) -> entries.add(new BlockEntry(dimension, pos, time)));
            }
        });
        ATTACHED.forEach((dimension, byOwner) -> {
            if (server.m_129880_(dimension) == null) {
                return;
            }
            LinkedHashMap<UUID, AttachedC4> owned = byOwner.get(owner);
            if (owned != null) {
                owned.forEach((id, charge) -> entries.add(new AttachedEntry(dimension, id, charge.targetId(), charge.placedGameTime())));
            }
        });
        return entries;
    }

    @SuppressWarnings("null")
    private static boolean isValidOwnedC4(ServerLevel level, BlockPos pos, UUID owner) {
        return level.m_46805_(pos)
            && level.m_8055_(pos).m_60713_(C4Content.c4Block())
            && level.m_7702_(pos) instanceof C4BlockEntity c4
            && owner.equals(c4.getOwner());
    }

    @SuppressWarnings("null")
    private static void removeWithoutDrop(MinecraftServer server, ChargeEntry entry, UUID owner) {
        ServerLevel level = server.m_129880_(entry.levelKey());
        if (level == null) {
            return;
        }
        if (entry instanceof BlockEntry block) {
            removeBlockWithoutDrop(level, block.pos(), owner);
        } else {
            AttachedEntry attached = (AttachedEntry) entry;
            Entity entity = level.m_8791_(attached.targetId());
            if (entity instanceof LivingEntity living) {
                removeAttachedCharge(level, living, owner, attached.chargeId());
            } else {
                unregisterAttached(level, owner, attached.chargeId());
            }
        }
    }

    private static void removeBlockWithoutDrop(ServerLevel level, BlockPos pos, UUID owner) {
        // The block is cleared only if it is still a C4 block, but the tracker entry is removed
        // either way.
        if (level.m_46805_(pos) && level.m_8055_(pos).m_60713_(C4Content.c4Block())) {
            level.m_7471_(pos, false);
        }
        unregister(level, pos, owner);
    }

    private static void removeAttachedCharge(ServerLevel level, LivingEntity target, UUID owner, UUID chargeId) {
        ListTag charges = target.getPersistentData().m_128437_(ATTACHED_CHARGES_TAG, 10);
        // Walks backwards so removing an element does not shift indexes that are still to be
        // visited; duplicate ids are all removed.
        for (int i = charges.size() - 1; i >= 0; i--) {
            CompoundTag charge = charges.m_128728_(i);
            if (charge.m_128403_(CHARGE_ID_TAG) && chargeId.equals(charge.m_128342_(CHARGE_ID_TAG))) {
                discardAttachedVisual(level, charge);
                charges.remove(i);
            }
        }
        if (charges.isEmpty()) {
            target.getPersistentData().m_128473_(ATTACHED_CHARGES_TAG);
        } else {
            target.getPersistentData().m_128365_(ATTACHED_CHARGES_TAG, charges);
        }
        unregisterAttached(level, owner, chargeId);
    }

    @SuppressWarnings("null")
    private static void unregisterAttached(ServerLevel level, UUID owner, UUID chargeId) {
        Map<UUID, LinkedHashMap<UUID, AttachedC4>> byOwner = ATTACHED.get(level.m_46472_());
        if (byOwner == null) {
            return;
        }
        LinkedHashMap<UUID, AttachedC4> entries = byOwner.get(owner);
        if (entries == null) {
            return;
        }
        entries.remove(chargeId);
        prune(ATTACHED, level.m_46472_(), byOwner, owner, entries);
    }

    private static UUID spawnAttachedVisual(ServerLevel level, LivingEntity target, UUID chargeId) {
        AttachedC4VisualEntity visual = new AttachedC4VisualEntity(level, target, chargeId);
        // Returns null when the level refuses the spawn.
        return level.m_7967_(visual) ? visual.m_20148_() : null;
    }

    private static boolean hasAttachedVisual(ServerLevel level, CompoundTag charge) {
        if (!charge.m_128403_(VISUAL_ID_TAG)) {
            return false;
        }
        Entity entity = level.m_8791_(charge.m_128342_(VISUAL_ID_TAG));
        // A charge without a charge id accepts any live visual found under the stored id.
        return entity instanceof AttachedC4VisualEntity visual
            && visual.m_6084_()
            && (!charge.m_128403_(CHARGE_ID_TAG) || visual.represents(charge.m_128342_(CHARGE_ID_TAG)));
    }

    private static void discardAttachedVisual(ServerLevel level, CompoundTag charge) {
        if (!charge.m_128403_(VISUAL_ID_TAG)) {
            return;
        }
        Entity entity = level.m_8791_(charge.m_128342_(VISUAL_ID_TAG));
        if (entity instanceof AttachedC4VisualEntity) {
            entity.m_146870_();
        }
    }

    /**
     * Cleans up from the inside out: if removing the last position empties an owner's map, that
     * owner goes, and if that empties the dimension's map, the dimension goes too.
     */
    private static <K, V> void prune(Map<ResourceKey<Level>, Map<UUID, LinkedHashMap<K, V>>> root,
                                     ResourceKey<Level> dimension,
                                     Map<UUID, LinkedHashMap<K, V>> byOwner,
                                     UUID owner,
                                     LinkedHashMap<K, V> entries) {
        if (entries.isEmpty()) {
            byOwner.remove(owner);
        }
        if (byOwner.isEmpty()) {
            root.remove(dimension);
        }
    }

    /**
     * Sealed to these two records, so casting to AttachedEntry after failing the BlockEntry check
     * cannot fail.
     */
    private sealed interface ChargeEntry permits BlockEntry, AttachedEntry {
        ResourceKey<Level> levelKey();

        long placedGameTime();
    }

    private record BlockEntry(ResourceKey<Level> levelKey, BlockPos pos, long placedGameTime) implements ChargeEntry {
    }

    private record AttachedEntry(ResourceKey<Level> levelKey,
                                 UUID chargeId,
                                 UUID targetId,
                                 long placedGameTime) implements ChargeEntry {
    }

    private record AttachedC4(UUID targetId, long placedGameTime) {
    }

    /**
     * attachedTarget is null for block charges; a ServerPlayer here is the one flagged with
     * C4_BOMB_DEATH_TAG.
     */
    private record PendingBlast(ServerLevel level, Vec3 position, LivingEntity attachedTarget) {
    }
}
