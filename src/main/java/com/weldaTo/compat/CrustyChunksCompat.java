package com.weldaTo.compat;

import com.weldaTo.FlashbangShellEntity;
import com.weldaTo.ModItems;
import com.weldaTo.compat.weapon.WariumWeaponBarrelHooks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.PlayLevelSoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Crusty Chunks integration:
 * <p>
 * Heavy Machinegun ammo:
 * - Empty a loaded HE/Flashbang HMG into a Machine Gun Box
 * - Load ONLY HE/Flashbang boxes (AmmoSize == 2 or 3) into an HMG via right-click
 * - Replace HMG shots from an HE/Flashbang-loaded HMG with grenade projectiles
 * <p>
 * Grenade shells (CC-side ammo-box tooltip + loading):
 * - HE shells             => AmmoSize == 2
 * - Flashbang             => AmmoSize == 3
 * <p>
 * HMG load:
 * - If HMG is EMPTY, you can right-click it with an HE/Flashbang ammo box
 * while HOLDING the box:
 * * Insert 1 box worth into the HMG
 * * Consume ONE ammo box from your held stack
 * <p>
 * Purge:
 * When we remove a LOADED HMG, Crusty may drop the belt as an ItemEntity.
 * We baseline-purge:
 * - total XL-in-your-inventory + XL-dropped-nearby for MG boxes.
 */
@Mod.EventBusSubscriber(modid = "wariumtactics", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class CrustyChunksCompat {

     // Constants
    private static final String CRUSTY_MODID = "crusty_chunks";

    // Item IDs
    private static final ResourceLocation MG_BOX_ID =
            new ResourceLocation(CRUSTY_MODID, "machine_gun_box");
    private static final ResourceLocation GRENADE_SHELL_ID =
            new ResourceLocation(CRUSTY_MODID, "grenade_shell");
    private static final ResourceLocation FLASHBANG_SHELL_ID =
            new ResourceLocation("wariumtactics", "flashbang_shell");

    // Block IDs
    private static final ResourceLocation HEAVY_MACHINE_GUN_BLOCK_ID =
            new ResourceLocation(CRUSTY_MODID, "heavy_machine_gun");
    private static final ResourceLocation IMPACT_GRENADE_PROJECTILE_ID =
            new ResourceLocation(CRUSTY_MODID, "impact_grenade_projectile");
    private static final ResourceLocation EXTRA_LARGE_CASING_ID =
            new ResourceLocation(CRUSTY_MODID, "extra_large_casing");

    // HMG projectile IDs
    private static final ResourceLocation HMG_EXTRA_LARGE_BULLET_FIRE_ID =
            new ResourceLocation(CRUSTY_MODID, "extra_large_bullet_fire");
    private static final ResourceLocation HMG_MEDIUM_SHOT_ID =
            new ResourceLocation(CRUSTY_MODID, "distantshotmedium");
    private static final ResourceLocation HMG_LARGE_SHOT_ID =
            new ResourceLocation(CRUSTY_MODID, "largeshot");
    private static final ResourceLocation HMG_XL_SHOT_ID =
            new ResourceLocation(CRUSTY_MODID, "autocannonshot");

    // CC ammo-box NBT keys
    private static final String TAG_AMMO = "Ammo";
    private static final String TAG_AMMO_SIZE = "AmmoSize";

    // HMG BE NBT keys
    private static final String BE_LOADED = "Loaded";
    private static final String BE_AMMO = "Ammo";
    /**
     * The key strings are stored in saved block and player data, so changing one leaves existing
     * values unread.
     */
    private static final String BE_HE_FLAG = "GrenadeShellHE";
    private static final String BE_FLASHBANG_FLAG = "FlashbangShellHE";

    // Load rules
    private static final int MAX_HE_SHELLS = 32;

    // CC ammo-box sizes (NBT)
    private static final double AMMO_SIZE_HE = 2.0;
    /**
     * AmmoSize values are 1.0 for XL, 2.0 for HE and 3.0 for flashbang. Every check here uses
     * exact equality on them.
     */
    private static final double AMMO_SIZE_FLASHBANG = 3.0;
    private static final double AMMO_SIZE_XL = 1.0;

    // Speed
    private static final double HMG_GRENADE_SPEED = 5.0;

    // Anti-spam guard
    private static final String BE_GRENADE_LAST_FIRE_TICK = "GrenadeShellLastFireTick";
    /**
     * Measured in game ticks. It sets the minimum gap between two grenades from one HMG.
     */
    private static final int GRENADE_TICKS_BETWEEN_SHOTS = 4;

    // Purge tick tag (player)
    private static final String PLAYER_PURGE_TICKS_TAG = "WariumTactics_HmgPurgeXlTicks";

    // Baseline XL box count (player) right before purge starts
    private static final String PLAYER_XL_BASELINE_TAG = "WariumTactics_HmgXlBaseline";

    // Purge duration (ticks)
    private static final int PURGE_WINDOW_TICKS = 40;

    // Sounds
    private static final ResourceLocation SND_GL_DISTANT =
            new ResourceLocation(CRUSTY_MODID, "medium_small_explosion_distant");
    private static final ResourceLocation SND_GL_BLOOP =
            new ResourceLocation(CRUSTY_MODID, "bloop");
    private static final ResourceLocation SND_GL_AUTOCANNON =
            new ResourceLocation(CRUSTY_MODID, "autocannonshot");

    // Suppress other sounds near a firing HMG for a few ticks so our grenade-launcher layers are heard.
    private static final Map<String, Long> GRENADE_SOUND_SUPPRESS_UNTIL = new ConcurrentHashMap<>();
    private static final int SUPPRESS_RADIUS_BLOCKS = 3;
    private static final int SUPPRESS_WINDOW_TICKS = 3;

    // Delay the actual pow so it arrives later than the bullet/pew.
    // Each entry remembers its dimension.
   private static final List<PendingGrenadeSounds> PENDING_SOUNDS = new ArrayList<>();

    private static final class PendingGrenadeSounds {

        final ResourceLocation dim;
        final long fireTick;
        final BlockPos pos;

        PendingGrenadeSounds(ResourceLocation dim, long fireTick, BlockPos pos) {
            this.dim = dim;
            this.fireTick = fireTick;
            this.pos = pos;
        }
    }

    /**
     * Loads HE/Flashbang shells from the other hand into a Crusty MG Box,
     * or extracts one shell when the other hand is empty.
     */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!ModList.get().isLoaded(CRUSTY_MODID))
            return; // Failsafe

        Player player = event.getEntity();
        InteractionHand usedHand = event.getHand();

        // The other hand is whichever hand did not fire this event, so a box held in either hand
        // can take shells from the opposite hand.
        ItemStack usedStack = player.m_21120_(usedHand);
        ItemStack otherStack = player.m_21120_(usedHand == InteractionHand.MAIN_HAND
                ? InteractionHand.OFF_HAND
                : InteractionHand.MAIN_HAND);

        Item mgBoxItem = ForgeRegistries.ITEMS.getValue(MG_BOX_ID);
        if (mgBoxItem == null)
            return;
        if (usedStack.m_41720_() != mgBoxItem)
            return;

        Item grenadeShellItem = ForgeRegistries.ITEMS.getValue(GRENADE_SHELL_ID);
        if (grenadeShellItem == null)
            return;

        Item flashbangShellItem = ModItems.FLASHBANG_SHELL.get();

        CompoundTag tag = usedStack.m_41784_();
        // Ammo and AmmoSize are stored as doubles. Ammo is floored to an int, and AmmoSize is
        // compared with exact equality against 1.0, 2.0 and 3.0.
        int ammo = (int) Math.floor(tag.m_128459_(TAG_AMMO));
        double ammoSize = tag.m_128459_(TAG_AMMO_SIZE);

        // ------------------------------------------------------------
        // CASE A: Other hand is not a shell (extract one shell if it is empty)
        // ------------------------------------------------------------
        if (otherStack.m_41720_() != grenadeShellItem && otherStack.m_41720_() != flashbangShellItem) {
            // Only extract if the other hand is empty and it's a valid HE/Flashbang ammo box (AmmoSize==2 or 3) AND has ammo
            if (otherStack.m_41619_() && (ammoSize == AMMO_SIZE_HE || ammoSize == AMMO_SIZE_FLASHBANG) && ammo > 0) {
                // Only the server changes the stack and gives out the shell. Sound and
                // cancellation still happen on both sides, so the box's own right-click use does
                // not run on either side.
                if (!player.m_9236_().f_46443_) {
                    // AmmoSize 3 gives a flashbang shell. Every other size accepted above (only 2)
                    // gives an HE grenade shell.
                    Item itemToDrop = ammoSize == AMMO_SIZE_FLASHBANG ? flashbangShellItem : grenadeShellItem;
                    ItemStack shell = new ItemStack(itemToDrop, 1);
                    // The shell goes to the inventory if it fits, otherwise it is dropped at the
                    // player.
                    if (!player.m_150109_().m_36054_(shell)) {
                        player.m_36176_(shell, false);
                    }
                    // Exactly one shell leaves per click. Example: Ammo 5.0 becomes 4.0.
                    tag.m_128347_(TAG_AMMO, ammo - 1);
                }
                playAmmoBoxReloadSound(player.m_9236_(), player.m_20183_());
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
            }
            return;
        }

        // ------------------------------------------------------------
        // CASE B: Loading shells (other hand is a shell)
        // ------------------------------------------------------------
        boolean isFlashbang = otherStack.m_41720_() == flashbangShellItem;
        // The shell type in the other hand decides the box type: flashbang shells need size 3,
        // grenade shells size 2.
        double targetSize = isFlashbang ? AMMO_SIZE_FLASHBANG : AMMO_SIZE_HE;

        boolean isEmptyBox = ammo <= 0;
        boolean isSameType = ammoSize == targetSize;

        // Reject mixing if box is NOT empty and NOT same type
        // (Allows empty boxes to reset to the new type)
        if (!isEmptyBox && !isSameType) {
            // A refused mix still cancels the event, so the click is used up and the box does
            // nothing else.
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            return;
        }

        // If we are empty but changing type, force reset the box type
        if (isEmptyBox && !isSameType) {
            // An empty box of any other size, XL included, is retyped to the shell type before
            // loading.
            tag.m_128347_(TAG_AMMO, 0);
            tag.m_128347_(TAG_AMMO_SIZE, targetSize);
            ammoSize = targetSize; // Update local var
            ammo = 0;
        } else {
            ammo = (int) Math.floor(tag.m_128459_(TAG_AMMO));
        }

        // Space is measured against the 32-shell cap. Example: 30 loaded and 5 shells in hand
        // gives space 2, so 2 load and 3 stay in hand.
        int space = MAX_HE_SHELLS - ammo;
        if (space <= 0) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            return;
        }

        // Unlike extraction, loading is not limited to the server and runs on both sides.
        int toLoad = Math.min(space, otherStack.m_41613_());
        if (toLoad <= 0) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            return;
        }

        // The shells come out of the other hand's stack before the box count is written, so the
        // total number of shells stays the same.
        otherStack.m_41774_(toLoad);
        tag.m_128347_(TAG_AMMO, ammo + toLoad);

        playAmmoBoxReloadSound(player.m_9236_(), player.m_20183_());

        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    /**
     * Overrides Crusty's tooltip so it shows W/32
     * where W = shells loaded.
     */
    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        if (!ModList.get().isLoaded(CRUSTY_MODID))
            return; // Failsafe

        ItemStack stack = event.getItemStack();
        Item mgBoxItem = ForgeRegistries.ITEMS.getValue(MG_BOX_ID);
        if (mgBoxItem == null)
            return;
        if (stack.m_41720_() != mgBoxItem)
            return;

        CompoundTag tag = stack.m_41784_();
        double ammoSize = tag.m_128459_(TAG_AMMO_SIZE);
        // Only HE and flashbang boxes get the rewritten line. XL and other sizes keep their
        // existing tooltip.
        if (ammoSize != AMMO_SIZE_HE && ammoSize != AMMO_SIZE_FLASHBANG)
            return;

        int ammo = (int) Math.floor(tag.m_128459_(TAG_AMMO));

        List<Component> tip = event.getToolTip();
        String label = (ammoSize == AMMO_SIZE_FLASHBANG) ? "FB" : "HE";
        // Renders as, for example, "HE 12/32" or "FB 3/32".
        Component line = Component.m_237113_(label).m_130940_(ChatFormatting.RED)
                .m_7220_(Component.m_237113_(" " + ammo + "/" + MAX_HE_SHELLS));

        boolean replaced = false;
        // The first existing line with a slash and either a size word or an "N / M" pattern is
        // taken to be the ammo count line and replaced. If none matches, the new line is appended
        // instead.
        for (int i = 0; i < tip.size(); i++) {
            String s = tip.get(i).getString();
            if ((s.contains("/")
                    && (s.contains("Large") || s.contains("XL") || s.contains("Medium") || s.matches(".*\\d+\\s*/\\s*\\d+.*")))) {
                tip.set(i, line);
                replaced = true;
                break;
            }
        }
        if (!replaced)
            tip.add(line);
    }

    /**
     * HMG ammo-box <-> HMG loop:
     * - empty hand + HMG has loaded HE/Flashbang ammo => pull out into matching MG Box (cancel)
     * - EMPTY HMG + hold HE/Flashbang box => load into empty HMG and consume 1 box (cancel)
     */
    @SubscribeEvent
    public static void onRightClickHmg(PlayerInteractEvent.RightClickBlock event) {
        if (!ModList.get().isLoaded(CRUSTY_MODID))
            return; // Failsafe

        // RightClickBlock fires once per hand. Checking only the main hand keeps one click from
        // running this twice.
        if (event.getHand() != InteractionHand.MAIN_HAND)
            return;

        Level level = event.getLevel();
        // All HMG state changes happen on the server only.
        if (level.f_46443_)
            return;

        Player player = event.getEntity();
        BlockPos pos = event.getPos();

        BlockState state = level.m_8055_(pos);
        Block hmgBlock = ForgeRegistries.BLOCKS.getValue(HEAVY_MACHINE_GUN_BLOCK_ID);
        if (hmgBlock == null)
            return;
        if (state.m_60734_() != hmgBlock)
            return;

        BlockEntity be = level.m_7702_(pos);
        if (be == null)
            return;

        // The load flags live in the block entity's persistent data, beside whatever the block
        // itself stores there.
        CompoundTag beTag = be.getPersistentData();

        Item mgBoxItem = ForgeRegistries.ITEMS.getValue(MG_BOX_ID);
        if (mgBoxItem == null)
            return;

        boolean isHe = beTag.m_128471_(BE_HE_FLAG);
        boolean isFlashbang = beTag.m_128471_(BE_FLASHBANG_FLAG);

        // (A) HMG LOADED: empty hand + right-click => PULL OUT into MG Box (HE or Flashbang)
        if (player.m_21205_().m_41619_() && beTag.m_128471_(BE_LOADED) && (isHe || isFlashbang)) {
            // Baseline purge to remove the dropped belt ItemEntity even if not in inventory yet
            armBaselinePurge(player, mgBoxItem);

            // The count is clamped to 0..32 so a corrupt or oversized value cannot produce a box
            // above the cap.
            int ammo = (int) Math.floor(beTag.m_128459_(BE_AMMO));
            ammo = Mth.m_14045_(ammo, 0, MAX_HE_SHELLS);

            ItemStack box = new ItemStack(mgBoxItem, 1);
            CompoundTag boxTag = box.m_41784_();
            boxTag.m_128347_(TAG_AMMO, ammo);
            // Apply correct AmmoSize tag based on what we found
            boxTag.m_128347_(TAG_AMMO_SIZE, isFlashbang ? AMMO_SIZE_FLASHBANG : AMMO_SIZE_HE);

            // The new box goes to the inventory if it fits, otherwise it is dropped at the player.
            if (!player.m_150109_().m_36054_(box))
                player.m_36176_(box, false);

            // All four keys are cleared together, so later checks never see Loaded without a shell
            // flag.
            beTag.m_128379_(BE_LOADED, false);
            beTag.m_128347_(BE_AMMO, 0);
            beTag.m_128379_(BE_HE_FLAG, false);
            beTag.m_128379_(BE_FLASHBANG_FLAG, false);

            be.m_6596_();

            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            return;
        }

        // (B) HMG EMPTY: holding HE or Flashbang ammo box => INFILL and consume 1 box
        ItemStack held = player.m_21205_();
        if (held.m_41619_() || held.m_41720_() != mgBoxItem)
            return;

        CompoundTag heldTag = held.m_41784_();
        double ammoSize = heldTag.m_128459_(TAG_AMMO_SIZE);

        boolean isHeBox = ammoSize == AMMO_SIZE_HE;
        boolean isFlashbangBox = ammoSize == AMMO_SIZE_FLASHBANG;

        // Only allow normal Explosive/Flash loading (AmmoSize 2 or 3)
        if (!isHeBox && !isFlashbangBox)
            return;

        // The purge is armed only once the load is accepted, after the checks below.
        int ammo = (int) Math.floor(heldTag.m_128459_(TAG_AMMO));
        if (ammo <= 0)
            return;

        // A whole box is consumed no matter its count, and at most 32 shells go into the HMG.
        ammo = Math.min(ammo, MAX_HE_SHELLS);

        if (beTag.m_128471_(BE_LOADED))
            return; // real HMG is busy

        // Arm baseline purge before loading.
        armBaselinePurge(player, mgBoxItem);

        beTag.m_128347_(BE_AMMO, ammo);
        beTag.m_128379_(BE_LOADED, true);
        beTag.m_128379_(BE_HE_FLAG, isHeBox);
        beTag.m_128379_(BE_FLASHBANG_FLAG, isFlashbangBox);
        // Resetting the last-fire tick to 0 makes sure the first shot after loading is not
        // mistaken for a duplicate, as long as game time is at least 4.
        beTag.m_128356_(BE_GRENADE_LAST_FIRE_TICK, 0L);
        be.m_6596_();

        held.m_41774_(1);
        // A 20-tick cooldown on the box item blocks an immediate second use.
        player.m_36335_().m_41524_(mgBoxItem, 20);

        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    /**
     * Intercepts CC HMG projectile entity spawns
     * and turns them into impact grenade or flashbang shell projectiles.
     */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (!ModList.get().isLoaded(CRUSTY_MODID))
            return; // Failsafe

        if (!(event.getLevel() instanceof ServerLevel level))
            return;

        Entity e = event.getEntity();
        if (e == null)
            return;

        // Cancel extra_large_casing drops ONLY if near a HE/Flashbang-loaded HMG.
        if (e instanceof ItemEntity itemEnt) {
            ItemStack st = itemEnt.m_32055_();
            ResourceLocation itemKey = ForgeRegistries.ITEMS.getKey(st.m_41720_());

            if (EXTRA_LARGE_CASING_ID.equals(itemKey)) {
                BlockPos cpos = itemEnt.m_20183_();
                boolean nearHeHmg =
                        isHeLoadedHmgAt(level, cpos.m_7494_()) ||
                                isHeLoadedHmgAt(level, cpos.m_7494_().m_122012_()) ||
                                isHeLoadedHmgAt(level, cpos.m_7494_().m_122019_()) ||
                                isHeLoadedHmgAt(level, cpos.m_7494_().m_122029_()) ||
                                isHeLoadedHmgAt(level, cpos.m_7494_().m_122024_()) ||
                                isHeLoadedHmgAt(level, cpos) ||
                                isHeLoadedHmgAt(level, cpos.m_122012_()) ||
                                isHeLoadedHmgAt(level, cpos.m_122019_()) ||
                                isHeLoadedHmgAt(level, cpos.m_122029_()) ||
                                isHeLoadedHmgAt(level, cpos.m_122024_());

                if (nearHeHmg) {
                    event.setCanceled(true);
                    return;
                }
            }
        }

        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
        if (key == null)
            return;

        // Any of these four HMG projectile types is replaced. All other entities pass through
        // untouched.
        boolean isHmgShot =
                key.equals(HMG_EXTRA_LARGE_BULLET_FIRE_ID) ||
                        key.equals(HMG_MEDIUM_SHOT_ID) ||
                        key.equals(HMG_LARGE_SHOT_ID) ||
                        key.equals(HMG_XL_SHOT_ID);

        if (!isHmgShot)
            return;

        // Find nearest HE-loaded HMG whose muzzle is close to the shot's spawn point.
        HmgTarget tgt = findHeLoadedHmgByMuzzle(level, e.m_20182_(), e.m_20184_(), 8);
        if (tgt == null)
            return;

        boolean isFlashbang = tgt.tag.m_128471_(BE_FLASHBANG_FLAG);

        long now = level.m_46467_();
        long last = tgt.tag.m_128454_(BE_GRENADE_LAST_FIRE_TICK);
        // Two shots fewer than 4 ticks apart count as one. The extra one is cancelled and 1 shell
        // is refunded, clamped to 32. Example: last 100, now 102, ammo 10 becomes 11.
        if (now - last < GRENADE_TICKS_BETWEEN_SHOTS) {
            // Drop/duplicated tick shot -> prevent a second grenade AND refund ammo.
            event.setCanceled(true);
            int ammo = (int) Math.floor(tgt.tag.m_128459_(BE_AMMO));
            ammo = Mth.m_14045_(ammo + 1, 0, MAX_HE_SHELLS);
            tgt.tag.m_128347_(BE_AMMO, ammo);
            tgt.be.m_6596_();
            return;
        }

        // This handler never decrements Ammo. The refund above is the only Ammo write here.
        tgt.tag.m_128356_(BE_GRENADE_LAST_FIRE_TICK, now);
        tgt.be.m_6596_();

        // Suppress CC's bullet fire sounds for a few ticks (so we can layer our own).
        markSuppressHmgFireSound(level, tgt.pos);

        // Queue grenade-launcher sound layers to be triggered next tick.
        queueGrenadeLauncherSoundLayers(level, tgt.pos);

        // The original shot is cancelled before the replacement is built. If the grenade entity
        // type is not registered, nothing is fired.
        event.setCanceled(true);

        Entity created;
        if (isFlashbang) {
            // Custom Item + Custom Entity for Flashbang
            created = new FlashbangShellEntity(level, e.m_20185_(), e.m_20186_(), e.m_20189_());
        } else {
            // Standard HE
            EntityType<?> grenadeType =
                    ForgeRegistries.ENTITY_TYPES.getValue(IMPACT_GRENADE_PROJECTILE_ID);

            if (grenadeType == null)
                return;

            created = grenadeType.m_20615_(level);
        }

        if (created instanceof Projectile proj) {
            // Correct the spawn position to match the replaced projectile
            if (!isFlashbang) {
                proj.m_6034_(e.m_20185_(), e.m_20186_(), e.m_20189_());
            }

            Vec3 v = e.m_20184_();
            // The direction is kept and the speed set to 5 blocks per tick. Example: (0.6, 0, 0.8)
            // becomes (3, 0, 4). A near-zero velocity is copied as is to avoid normalising zero.
            if (v.m_82556_() > 1.0e-6) {
                proj.m_20256_(v.m_82541_().m_82490_(HMG_GRENADE_SPEED));
            } else {
                proj.m_20256_(v);
            }

            proj.m_146922_(e.m_146908_());
            proj.m_146926_(e.m_146909_());

            // The owner is copied from the replaced shot when it is a projectile that has one.
            if (e instanceof Projectile oldProj && oldProj.m_19749_() != null) {
                proj.m_5602_(oldProj.m_19749_());
            }

            level.m_7967_(proj);
        }
    }

    /**
     * Server-side:
     * While a nearby HMG has just fired a grenade, cancel every sound except our grenade-launcher layers.
     */
    @SubscribeEvent
    public static void onPlayLevelSoundAtPosition(PlayLevelSoundEvent.AtPosition event) {
        if (!ModList.get().isLoaded(CRUSTY_MODID))
            return; // Failsafe

        if (!(event.getLevel() instanceof ServerLevel level))
            return;

        // The exact sound position is floored to the block that contains it, for the suppression
        // lookup.
        BlockPos soundPos = BlockPos.m_274561_(event.getPosition().f_82479_, event.getPosition().f_82480_, event.getPosition().f_82481_);
        if (!shouldSuppressAt(level, soundPos))
            return;

        // If unknown, suppress anyway (it's near HMG).
        ResourceLocation id = soundIdFromEvent(event.getSound());
        // A sound whose ID cannot be resolved is suppressed.
        if (id == null) {
            event.setCanceled(true);
            return;
        }

        // If it's one of our custom sounds, let it play.
        if (id.equals(SND_GL_DISTANT) || id.equals(SND_GL_BLOOP) || id.equals(SND_GL_AUTOCANNON))
            return;

        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onPlayLevelSoundAtEntity(PlayLevelSoundEvent.AtEntity event) {
        if (!ModList.get().isLoaded(CRUSTY_MODID))
            return; // Failsafe

        if (!(event.getLevel() instanceof ServerLevel level))
            return;

        Entity ent = event.getEntity();
        if (ent == null)
            return;

        BlockPos soundPos = ent.m_20183_();
        if (!shouldSuppressAt(level, soundPos))
            return;

        ResourceLocation id = soundIdFromEvent(event.getSound());
        if (id == null) {
            event.setCanceled(true);
            return;
        }

        if (id.equals(SND_GL_DISTANT) || id.equals(SND_GL_BLOOP) || id.equals(SND_GL_AUTOCANNON))
            return;

        event.setCanceled(true);
    }

    private static ResourceLocation soundIdFromEvent(Holder<SoundEvent> holder) {
        if (holder == null)
            return null;

        SoundEvent se = holder.m_203334_();
        return ForgeRegistries.SOUND_EVENTS.getKey(se);
    }

    /**
     * Server-side tick: currently does nothing beyond the mod and phase checks.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (!ModList.get().isLoaded(CRUSTY_MODID))
            return; // Failsafe

        if (event.phase != TickEvent.Phase.END)
            return;

    }

    /**
     * Player-side tick:
     * - Flush pending sounds for the player's dimension.
     * - Process Baseline Purge logic using ITEMSTACKS.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (!ModList.get().isLoaded(CRUSTY_MODID))
            return; // Failsafe

        if (event.phase != TickEvent.Phase.END)
            return;

        if (event.player.m_9236_().f_46443_)
            return;
        if (!(event.player.m_9236_() instanceof ServerLevel sl))
            return;

        // Pending sounds flush from player ticks. A dimension with no players keeps its queue
        // until one ticks there, and with several players the first to tick plays them.
        flushPendingGrenadeSounds(sl);

        // Run Purge Logic
        int ticksLeft = event.player.getPersistentData().m_128451_(PLAYER_PURGE_TICKS_TAG);
        // No purge tag, or 0, means no purge is running.
        if (ticksLeft <= 0)
            return;

        Item mgBoxItem = ForgeRegistries.ITEMS.getValue(MG_BOX_ID);
        if (mgBoxItem == null)
            return;

        int baseline = event.player.getPersistentData().m_128451_(PLAYER_XL_BASELINE_TAG);
        // Threshold 1.0 = Extra Large (XL)
        int currentInv = countXlAmmoBoxesInInventory(event.player, mgBoxItem);
        // The 4.0 radius must match the removal call below, or counting and removal disagree.
        int currentDrops = countNearbyDroppedXlBoxes(sl, event.player, mgBoxItem, 4.0);
        int currentTotal = currentInv + currentDrops;

        // Anything above the baseline is removed, from the inventory first and then from drops.
        // Example: baseline 2, and a belt drops as 1 XL box nearby, giving a total of 3, so 1 is
        // removed. XL boxes already lying within range count too, and the baseline includes them.
        int toRemove = currentTotal - baseline;
        if (toRemove > 0) {
            // Inventory
            toRemove = removeXlAmmoBoxesFromInventory(event.player, mgBoxItem, toRemove);
            // Dropped Items
            if (toRemove > 0) {
                removeNearbyDroppedXlBoxes(sl, event.player, mgBoxItem, 4.0, toRemove);
            }
        }

        // With PURGE_WINDOW_TICKS 40 the check runs on 40 ticks, and then both tags are removed.
        ticksLeft--;
        if (ticksLeft <= 0) {
            event.player.getPersistentData().m_128473_(PLAYER_PURGE_TICKS_TAG);
            event.player.getPersistentData().m_128473_(PLAYER_XL_BASELINE_TAG);
            return;
        }

        event.player.getPersistentData().m_128405_(PLAYER_PURGE_TICKS_TAG, ticksLeft);
    }

    // ------------------------------------------------------------------------
    // Grenade-launcher sounds (server -> players in same dim)
    // ------------------------------------------------------------------------

    // Queues: Grenade launcher sound layers to next tick.
    private static void queueGrenadeLauncherSoundLayers(ServerLevel level, BlockPos pos) {
        // The layers play one tick after the shot so the report follows the firing.
        long playAt = level.m_46467_() + 1L;
        // Schedule for 1 tick later to build the "pow" delay
        PENDING_SOUNDS.add(new PendingGrenadeSounds(level.m_46472_().m_135782_(), playAt, pos));
    }

    // Plays and removes the pending sound layers of this dimension that are due.
    private static void flushPendingGrenadeSounds(ServerLevel level) {
        long now = level.m_46467_();
        ResourceLocation dim = level.m_46472_().m_135782_();

        Iterator<PendingGrenadeSounds> it = PENDING_SOUNDS.iterator();
        while (it.hasNext()) {
            PendingGrenadeSounds p = it.next();
            // Entries from other dimensions are skipped and stay queued.
            if (!p.dim.equals(dim))
                continue;
            if (p.fireTick > now)
                continue;

            // Layer 1: The distant/reverb body
            playSoundLayer(level, p.pos, SND_GL_DISTANT, 40f, (float) Mth.m_216263_(RandomSource.m_216327_(), 0.95, 1.50));

            // Layer 2: The mechanical bloop
            playSoundLayer(level, p.pos, SND_GL_BLOOP, 5f, (float) Mth.m_216263_(RandomSource.m_216327_(), 0.90, 0.95));

            // Layer 3: The autocannon shot
            playSoundLayer(level, p.pos, SND_GL_AUTOCANNON, 15f, (float) Mth.m_216263_(RandomSource.m_216327_(), 0.85, 0.90));

            // Removal goes through the iterator so the list can shrink during the loop.
            it.remove();
        }
    }

    private static void playSoundLayer(ServerLevel level, BlockPos pos, ResourceLocation soundId, float volume,
            float pitch) {
        SoundEvent se = ForgeRegistries.SOUND_EVENTS.getValue(soundId);
        if (se == null)
            return;
        level.m_5594_(null, pos, se, SoundSource.PLAYERS, volume, pitch);
    }

    // ------------------------------------------------------------------------
    // Baseline purge (prevents duping leftover belt ItemEntity drops)
    // ------------------------------------------------------------------------

    // Records the current XL box count and starts the purge window.
    private static void armBaselinePurge(Player player, Item mgBoxItem) {
        // The baseline counts inventory plus nearby drops, the same total the purge compares.
        int baseline = countXlAmmoBoxesInInventory(player, mgBoxItem);
        if (player.m_9236_() instanceof ServerLevel sl)
            baseline += countNearbyDroppedXlBoxes(sl, player, mgBoxItem, 4.0);
        player.getPersistentData().m_128405_(PLAYER_XL_BASELINE_TAG, baseline);
        player.getPersistentData().m_128405_(PLAYER_PURGE_TICKS_TAG, PURGE_WINDOW_TICKS);
    }

    // Counts: XL ammo boxes in inventory.
    private static int countXlAmmoBoxesInInventory(Player player, Item mgBoxItem) {
        int count = 0;
        // These two slot lists must be the same ones removeXlAmmoBoxesFromInventory walks.
        for (ItemStack s : player.m_150109_().f_35974_) {
            if (isXlAmmoBox(s, mgBoxItem))
                count += s.m_41613_();
        }
        for (ItemStack s : player.m_150109_().f_35976_) {
            if (isXlAmmoBox(s, mgBoxItem))
                count += s.m_41613_();
        }
        return count;
    }

    // Removes: XL ammo boxes from inventory; returns how many are still to remove.
    private static int removeXlAmmoBoxesFromInventory(Player player, Item mgBoxItem, int toRemove) {
        for (int i = 0; i < player.m_150109_().f_35974_.size() && toRemove > 0; i++) {
            ItemStack s = player.m_150109_().f_35974_.get(i);
            if (isXlAmmoBox(s, mgBoxItem)) {
                int removeHere = Math.min(toRemove, s.m_41613_());
                s.m_41774_(removeHere);
                toRemove -= removeHere;
                if (s.m_41613_() <= 0) {
                    // An emptied slot is replaced with the empty-stack constant.
                    player.m_150109_().f_35974_.set(i, ItemStack.f_41583_);
                }
                player.m_150109_().m_6596_();
            }
        }
        for (int i = 0; i < player.m_150109_().f_35976_.size() && toRemove > 0; i++) {
            ItemStack s = player.m_150109_().f_35976_.get(i);
            if (isXlAmmoBox(s, mgBoxItem)) {
                int removeHere = Math.min(toRemove, s.m_41613_());
                s.m_41774_(removeHere);
                toRemove -= removeHere;
                if (s.m_41613_() <= 0) {
                    player.m_150109_().f_35976_.set(i, ItemStack.f_41583_);
                }
                player.m_150109_().m_6596_();
            }
        }
        return toRemove;
    }

    // Counts: Nearby dropped XL boxes.
    private static int countNearbyDroppedXlBoxes(ServerLevel level, Player player, Item mgBoxItem, double radius) {
        // The search box is the player's bounding box grown by the radius in every direction.
        AABB box = player.m_20191_().m_82400_(radius);
        List<ItemEntity> items = level.m_45976_(ItemEntity.class, box);
        int count = 0;
        for (ItemEntity ie : items) {
            ItemStack s = ie.m_32055_();
            if (isXlAmmoBox(s, mgBoxItem))
                count += s.m_41613_();
        }
        return count;
    }

    // Removes: Nearby dropped XL boxes.
    private static void removeNearbyDroppedXlBoxes(ServerLevel level, Player player, Item mgBoxItem, double radius,
            int toRemove) {
        AABB box = player.m_20191_().m_82400_(radius);
        List<ItemEntity> items = level.m_45976_(ItemEntity.class, box);
        for (ItemEntity ie : items) {
            if (toRemove <= 0)
                return;

            ItemStack s = ie.m_32055_();
            if (!isXlAmmoBox(s, mgBoxItem))
                continue;

            int removeHere = Math.min(toRemove, s.m_41613_());
            s.m_41774_(removeHere);
            toRemove -= removeHere;

            // An emptied drop is discarded. Otherwise the reduced stack is written back to the
            // entity.
            if (s.m_41619_() || s.m_41613_() <= 0)
                ie.m_146870_();
            else
                ie.m_32045_(s);
        }
    }

    // Checks whether XL ammo box.
    private static boolean isXlAmmoBox(ItemStack stack, Item mgBoxItem) {
        if (stack == null || stack.m_41619_())
            return false;
        if (stack.m_41720_() != mgBoxItem)
            return false;

        // A box with no tag is never XL, so it is never purged.
        CompoundTag t = stack.m_41783_();
        if (t == null)
            return false;

        double ammoSize = t.m_128459_(TAG_AMMO_SIZE);
        // Only XL boxes (AmmoSize 1.0) are purge eligible; HE (2.0) and Flashbang (3.0) are not.
        return ammoSize == AMMO_SIZE_XL;
    }

    // ------------------------------------------------------------------------
    // HMG targeting / suppression utils
    // ------------------------------------------------------------------------

    // Checks whether HE loaded HMG at.
    private static boolean isHeLoadedHmgAt(ServerLevel level, BlockPos pos) {
        Block hmgBlock = ForgeRegistries.BLOCKS.getValue(HEAVY_MACHINE_GUN_BLOCK_ID);
        if (hmgBlock == null)
            return false;

        BlockState st = level.m_8055_(pos);
        if (st.m_60734_() != hmgBlock)
            return false;

        BlockEntity be = level.m_7702_(pos);
        if (be == null)
            return false;

        CompoundTag t = be.getPersistentData();
        // Checks for either HE flag or Flashbang flag
        return t.m_128471_(BE_LOADED) && (t.m_128471_(BE_HE_FLAG) || t.m_128471_(BE_FLASHBANG_FLAG));
    }

    /**
     * The tag is the block entity's live persistent data. Writes through it change the HMG, and
     * each one here is followed by be.m_6596_().
     */
    private static final class HmgTarget {

        final BlockPos pos;
        final BlockEntity be;
        final CompoundTag tag;

        HmgTarget(BlockPos pos, BlockEntity be, CompoundTag tag) {
            this.pos = pos;
            this.be = be;
            this.tag = tag;
        }
    }

    // Finds: Nearest HE loaded HMG.
    private static HmgTarget findNearestHeLoadedHmg(ServerLevel level, BlockPos center, int r) {
        Block hmgBlock = ForgeRegistries.BLOCKS.getValue(HEAVY_MACHINE_GUN_BLOCK_ID);
        if (hmgBlock == null)
            return null;

        HmgTarget best = null;
        int bestDist2 = Integer.MAX_VALUE;

        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos p = center.m_7918_(dx, dy, dz);

                    BlockState st = level.m_8055_(p);
                    if (st.m_60734_() != hmgBlock)
                        continue;

                    BlockEntity be = level.m_7702_(p);
                    if (be == null)
                        continue;

                    CompoundTag t = be.getPersistentData();
                    if (!t.m_128471_(BE_LOADED))
                        continue;

                    // Explicitly check for valid shell type
                    if (!t.m_128471_(BE_HE_FLAG) && !t.m_128471_(BE_FLASHBANG_FLAG))
                        continue;

                    if (t.m_128459_(BE_AMMO) <= 0)
                        continue;

                    // Distance is the squared block offset. On ties the first position scanned
                    // wins.
                    int dist2 = dx * dx + dy * dy + dz * dz;
                    if (dist2 < bestDist2) {
                        bestDist2 = dist2;
                        best = new HmgTarget(p, be, t);
                    }
                }
            }
        }

        return best;
    }

    // Builds the suppression map key from dimension and block position.
    private static String suppressKey(ServerLevel level, BlockPos pos) {
        // The key is the dimension ID plus the position's long form, so equal positions in
        // different dimensions stay separate.
        return level.m_46472_().m_135782_().toString() + "|" + pos.m_121878_();
    }

    private static void markSuppressHmgFireSound(ServerLevel level, BlockPos hmgPos) {
        // Suppression lasts through fire tick + 3, which covers 4 ticks including the firing tick.
        long until = level.m_46467_() + SUPPRESS_WINDOW_TICKS;
        GRENADE_SOUND_SUPPRESS_UNTIL.put(suppressKey(level, hmgPos), until);
    }

    // Checks whether a suppression is active near the sound; drops expired entries on the way.
    private static boolean shouldSuppressAt(ServerLevel level, BlockPos soundPos) {
        long now = level.m_46467_();
        // A radius of 3 means 7³ = 343 key lookups per sound while any sound is checked.
        for (int dx = -SUPPRESS_RADIUS_BLOCKS; dx <= SUPPRESS_RADIUS_BLOCKS; dx++) {
            for (int dy = -SUPPRESS_RADIUS_BLOCKS; dy <= SUPPRESS_RADIUS_BLOCKS; dy++) {
                for (int dz = -SUPPRESS_RADIUS_BLOCKS; dz <= SUPPRESS_RADIUS_BLOCKS; dz++) {
                    BlockPos p = soundPos.m_7918_(dx, dy, dz);
                    String key = suppressKey(level, p);
                    Long until = GRENADE_SOUND_SUPPRESS_UNTIL.get(key);
                    if (until == null)
                        continue;

                    if (until >= now)
                        return true;

                    // An expired entry is removed only when a later sound scans past it.
                    GRENADE_SOUND_SUPPRESS_UNTIL.remove(key);
                }
            }
        }
        return false;
    }

    // ------------------------------------------------------------------------
    // General sound helpers
    // ------------------------------------------------------------------------

    /**
     * Plays the ammo box reload sound client-side or server-side.
     */
    private static void playAmmoBoxReloadSound(Level level, BlockPos pos) {
        if (level == null)
            return;

        // On the client the sound plays locally only. On the server it is sent to nearby players.
        if (level.f_46443_) {
            // Client: immediate local sound
            level.m_7785_(
                    pos.m_123341_() + 0.5,
                    pos.m_123342_() + 0.5,
                    pos.m_123343_() + 0.5,
                    SoundEvents.f_12029_,
                    SoundSource.PLAYERS,
                    1.0f,
                    1.0f,
                    false);
        } else {
            // Server: broadcast so everyone hears it
            level.m_5594_(
                    null,
                    pos,
                    SoundEvents.f_12029_,
                    SoundSource.PLAYERS,
                    1.0f,
                    1.0f);
        }
    }

    // ------------------------------------------------------------------------
    // HMG targeting by MUZZLE position
    // ------------------------------------------------------------------------

    /**
     * Finds the HMG that is most likely to have produced this projectile based on the
     * projectile's spawn position relative to the HMG "muzzle" point (front of barrel).
     */
    private static HmgTarget findHeLoadedHmgByMuzzle(ServerLevel level, Vec3 projectileSpawn, Vec3 projectileVel, int r) {
        Block hmgBlock = ForgeRegistries.BLOCKS.getValue(HEAVY_MACHINE_GUN_BLOCK_ID);
        if (hmgBlock == null)
            return null;

        // A null direction, from vertical or zero velocity, turns off the facing filter below.
        Direction shotDir = horizontalDirFromVelocity(projectileVel);
        BlockPos center = BlockPos.m_274446_(projectileSpawn);

        HmgTarget best = null;
        double bestDist2 = Double.MAX_VALUE;

        // Maximum squared distance between muzzle point and projectile spawn.
        final double MAX_MUZZLE_DIST2 = (1.75 * 1.75);

        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos p = center.m_7918_(dx, dy, dz);

                    BlockState st = level.m_8055_(p);
                    if (st.m_60734_() != hmgBlock)
                        continue;

                    BlockEntity be = level.m_7702_(p);
                    if (be == null)
                        continue;

                    CompoundTag t = be.getPersistentData();
                    if (!t.m_128471_(BE_LOADED))
                        continue;

                    // Explicitly check for valid shell type
                    if (!t.m_128471_(BE_HE_FLAG) && !t.m_128471_(BE_FLASHBANG_FLAG))
                        continue;

                    if (t.m_128459_(BE_AMMO) <= 0)
                        continue;

                    // This never returns null, so the muzzle offset below is always defined.
                    Direction facing = getBlockFacingSafe(st);

                    // If we know shot direction, require facing to match to avoid cross-pair collisions.
                    if (shotDir != null && facing != null) {
                        // The facing is always horizontal, so the check rejects any HMG that does
                        // not face the shot's main horizontal direction.
                        if (facing.m_122434_().m_122479_() && facing != shotDir) {
                            continue;
                        }
                    }

                    // Muzzle point: center of HMG block, nudged forward & up.
                    // Forward offset is where the barrel hooks put the spawn: 2 blocks, 3 with two barrels.
                    int ahead = WariumWeaponBarrelHooks.mgBarrelOffsetOrOriginal(2, level, p.m_123341_(), p.m_123342_(), p.m_123343_(), st);
                    Vec3 muzzle = new Vec3(
                            p.m_123341_() + 0.5,
                            p.m_123342_() + 0.70,
                            p.m_123343_() + 0.5)
                            .m_82520_(facing.m_122429_() * ahead, 0.0, facing.m_122431_() * ahead);

                    // The muzzle is that far ahead of the block centre and 0.70 up. Example: an
                    // HMG at (10, 64, 20) facing east without barrels has its muzzle at
                    // (12.5, 64.7, 20.5), and a match needs d² ≤ 3.0625.
                    double d2 = muzzle.m_82557_(projectileSpawn);
                    if (d2 > MAX_MUZZLE_DIST2)
                        continue;

                    if (d2 < bestDist2) {
                        bestDist2 = d2;
                        best = new HmgTarget(p, be, t);
                    }
                }
            }
        }

        return best;
    }

    private static Direction horizontalDirFromVelocity(Vec3 v) {
        if (v == null)
            return null;
        double xs = v.f_82479_ * v.f_82479_;
        double zs = v.f_82481_ * v.f_82481_;
        if (xs + zs < 1.0e-8)
            return null;

        // When |x| equals |z|, the X axis wins. A zero component on the chosen axis gives EAST or
        // SOUTH.
        if (Math.abs(v.f_82479_) >= Math.abs(v.f_82481_)) {
            return (v.f_82479_ >= 0) ? Direction.EAST : Direction.WEST;
        } else {
            return (v.f_82481_ >= 0) ? Direction.SOUTH : Direction.NORTH;
        }
    }

    private static Direction getBlockFacingSafe(BlockState st) {
        if (st == null)
            return Direction.NORTH;
        // The first horizontal direction property wins. A state without one falls back to NORTH.
        for (Property<?> p : st.m_61147_()) {
            if (p instanceof DirectionProperty dp) {
                Direction d = st.m_61143_(dp);
                if (d != null && d.m_122434_().m_122479_())
                    return d;
            }
        }
        return Direction.NORTH;
    }
}
