/*
 * Lets autocannon drum blocks hold small flak shells and swaps the projectiles fired next to such
 * a drum. Drum state lives in the block entity's persistent data: an Ammo number, an AmmoType
 * string and a WT_SmallFlakDrum flag that marks flak contents. A main-hand right click on a drum
 * either loads shells from the held stack or, with an empty hand, takes one back out. Callers
 * bracket a shot with matching pushFireContext and popFireContext calls. While the innermost
 * context names a flagged drum in the same level, joining HugeHEBulletFireEntity projectiles are
 * cancelled and replaced, and the pop resets a drum left at zero.
 */
package com.weldaTo.compat;

import com.weldaTo.ModItems;

import java.util.ArrayDeque;
import java.util.Deque;

import net.mcreator.crustychunks.entity.HugeHEBulletFireEntity;
import net.mcreator.crustychunks.init.CrustyChunksModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Adds the small-pellet flak loop to the stock autocannon drums:
 * - SmallPF ammo is stored under the stock SmallHE ammo type
 * - Loaded small-flak drums read out separately
 * - Every shot fired while a small-flak drum is adjacent is replaced with the flak shell projectile
 */
@Mod.EventBusSubscriber(modid = "wariumtactics", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SmallFlakAutocannonCompat {
    /**
     * Blocks and items are matched by registry key. BASE_SMALL_HE_ID names the item that a
     * flak-flagged drum refuses.
     */
    private static final ResourceLocation DRUM_ID = new ResourceLocation("crusty_chunks", "autocannon_drum");
    private static final ResourceLocation LIGHT_AC_ID = new ResourceLocation("crusty_chunks", "light_autocannon");
    private static final ResourceLocation ROTARY_AC_ID = new ResourceLocation("crusty_chunks", "rotary_auto_cannon");
    private static final ResourceLocation BASE_SMALL_HE_ID = new ResourceLocation("crusty_chunks", "huge_he_bullet");

    /**
     * Keys in the drum block entity's persistent data; DISPLAY_AMMO_TYPE is used only in
     * showReadout, never written to the tag.
     */
    private static final String TAG_AMMO = "Ammo";
    private static final String TAG_AMMO_TYPE = "AmmoType";
    private static final String TAG_CUSTOM = "WT_SmallFlakDrum";
    private static final String INTERNAL_AMMO_TYPE = "SmallHE";
    private static final String DISPLAY_AMMO_TYPE = "SmallPF";
    /**
     * Loading never takes the count above this.
     */
    private static final int SMALL_AUTOCANNON_DRUM_CAP = 200;

    /**
     * A deque rather than a single slot, so nested fire calls on one thread each get their own
     * context; withInitial makes get() return a fresh empty deque after remove().
     */
    private static final ThreadLocal<Deque<FireContext>> ACTIVE_CONTEXT = ThreadLocal.withInitial(ArrayDeque::new);

    private SmallFlakAutocannonCompat() {
    }

    /**
     * drumPos is null for the inactive marker pushed when no flagged drum with ammo is adjacent.
     */
    private record FireContext(ServerLevel level, BlockPos cannonPos, BlockPos drumPos) {
    }

    /**
     * Pushes a live context only when a tagged drum with ammo is adjacent. Otherwise an inactive
     * marker is pushed so the matching pop stays paired, and the stock shot is left alone.
     */
    public static void pushFireContext(net.minecraft.world.level.Level level, BlockPos cannonPos) {
        // On a non-ServerLevel nothing is pushed; popFireContext returns quietly on an empty
        // deque.
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        BlockPos drumPos = findTaggedAdjacentDrum(serverLevel, cannonPos);
        if (drumPos == null) {
            ACTIVE_CONTEXT.get().push(new FireContext(serverLevel, cannonPos.m_7949_(), null));
            return;
        }
        ACTIVE_CONTEXT.get().push(new FireContext(serverLevel, cannonPos.m_7949_(), drumPos.m_7949_()));
    }

    public static void popFireContext() {
        Deque<FireContext> stack = ACTIVE_CONTEXT.get();
        if (stack.isEmpty()) {
            return;
        }
        FireContext ctx = stack.pop();
        // Only live contexts touch the drum, and cleanupDrumState leaves any drum that still has
        // ammo unchanged.
        if (ctx.drumPos() != null) {
            cleanupDrumState(ctx.level(), ctx.drumPos());
        }
        // Once the outermost context is popped, the per-thread deque is dropped, and the next
        // get() builds a new one.
        if (stack.isEmpty()) {
            ACTIVE_CONTEXT.remove();
        }
    }

    private static boolean isContextActiveFor(ServerLevel level) {
        Deque<FireContext> stack = ACTIVE_CONTEXT.get();
        // Only the innermost context counts, and only for the same ServerLevel instance, so an
        // inactive inner marker turns replacement off even while an outer context is live.
        return !stack.isEmpty() && stack.peek().drumPos() != null && stack.peek().level() == level;
    }

    /**
     * HIGHEST priority with receiveCanceled means this handler also sees clicks that other
     * handlers have already cancelled. Each branch that handles the click cancels it and sets an
     * explicit result.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void onRightClickDrum(net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickBlock event) {
        net.minecraft.world.level.Level level = event.getLevel();
        if (level.f_46443_) {
            return;
        }
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }

        BlockPos pos = event.getPos();
        BlockState state = level.m_8055_(pos);
        if (!isAutocannonDrum(state)) {
            return;
        }

        Player player = event.getEntity();
        ItemStack held = player.m_21120_(event.getHand());
        BlockEntity be = level.m_7702_(pos);
        if (be == null) {
            return;
        }

        CompoundTag tag = be.getPersistentData();
        // The stored value is floored before use, so 3.7 counts as 3 here.
        int ammo = (int) Math.floor(tag.m_128459_(TAG_AMMO));
        boolean custom = tag.m_128471_(TAG_CUSTOM);
        String ammoType = tag.m_128461_(TAG_AMMO_TYPE);
        net.minecraft.world.item.Item baseSmallHe =
                ForgeRegistries.ITEMS.getValue(BASE_SMALL_HE_ID);

        // A flagged drum refuses the huge_he_bullet item outright, so that item cannot be added to
        // flak ammo through this click.
        if (custom && baseSmallHe != null && held.m_41720_() == baseSmallHe) {
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
            return;
        }

        // An empty hand on a flagged drum with ammo takes one shell out; if giveShellToPlayer
        // leaves any behind, it goes to m_36176_. The flag is kept only while ammo remains, so
        // taking the last shell resets the drum to Null.
        if (held.m_41619_() && custom && ammo > 0) {
            ItemStack out = new ItemStack(ModItems.SMALL_FLAK_SHELL.get());
            if (!giveShellToPlayer(player, out)) {
                player.m_36176_(out, false);
            }
            int newAmmo = ammo - 1;
            setDrumAmmo(level, pos, be, tag, newAmmo, newAmmo > 0);
            showReadout(player, newAmmo);
            playDrumSound(level, pos);
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            return;
        }

        // Any held item other than the flak shell leaves the event untouched for other handlers.
        if (held.m_41720_() != ModItems.SMALL_FLAK_SHELL.get()) {
            return;
        }

        // Loading requires the drum to be empty or already flagged with type SmallHE. For example,
        // 50 unflagged rounds give FAIL, while a drum at 0 of any type is accepted.
        if (ammo > 0 && (!custom || !INTERNAL_AMMO_TYPE.equals(ammoType))) {
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
            return;
        }

        // For example, 190 in the drum and 16 held gives toLoad 10; a full drum gives 0, and the
        // click fails.
        int toLoad = Math.min(SMALL_AUTOCANNON_DRUM_CAP - ammo, held.m_41613_());
        if (toLoad <= 0) {
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
            return;
        }

        held.m_41774_(toLoad);
        int newAmmo = ammo + toLoad;
        // Passing true sets the flag, which turns a previously empty drum into a flak drum.
        setDrumAmmo(level, pos, be, tag, newAmmo, true);
        showReadout(player, newAmmo);
        playDrumSound(level, pos);
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void onProjectileJoin(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // With no live context for this level, every joining entity is left alone.
        if (!isContextActiveFor(level)) {
            return;
        }

        Entity entity = event.getEntity();
        // Only entities that are both HugeHEBulletFireEntity and Projectile are swapped; anything
        // else spawned during the shot passes through.
        if (!(entity instanceof HugeHEBulletFireEntity) || !(entity instanceof Projectile oldProjectile)) {
            return;
        }

        // Cancelling keeps the original out of the level. The replacement copies its position,
        // motion, both rotation values and owner, is marked through SmallFlakBurstSupport, and is
        // added in its place.
        event.setCanceled(true);
        var replacement = new net.mcreator.crustychunks.entity.SmallFlakShellProjectileEntity(
                CrustyChunksModEntities.SMALL_FLAK_SHELL_PROJECTILE.get(), level
        );
        replacement.m_6034_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
        replacement.m_20256_(entity.m_20184_());
        replacement.m_146922_(entity.m_146908_());
        replacement.m_146926_(entity.m_146909_());
        if (oldProjectile.m_19749_() != null) {
            replacement.m_5602_(oldProjectile.m_19749_());
        }
        SmallFlakBurstSupport.mark(replacement);
        level.m_7967_(replacement);
    }

    /**
     * Resets a drum only when its floored ammo is zero or less. It sets Ammo to 0 and AmmoType to
     * Null, removes the flag, calls m_6596_ and then m_7260_ with the unchanged state.
     */
    private static void cleanupDrumState(ServerLevel level, BlockPos pos) {
        BlockEntity be = level.m_7702_(pos);
        if (be == null) {
            return;
        }

        CompoundTag tag = be.getPersistentData();
        // findTaggedAdjacentDrum tests the raw value against 0 while this floors it first, so a
        // stored 0.5 still makes a drum live there but gets it reset here.
        int ammo = (int) Math.floor(tag.m_128459_(TAG_AMMO));
        if (ammo > 0) {
            return;
        }

        tag.m_128347_(TAG_AMMO, 0.0D);
        tag.m_128359_(TAG_AMMO_TYPE, "Null");
        tag.m_128473_(TAG_CUSTOM);
        be.m_6596_();
        BlockState state = level.m_8055_(pos);
        level.m_7260_(pos, state, state, 3);
    }

    /**
     * Writes ammo clamped at 0. A positive count sets type SmallHE and sets or removes the flag
     * according to custom, while zero or less always resets to Null with no flag.
     */
    private static void setDrumAmmo(
            net.minecraft.world.level.Level level,
            BlockPos pos,
            BlockEntity be,
            CompoundTag tag,
            int ammo,
            boolean custom
    ) {
        tag.m_128347_(TAG_AMMO, Math.max(0, ammo));
        if (ammo > 0) {
            tag.m_128359_(TAG_AMMO_TYPE, INTERNAL_AMMO_TYPE);
            if (custom) {
                tag.m_128379_(TAG_CUSTOM, true);
            } else {
                tag.m_128473_(TAG_CUSTOM);
            }
        } else {
            tag.m_128359_(TAG_AMMO_TYPE, "Null");
            tag.m_128473_(TAG_CUSTOM);
        }
        be.m_6596_();
        BlockState state = level.m_8055_(pos);
        level.m_7260_(pos, state, state, 3);
    }

    /**
     * Builds a line such as SmallPF 37/200 using § colour codes and passes it with true as the
     * second argument.
     */
    private static void showReadout(Player player, int ammo) {
        player.m_5661_(
                net.minecraft.network.chat.Component.m_237113_(
                        "§4" + DISPLAY_AMMO_TYPE + "§6" + ammo + "§8/§6" + SMALL_AUTOCANNON_DRUM_CAP
                ),
                true
        );
    }

    /**
     * Places the shell in four passes: merge into matching stacks in slots 0–8, then in the rest
     * of the list, then fill empty slots in that same order, and finally try the inventory's
     * m_36054_. Returns true only when nothing is left over.
     */
    private static boolean giveShellToPlayer(Player player, ItemStack stack) {
        if (stack.m_41619_()) {
            return true;
        }

        mergeIntoRange(player, stack, 0, 9);
        mergeIntoRange(player, stack, 9, player.m_150109_().f_35974_.size());
        placeIntoEmptyRange(player, stack, 0, 9);
        placeIntoEmptyRange(player, stack, 9, player.m_150109_().f_35974_.size());

        // When m_36054_ reports success, the count is zeroed here so the result below reads as
        // fully placed.
        if (!stack.m_41619_() && player.m_150109_().m_36054_(stack)) {
            stack.m_41764_(0);
        }

        // The inventory and f_36096_ are notified after every attempt, even when nothing moved.
        player.m_150109_().m_6596_();
        player.f_36096_.m_38946_();
        return stack.m_41619_();
    }

    /**
     * Tops up stacks of the same item whose m_41753_ is true, up to the smaller of the item's and
     * the inventory's limit. For example, with a limit of 64, an existing 60 and 10 incoming, 4
     * move and 6 remain.
     */
    private static void mergeIntoRange(Player player, ItemStack stack, int startInclusive, int endExclusive) {
        if (stack.m_41619_()) {
            return;
        }
        for (int slot = startInclusive; slot < endExclusive; slot++) {
            ItemStack existing = player.m_150109_().m_8020_(slot);
            if (existing.m_41619_()) {
                continue;
            }
            if (existing.m_41720_() != stack.m_41720_() || !existing.m_41753_()) {
                continue;
            }
            int max = Math.min(existing.m_41741_(), player.m_150109_().m_6893_());
            int room = max - existing.m_41613_();
            if (room <= 0) {
                continue;
            }
            int moved = Math.min(room, stack.m_41613_());
            existing.m_41769_(moved);
            stack.m_41774_(moved);
            if (stack.m_41619_()) {
                return;
            }
        }
    }

    private static void placeIntoEmptyRange(Player player, ItemStack stack, int startInclusive, int endExclusive) {
        if (stack.m_41619_()) {
            return;
        }
        for (int slot = startInclusive; slot < endExclusive; slot++) {
            ItemStack existing = player.m_150109_().m_8020_(slot);
            if (!existing.m_41619_()) {
                continue;
            }
            // Each empty slot receives a copy holding up to the stack's own limit, and the source
            // shrinks by the same count, so the total is kept.
            int moved = Math.min(stack.m_41613_(), stack.m_41741_());
            ItemStack inserted = stack.m_41777_();
            inserted.m_41764_(moved);
            player.m_150109_().m_6836_(slot, inserted);
            stack.m_41774_(moved);
            if (stack.m_41619_()) {
                return;
            }
        }
    }

    private static void playDrumSound(net.minecraft.world.level.Level level, BlockPos pos) {
        level.m_5594_(null, pos, SoundEvents.f_12028_, SoundSource.NEUTRAL, 3.0F, 2.0F);
    }

    /**
     * Matches by registry key, so only the block registered as crusty_chunks:autocannon_drum
     * qualifies.
     */
    private static boolean isAutocannonDrum(BlockState state) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        return DRUM_ID.equals(id);
    }

    /**
     * Checks the six neighbours in Direction.values() order and returns the first drum with the
     * flag set and a raw Ammo above 0. A cannon touching two flagged drums therefore uses the one
     * earlier in that order.
     */
    private static BlockPos findTaggedAdjacentDrum(net.minecraft.world.level.Level level, BlockPos cannonPos) {
        for (Direction direction : Direction.values()) {
            BlockPos testPos = cannonPos.m_121945_(direction);
            if (!isAutocannonDrum(level.m_8055_(testPos))) {
                continue;
            }
            BlockEntity be = level.m_7702_(testPos);
            if (be == null) {
                continue;
            }
            CompoundTag tag = be.getPersistentData();
            if (tag.m_128471_(TAG_CUSTOM) && tag.m_128459_(TAG_AMMO) > 0.0D) {
                return testPos;
            }
        }
        return null;
    }

    /**
     * Returns the first neighbour registered as the light or rotary autocannon, or null if there
     * is none.
     */
    private static BlockPos findAdjacentLightOrRotaryWeapon(net.minecraft.world.level.Level level, BlockPos drumPos) {
        for (Direction direction : Direction.values()) {
            BlockPos testPos = drumPos.m_121945_(direction);
            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(level.m_8055_(testPos).m_60734_());
            if (LIGHT_AC_ID.equals(id) || ROTARY_AC_ID.equals(id)) {
                return testPos;
            }
        }
        return null;
    }
}
