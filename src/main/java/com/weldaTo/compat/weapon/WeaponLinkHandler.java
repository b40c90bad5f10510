/*
 * Turns a main-hand right-click with a linker tool on a HUD link target into a deferred link
 * record. The click handler checks the target block and reads the control position stored on the
 * tool. It then adds a PendingLink to the static PENDING queue, which is the only state the two
 * handlers share. The end-of-tick handler walks that queue and skips entries whose level is absent
 * or whose fire tick has not arrived. It re-checks each remaining target, then records it as a
 * rotator, seat or channelled weapon link. The queue is held only in memory.
 */
package com.weldaTo.compat.weapon;

import java.util.Iterator;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Handles main-hand right-click on a HUD link target (whitelisted weapon,
 * rotator or control seat) with a valkyrien_warium linker or multi-linker
 * tool. The link is queued and recorded in {@link WeaponHudLinkSavedData}
 * on a later server tick, against the control position selected on the tool.
 */
@Mod.EventBusSubscriber(modid = "wariumtactics")
public class WeaponLinkHandler {

    private static final ResourceLocation LINKER_ID =
            new ResourceLocation("valkyrien_warium", "linker");

    private static final ResourceLocation MULTI_LINKER_ID =
            new ResourceLocation("valkyrien_warium", "multi_linker_tool");

    private static final ResourceLocation ROTATOR_ID = new ResourceLocation("valkyrien_warium", "rotator");
    private static final ResourceLocation VERTICAL_ROTATOR_ID = new ResourceLocation("valkyrien_warium", "vertical_rotator");
    private static final ResourceLocation CONTROL_SEAT_ID = new ResourceLocation("valkyrien_warium", "control_seat");


    private static final Set<String> MISSILE_HARDPOINT_PATHS = Set.of(
            "empty_missile_hardpoint",
            "strike_spear_missile_hardpoint",
            "radar_spear_missile_hardpoint",
            "fire_spear_missile_hardpoint",
            "seeker_spear_missile_hardpoint"
    );

    /**
     * Compares the item's registry key with id; an item with no registry key gives null and counts
     * as no match.
     */
    private static boolean isItem(ItemStack stack, ResourceLocation id) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key != null && key.equals(id);
    }

    /**
     * Returns the registry id of the block at pos, which may be null; every target check below
     * goes through this lookup.
     */
    private static ResourceLocation blockId(Level level, BlockPos pos) {
        return ForgeRegistries.BLOCKS.getKey(level.m_8055_(pos).m_60734_());
    }

    private static boolean isMissileHardpoint(Level level, BlockPos pos) {
        ResourceLocation id = blockId(level, pos);
        return id != null
                && "crusty_chunks".equals(id.m_135827_())
                && MISSILE_HARDPOINT_PATHS.contains(id.m_135815_());
    }

    /**
     * A block counts as a weapon only when WeaponHudService has an abbreviation for its id.
     */
    private static boolean isWhitelistedWeapon(Level level, BlockPos pos) {
        ResourceLocation id = blockId(level, pos);
        return id != null && WeaponHudService.hasAbbrev(id);
    }

    private static boolean isRotator(Level level, BlockPos pos) {
        ResourceLocation id = blockId(level, pos);
        return ROTATOR_ID.equals(id) || VERTICAL_ROTATOR_ID.equals(id);
    }

    private static boolean isControlSeat(Level level, BlockPos pos) {
        return CONTROL_SEAT_ID.equals(blockId(level, pos));
    }

    /**
     * Used both when the click arrives and again when the queued link fires, because the block can
     * change in between.
     */
    private static boolean isHudLinkTarget(Level level, BlockPos pos) {
        return isWhitelistedWeapon(level, pos) || isRotator(level, pos) || isControlSeat(level, pos);
    }

    /**
     * All three of SelectedX, SelectedY and SelectedZ must be present; a tool with no tag or a
     * partial selection yields null, and the click is then ignored.
     */
    private static BlockPos readSelectedControlPos(ItemStack held) {
        CompoundTag it = held.m_41783_();
        if (it != null && it.m_128441_("SelectedX") && it.m_128441_("SelectedY") && it.m_128441_("SelectedZ")) {
            return BlockPos.m_274561_(it.m_128459_("SelectedX"), it.m_128459_("SelectedY"), it.m_128459_("SelectedZ"));
        }
        return null;
    }

    /**
     * Channel wins over WeaponChannel when both exist; the value is floored and clamped to 0..9,
     * and a missing key or any thrown error leaves 0. Example: Channel 3.7 gives 3, Channel -2
     * gives 0, WeaponChannel 12 gives 9.
     */
    private static int readNativeChannel(CompoundTag tag) {
        int ch = 0;
        try {
            if (tag.m_128441_("Channel"))
                ch = (int) Math.floor(tag.m_128459_("Channel"));
            else if (tag.m_128441_("WeaponChannel"))
                ch = (int) Math.floor(tag.m_128459_("WeaponChannel"));
        } catch (Throwable ignored) {
        }

        if (ch < 0) return 0;
        if (ch > 9) return 9;
        return ch;
    }

    /**
     * The dimension is kept as an id so the tick handler can look the level up again from the
     * server.
     */
    private record PendingLink(ResourceLocation dim, long fireTick, BlockPos controlPos, BlockPos targetPos, UUID playerId) {}
    /**
     * Concurrent queue shared by the click and tick handlers; its iterator allows removal while
     * walking it.
     */
    private static final Queue<PendingLink> PENDING = new ConcurrentLinkedQueue<>();

    /**
     * Lowest priority, so this runs after handlers registered at higher priorities; it never
     * cancels or alters the event itself.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock e) {
        if (e.getHand() != InteractionHand.MAIN_HAND) return;

        Level level = e.getLevel();
        if (level.f_46443_) return; // server-authoritative

        Player player = e.getEntity();

        ItemStack held = e.getItemStack();
        BlockPos pos = e.getPos();
        // A target without a block entity is rejected before the registry checks run.
        BlockEntity be = level.m_7702_(pos);
        if (be == null) return;

        if (!isHudLinkTarget(level, pos)) return;

        boolean usingLinker = isItem(held, LINKER_ID) || isItem(held, MULTI_LINKER_ID);
        if (!usingLinker) return;

        // Pull the selected control position from the linker's SelectedX/Y/Z NBT
        BlockPos control = readSelectedControlPos(held);
        if (control == null) return;

        if (level instanceof ServerLevel sl) {
            // fireTick is the level's game time plus one, so the link is applied at a later tick
            // end rather than inside the click.
            PENDING.add(new PendingLink(sl.m_46472_().m_135782_(), sl.m_46467_() + 1L, control, pos, player.m_20148_()));
            return;
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        Iterator<PendingLink> it = PENDING.iterator();
        while (it.hasNext()) {
            PendingLink p = it.next();
            // Resolves the stored dimension id back to a level; if that level is not available the
            // entry stays queued and is retried next tick, as are entries whose fireTick is still
            // ahead.
            ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, p.dim));
            if (level == null) continue;
            if (level.m_46467_() < p.fireTick) continue;

            // Stale entries, where the block is no longer a target or has lost its block entity,
            // are dropped without recording anything.
            if (!isHudLinkTarget(level, p.targetPos)) { it.remove(); continue; }
            BlockEntity be = level.m_7702_(p.targetPos);
            if (be == null) { it.remove(); continue; }

            // Record the link in the saved data, by target kind.
            WeaponHudLinkSavedData links = WeaponHudLinkSavedData.get(level);
            // Rotator is tested before control seat, and anything else that passed the target
            // check is treated as a weapon whose channel comes from its block entity's persistent
            // data.
            if (isRotator(level, p.targetPos)) {
                links.linkRotator(p.controlPos, p.targetPos);
            } else if (isControlSeat(level, p.targetPos)) {
                links.linkSeat(p.controlPos, p.targetPos);
            } else {
                int channel = readNativeChannel(be.getPersistentData());
                links.linkWeapon(p.controlPos, channel, p.targetPos);
            }

            // Removed only after recording, so a processed link is never applied twice.
            it.remove();
        }
    }

}
