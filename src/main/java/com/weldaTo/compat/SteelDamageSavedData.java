/*
 * Keeps a per-level record of crack stages for steel blocks, keyed by packed position, and reports
 * each stage through level.m_6801_ under a per-position breaker id, using -1 to remove it.
 * Projectile hits, explosions and outside callers only queue positions in pendingSync. The
 * END-phase level tick drains that queue into syncPosition or clear. Whenever m_46467_() is a
 * multiple of 20, refresh re-derives every stored stage from the block's integer "damage"
 * property. Breaking or placing a block drops its entry, and only the stage map is written by
 * m_7176_ and read by load.
 */
package com.weldaTo.compat;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "wariumtactics", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SteelDamageSavedData extends SavedData {
    private static final String DATA_NAME = "wariumtactics_c4_steel_damage";
    /**
     * Packed position to last reported crack stage in 0..9; this is the only state that is saved.
     */
    private final Map<Long, Integer> stages = new HashMap<>();
    /**
     * Packed positions waiting for the next END-phase tick; being a set, repeated observations of
     * one block within a tick collapse into one sync.
     */
    private final Set<Long> pendingSync = new HashSet<>();

    /**
     * Readers and writers all reach the queue and the stage map through this, passing load, the
     * no-arg constructor and DATA_NAME to m_164861_.
     */
    public static SteelDamageSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                SteelDamageSavedData::load,
                SteelDamageSavedData::new,
                DATA_NAME
        );
    }

    /**
     * Only queues the position, so the damage value is read at the END phase of the tick rather
     * than in the middle of the event that reported it.
     */
    public static void observe(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) return;
        if (!WariumExplosionCompat.isWariumSteel(level.m_8055_(pos))) return;
        get(level).pendingSync.add(pos.m_121878_());
    }

    /**
     * The dirty mark and the -1 report happen only if a stage was stored, but the queued entry is
     * always dropped, so an earlier observe for this position no longer syncs.
     */
    public static void clear(ServerLevel level, BlockPos pos) {
        SteelDamageSavedData data = get(level);
        if (data.stages.remove(pos.m_121878_()) != null) {
            data.m_77762_();
            level.m_6801_(breakerId(pos), pos, -1);
        }
        data.pendingSync.remove(pos.m_121878_());
    }

    /**
     * Unlike observe, this runs syncPosition at once and skips the steel check, so any block with
     * an integer damage property gets a stage.
     */
    public static void syncFromBlock(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) return;
        get(level).syncPosition(level, pos);
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Pending syncs run on every END-phase server tick; the full refresh runs only on the
        // ticks tested below.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;

        SteelDamageSavedData data = get(level);
        data.applyPendingSync(level);
        if ((level.m_46467_() % 20L) == 0L) data.refresh(level);
    }

    @SubscribeEvent
    public static void onBlockBroken(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // A broken block loses its stage, so whatever later occupies the position does not inherit
        // the overlay.
        clear(level, event.getPos());
    }

    @SubscribeEvent
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Placing over a position also resets it; a newly placed block has no stored stage until
        // it is observed.
        clear(level, event.getPos());
    }

    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        if (!(event.getProjectile().m_9236_() instanceof ServerLevel level)) return;
        if (!(event.getRayTraceResult() instanceof BlockHitResult hit)) return;
        // Projectiles from other namespaces are ignored even when they hit steel.
        if (!isWariumWeaponProjectile(event)) return;

        BlockPos pos = hit.m_82425_();
        if (WariumExplosionCompat.isWariumSteel(level.m_8055_(pos))) observe(level, pos);
    }

    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level) || event.getAffectedBlocks().isEmpty()) return;

        Set<Long> destroyed = new HashSet<>(event.getAffectedBlocks().size() * 2);
        for (BlockPos pos : event.getAffectedBlocks()) destroyed.add(pos.m_121878_());
        // Neighbours already considered in this blast; add returns false on repeats, so a block
        // touching several affected blocks is checked once.
        Set<Long> damagedThisBlast = new HashSet<>();

        // Steel blocks bordering the blast that survived it are queued for a crack-stage sync
        for (BlockPos affected : event.getAffectedBlocks()) {
            for (Direction direction : Direction.values()) {
                BlockPos candidate = affected.m_121945_(direction);
                long key = candidate.m_121878_();
                // Affected positions are skipped here, e.g. a steel neighbour touching three
                // affected blocks is tested once, and the affected blocks themselves are never
                // queued by this loop.
                if (destroyed.contains(key) || !damagedThisBlast.add(key)) continue;
                if (!WariumExplosionCompat.isWariumSteel(level.m_8055_(candidate))) continue;
                observe(level, candidate);
            }
        }
    }

    /**
     * Decides only by the namespace of the projectile's entity type; an unregistered type gives a
     * null key and false.
     */
    private static boolean isWariumWeaponProjectile(ProjectileImpactEvent event) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(event.getProjectile().m_6095_());
        if (id == null) return false;
        return switch (id.m_135827_()) {
            case "crusty_chunks", "warium", "valkyrien_warium", "wariumtactics" -> true;
            default -> false;
        };
    }

    private void applyPendingSync(ServerLevel level) {
        if (pendingSync.isEmpty()) return;
        // The queue is copied and cleared first, because clear below also removes from pendingSync
        // and would otherwise change the set being iterated.
        Set<Long> queued = new HashSet<>(pendingSync);
        pendingSync.clear();

        for (long key : queued) {
            BlockPos pos = BlockPos.m_122022_(key);
            // Positions where m_46805_ is false are dropped without a sync and are not re-queued.
            if (!level.m_46805_(pos)) continue;
            BlockState state = level.m_8055_(pos);
            IntegerProperty property = damageProperty(state);
            // A block that is no longer steel or has no integer damage property loses its stored
            // stage.
            if (property != null && WariumExplosionCompat.isWariumSteel(state)) {
                syncPosition(level, pos);
            } else {
                clear(level, pos);
            }
        }
    }

    /**
     * Every stored stage is re-sent through m_6801_ on each pass, even when unchanged; m_77762_ is
     * called once at the end, only if a value changed or an entry was removed.
     */
    private void refresh(ServerLevel level) {
        boolean changed = false;
        Iterator<Map.Entry<Long, Integer>> iterator = stages.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<Long, Integer> entry = iterator.next();
            BlockPos pos = BlockPos.m_122022_(entry.getKey());
            // Entries where m_46805_ is false stay in the map untouched until a later pass.
            if (!level.m_46805_(pos)) continue;

            BlockState state = level.m_8055_(pos);
            IntegerProperty property = damageProperty(state);
            if (!WariumExplosionCompat.isWariumSteel(state) || property == null) {
                level.m_6801_(breakerId(pos), pos, -1);
                // Removal goes through the iterator because the loop walks the map's entry set.
                iterator.remove();
                changed = true;
                continue;
            }

            int stage = crackStage(state.m_61143_(property), property);
            if (stage < 0) {
                level.m_6801_(breakerId(pos), pos, -1);
                iterator.remove();
                changed = true;
            } else {
                if (entry.getValue() != stage) {
                    entry.setValue(stage);
                    changed = true;
                }
                level.m_6801_(breakerId(pos), pos, stage);
            }
        }

        if (changed) m_77762_();
    }

    private void syncPosition(ServerLevel level, BlockPos pos) {
        long key = pos.m_121878_();
        BlockState state = level.m_8055_(pos);
        IntegerProperty property = damageProperty(state);
        // No damage property, or damage at the minimum, gives -1, which removes the entry and
        // clears the overlay.
        int stage = property == null ? -1 : crackStage(state.m_61143_(property), property);

        if (stage < 0) {
            if (stages.remove(key) != null) m_77762_();
            level.m_6801_(breakerId(pos), pos, -1);
            return;
        }

        Integer previous = stages.put(key, stage);
        // previous != stage compares an Integer with an int, so it unboxes and compares values;
        // m_77762_ runs only for a new or changed stage.
        if (previous == null || previous != stage) m_77762_();
        level.m_6801_(breakerId(pos), pos, stage);
    }

    private static IntegerProperty damageProperty(BlockState state) {
        if (state == null) return null;
        // Only a property named exactly "damage" on the block's state definition is used, and only
        // when it is an IntegerProperty.
        Property<?> property = state.m_60734_().m_49965_().m_61081_("damage");
        return property instanceof IntegerProperty integerProperty ? integerProperty : null;
    }

    private static int minDamage(IntegerProperty property) {
        // An empty value set gives 0 here and in maxDamage, and crackStage then returns -1.
        return property.m_6908_().stream().mapToInt(Integer::intValue).min().orElse(0);
    }

    private static int maxDamage(IntegerProperty property) {
        return property.m_6908_().stream().mapToInt(Integer::intValue).max().orElse(0);
    }

    // Maps the damage value onto the 0..9 block-breaking overlay stages; -1 means undamaged
    private static int crackStage(int damage, IntegerProperty property) {
        int min = minDamage(property);
        int max = maxDamage(property);
        if (damage <= min || max <= min) return -1;
        double fraction = (double) (damage - min) / (double) (max - min);
        // With allowed values 0..4 and damage 1, fraction is 0.25, ceil(2.5) = 3, minus 1 gives
        // stage 2; damage 4 gives ceil(10) - 1 = 9.
        return Math.max(0, Math.min(9, (int) Math.ceil(fraction * 10.0D) - 1));
    }

    // Stable per-position breaker id so overlays from different blocks don't replace each other
    private static int breakerId(BlockPos pos) {
        long value = pos.m_121878_();
        // Folds the 64-bit packed position by XORing its upper 32 bits into the lower 32, then
        // XORs in a fixed constant.
        return 0x5C400000 ^ (int) (value ^ (value >>> 32));
    }

    public static SteelDamageSavedData load(CompoundTag tag) {
        SteelDamageSavedData data = new SteelDamageSavedData();
        // Reads the "Entries" list of compound tags (tag type 10); each stage is clamped to 0..9,
        // so an out-of-range saved value still yields a valid stage.
        ListTag entries = tag.m_128437_("Entries", 10);
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag entry = entries.m_128728_(i);
            data.stages.put(entry.m_128454_("Pos"), Math.max(0, Math.min(9, entry.m_128451_("Stage"))));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag entries = new ListTag();
        stages.forEach((pos, stage) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128356_("Pos", pos);
            entry.m_128405_("Stage", stage);
            entries.add(entry);
        });
        tag.m_128365_("Entries", entries);
        return tag;
    }
}
