/*
 * Lets illumination ammunition work with another mod's flare pistol, mortar and artillery breech
 * by reading and writing the boolean and number flags those items and blocks keep in NBT. A
 * high-priority right-click handler sends mortar shells to an immediate launch and artillery
 * shells into the breech's loaded state. The public flare and artillery methods return false
 * whenever their preconditions fail, so a caller can fall back to its normal handling. Artillery
 * needs three flags set before it fires: "Loaded" and the payload flag from loading here, plus
 * "Charge", which this code only reads and clears. Every flare spawned here carries a name marker
 * and is handed to the light manager.
 */
package com.weldaTo.compat.illumination;

import com.weldaTo.ModItems;

import net.mcreator.crustychunks.entity.CannonMuzzleFlashProducerEntity;
import net.mcreator.crustychunks.entity.FlareProjectileEntity;
import net.mcreator.crustychunks.init.CrustyChunksModEntities;
import net.mcreator.crustychunks.init.CrustyChunksModParticleTypes;
import net.mcreator.crustychunks.init.CrustyChunksModSounds;
import net.mcreator.crustychunks.procedures.ArtilleryCannonFireSoundProcedure;
import net.mcreator.crustychunks.procedures.MortarFireSoundProcedure;
import net.mcreator.crustychunks.procedures.ProjectilelibsProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "wariumtactics", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class IlluminationOrdnanceCompat {
    /**
     * Boolean key on the flare pistol's item tag; it is set only together with "Loaded", so a
     * pistol loaded with other ammo is left alone.
     */
    public static final String TAG_FLARE_PAYLOAD = "WT_IlluminationFlare";
    /**
     * Boolean key on the breech block entity's persistent data, marking the loaded round as an
     * illumination shell.
     */
    public static final String TAG_ARTILLERY_PAYLOAD = "WT_IlluminationArtillery";
    /**
     * Written as the custom name of every flare spawned here, which tells these flares apart from
     * the mod's ordinary flares.
     */
    public static final String NATIVE_FLARE_MARKER = "WT_ILLUMINATION_FLARE";

    private static final ResourceLocation FLARE_PISTOL = new ResourceLocation("crusty_chunks", "flare_pistol");
    private static final ResourceLocation MORTAR = new ResourceLocation("crusty_chunks", "mortar");
    private static final ResourceLocation ARTILLERY_BREECH = new ResourceLocation("crusty_chunks", "artillerybreech");
    private static final ResourceLocation ARTILLERY_BARREL = new ResourceLocation("crusty_chunks", "artillery_barrel");

    private IlluminationOrdnanceCompat() {
    }

    /**
     * Highest priority lets this run before other handlers of the same click. The event is
     * cancelled only after a successful fire or load, so a refused action falls through to the
     * block's normal interaction.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getHand() != InteractionHand.MAIN_HAND || event.getLevel().m_5776_()) return;

        BlockState state = event.getLevel().m_8055_(event.getPos());
        ItemStack held = event.getItemStack();

        // After a mortar shell is matched, the method returns whether or not the mortar fired, so
        // the artillery check below is never tried for the same click.
        if (held.m_150930_(ModItems.ILLUMINATION_MORTAR_SHELL.get()) && isBlock(state, MORTAR)) {
            if (fireMortar(event.getLevel(), event.getPos(), state, event.getEntity(), held)) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
            }
            return;
        }

        if (held.m_150930_(ModItems.ILLUMINATION_ARTILLERY_SHELL.get()) && isBlock(state, ARTILLERY_BREECH)) {
            if (loadArtilleryStarShell(event.getLevel(), event.getPos(), state, event.getEntity(), held)) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
            }
        }
    }

    /**
     * Unloading is checked before loading, so an empty offhand with an illumination charge
     * chambered always unloads. Both paths set a 20-tick item cooldown and return true to stop
     * further handling.
     */
    public static boolean handleFlareReload(Level level, Entity entity, ItemStack mainhand, ItemStack offhand) {
        if (!(entity instanceof Player player) || !isItem(mainhand, FLARE_PISTOL)) return false;
        CompoundTag tag = mainhand.m_41784_();
        boolean loaded = tag.m_128471_("Loaded");
        boolean illumination = tag.m_128471_(TAG_FLARE_PAYLOAD);

        // Empty offhand unloads an illumination charge back to the player
        if (offhand.m_41619_() && loaded && illumination) {
            tag.m_128379_("Loaded", false);
            tag.m_128379_(TAG_FLARE_PAYLOAD, false);
            player.m_36176_(new ItemStack(ModItems.ILLUMINATION_FLARE_CHARGE.get()), true);
            player.m_36335_().m_41524_(mainhand.m_41720_(), 20);
            // The lower pitch of 0.85 makes unloading sound different from loading, which uses
            // 1.0.
            playSound(level, player.m_20183_(), CrustyChunksModSounds.REVOLVER.get(), 1.0F, 0.85F);
            return true;
        }

        if (offhand.m_150930_(ModItems.ILLUMINATION_FLARE_CHARGE.get()) && !loaded) {
            tag.m_128379_("Loaded", true);
            tag.m_128379_(TAG_FLARE_PAYLOAD, true);
            tag.m_128359_("geckoAnim", "load");
            // Creative-mode players keep their charge.
            if (!player.m_150110_().f_35937_) offhand.m_41774_(1);
            player.m_36335_().m_41524_(mainhand.m_41720_(), 20);
            playSound(level, player.m_20183_(), CrustyChunksModSounds.REVOLVER.get(), 1.0F, 1.0F);
            return true;
        }
        return false;
    }

    /**
     * The flags are cleared before the side check, so the item tag changes on both client and
     * server. Only the server spawns the flare: it starts 0.1 below eye height, with the look
     * vector normalised and scaled to speed 3, light radius 25 and sample step 10.
     */
    public static boolean handleFlareFire(Level level, double clickX, double clickY, double clickZ, Entity entity, ItemStack stack) {
        if (!(entity instanceof LivingEntity living) || !isItem(stack, FLARE_PISTOL)) return false;
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128471_("Loaded") || !tag.m_128471_(TAG_FLARE_PAYLOAD)) return false;

        tag.m_128359_("geckoAnim", "fire");
        tag.m_128379_("Loaded", false);
        tag.m_128379_(TAG_FLARE_PAYLOAD, false);

        if (!level.f_46443_) {
            Vec3 look = living.m_20154_();
            spawnIlluminationFlare((ServerLevel) level, living,
                    new Vec3(living.m_20185_(), living.m_20188_() - 0.1D, living.m_20189_()),
                    look.m_82541_().m_82490_(3.0D), 25, 10, false);
            // The sound plays at the clicked coordinates, not at the shooter.
            playSound(level, BlockPos.m_274561_(clickX, clickY, clickZ), CrustyChunksModSounds.FLAREGUN.get(),
                    2.0F, 1.0F);
        }
        if (entity instanceof Player player) player.m_36335_().m_41524_(stack.m_41720_(), 20);
        return true;
    }

    private static boolean fireMortar(Level level, BlockPos pos, BlockState state, Player shooter, ItemStack shellStack) {
        BlockEntity be = level.m_7702_(pos);
        if (be == null) return false;
        CompoundTag data = be.getPersistentData();
        // Any positive cooldown refuses the shot; a successful shot sets it to 4.
        if (data.m_128459_("cooldown") > 0.0D) return false;

        Direction facing = horizontalFacing(state);
        double pitch = data.m_128459_("Pitch") + 0.5D;
        double xDir = data.m_128459_("X") + facing.m_122429_();
        double zDir = data.m_128459_("Z") + facing.m_122431_();
        // Fall back to the block's facing when either aim component is zero
        if (xDir * zDir == 0.0D) {
            xDir = facing.m_122429_();
            zDir = facing.m_122431_();
        }

        IlluminationMortarShellEntity shell = new IlluminationMortarShellEntity(level, shooter);
        // The shell spawns at the block's centre, three blocks up. It is aimed with half the
        // horizontal components and an inaccuracy of 5.
        shell.m_6034_(pos.m_123341_() + 0.5D, pos.m_123342_() + 3.0D, pos.m_123343_() + 0.5D);
        shell.m_6686_(xDir / 2.0D, pitch, zDir / 2.0D, 5.0F, 5.0F);
        level.m_7967_(shell);

        if (!shooter.m_150110_().f_35937_) shellStack.m_41774_(1);
        data.m_128347_("cooldown", 4.0D);
        be.m_6596_();
        level.m_7260_(pos, state, state, 3);
        MortarFireSoundProcedure.execute(level, pos.m_123341_() + 0.5D, pos.m_123342_() + 1.2D, pos.m_123343_() + 0.5D);
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(CrustyChunksModParticleTypes.GUN_SMOKE.get(),
                    pos.m_123341_() + 0.5D, pos.m_123342_() + 1.2D, pos.m_123343_() + 0.5D,
                    10, 0.2D, 0.2D, 0.2D, 0.02D);
        }
        return true;
    }

    private static boolean loadArtilleryStarShell(Level level, BlockPos pos, BlockState state, Player player, ItemStack stack) {
        BlockEntity be = level.m_7702_(pos);
        if (be == null) return false;
        CompoundTag data = be.getPersistentData();
        // An already loaded breech is refused, so a round is never overwritten. The other payload
        // flags are cleared so only the illumination flag stays set. "Charge" is not touched here.
        if (data.m_128471_("Loaded")) return false;

        data.m_128379_("Loaded", true);
        data.m_128379_(TAG_ARTILLERY_PAYLOAD, true);
        data.m_128379_("HE", false);
        data.m_128379_("AP", false);
        data.m_128379_("GAS", false);
        data.m_128379_("FIRE", false);
        if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        be.m_6596_();
        level.m_7260_(pos, state, state, 3);
        playSound(level, pos, SoundEvents.f_12056_, 1.0F, 0.4F);
        return true;
    }

    /**
     * Only the server fires. Because of the early client return, the ServerLevel cast for the
     * muzzle flash below always sees a server level.
     */
    public static boolean handleArtilleryFire(Level level, double x, double y, double z, BlockState state) {
        if (level.f_46443_) return false;
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        BlockEntity be = level.m_7702_(pos);
        if (be == null) return false;
        CompoundTag data = be.getPersistentData();
        if (!data.m_128471_("Loaded") || !data.m_128471_("Charge") || !data.m_128471_(TAG_ARTILLERY_PAYLOAD)) return false;
        if (data.m_128459_("cooldown") > 0.0D) return false;

        Direction facing = horizontalFacing(state);
        int barrels = countArtilleryBarrels(level, pos, facing);
        // The measured barrel count is written back into the block's data on every shot.
        data.m_128347_("Barrels", barrels);

        double pitch = data.m_128459_("Pitch") + 0.5D;
        double xDir = data.m_128459_("X") + facing.m_122429_();
        double zDir = data.m_128459_("Z") + facing.m_122431_();
        if (xDir * zDir == 0.0D) {
            xDir = facing.m_122429_();
            zDir = facing.m_122431_();
        }

        // More barrels give a faster and more accurate shot
        double velocity = (3.0D + (double) barrels / 1.25D) * safeRplSpeedMultiplier();
        float inaccuracy = (float) (14.0D / (Math.max(1, barrels) * 1.5D));
        IlluminationArtilleryShellEntity shell = new IlluminationArtilleryShellEntity(level, x + 0.5D, y + 0.5D, z + 0.5D);
        // Barrels fill positions 1 to n ahead of the breech, so an offset of 2 + n places the
        // shell one block past the last barrel.
        shell.m_6034_(x + facing.m_122429_() * (2.0D + barrels) + 0.5D, y + 0.5D,
                z + facing.m_122431_() * (2.0D + barrels) + 0.5D);
        shell.m_6686_(xDir, pitch, zDir, (float) velocity, inaccuracy);
        level.m_7967_(shell);

        data.m_128379_("Loaded", false);
        data.m_128379_("Charge", false);
        data.m_128379_(TAG_ARTILLERY_PAYLOAD, false);
        // The three flags are cleared and a cooldown of 50 is set, so the breech must be loaded
        // and charged again before the next shot.
        data.m_128347_("cooldown", 50.0D);
        be.m_6596_();
        level.m_7260_(pos, state, state, 3);
        ArtilleryCannonFireSoundProcedure.execute(level, x, y, z);
        spawnNativeArtilleryMuzzleFlash((ServerLevel) level, shell.m_20182_(), new Vec3(xDir, pitch, zDir));
        return true;
    }

    /**
     * With deployed true, the flare gets no gravity and no physics, and 0 is passed to the light
     * manager instead of 50.
     */
    public static FlareProjectileEntity spawnIlluminationFlare(ServerLevel level, Entity owner, Vec3 position, Vec3 velocity,
                                                               int radius, int sampleStep, boolean deployed) {
        FlareProjectileEntity flare = new FlareProjectileEntity(CrustyChunksModEntities.FLARE_PROJECTILE.get(), level);
        flare.m_5602_(owner);
        flare.m_6593_(Component.m_237113_(NATIVE_FLARE_MARKER));
        flare.m_20340_(false);
        flare.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
        flare.m_20256_(velocity);
        flare.m_20242_(deployed);
        flare.f_19794_ = deployed;
        flare.m_36762_(true);
        // The rotation is set only for a non-negligible velocity, where atan2 gives a usable
        // heading. For example, (0, 0, 3) gives yaw 0 and pitch 0, and (3, 0, 0) gives yaw -90.
        // The previous-tick rotation is also set, so the first frame does not swing into place.
        if (velocity.m_82556_() > 1.0E-6D) {
            float yaw = (float) Math.toDegrees(Math.atan2(-velocity.f_82479_, velocity.f_82481_));
            float pitch = (float) Math.toDegrees(Math.atan2(-velocity.f_82480_,
                    Math.sqrt(velocity.f_82479_ * velocity.f_82479_ + velocity.f_82481_ * velocity.f_82481_)));
            flare.m_146922_(yaw);
            flare.m_146926_(pitch);
            flare.f_19859_ = yaw;
            flare.f_19860_ = pitch;
        }
        // The light manager is attached before the flare is added to the level.
        IlluminationServerLightManager.attachNativeFlare(flare, radius, sampleStep, deployed ? 0 : 50);
        level.m_7967_(flare);
        return flare;
    }

    private static void spawnNativeArtilleryMuzzleFlash(ServerLevel level, Vec3 pos, Vec3 velocity) {
        CannonMuzzleFlashProducerEntity flash =
                new CannonMuzzleFlashProducerEntity(CrustyChunksModEntities.CANNON_MUZZLE_FLASH_PRODUCER.get(), level);
        flash.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        // A near-zero velocity falls back to +Z so normalising never divides by zero.
        Vec3 dir = velocity.m_82556_() > 1.0E-6D ? velocity.m_82541_() : new Vec3(0.0D, 0.0D, 1.0D);
        flash.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, 1.0F, 1.0F);
        flash.m_36762_(true);
        flash.m_36781_(0.0D);
        level.m_7967_(flash);
    }

    /**
     * Counts the unbroken run of barrel blocks in front of the breech, stopping at the first gap,
     * so the result is in the range 0 to 10.
     */
    private static int countArtilleryBarrels(Level level, BlockPos breechPos, Direction facing) {
        int barrels = 0;
        for (int i = 1; i <= 10; i++) {
            BlockPos check = breechPos.m_5484_(facing, i);
            if (!isBlock(level.m_8055_(check), ARTILLERY_BARREL)) break;
            barrels++;
        }
        return barrels;
    }

    // Uses the projectile library's speed multiplier, or 1.0 if it is unavailable
    private static double safeRplSpeedMultiplier() {
        try {
            return ProjectilelibsProcedure.execute();
        } catch (Throwable throwable) {
            return 1.0D;
        }
    }

    /**
     * Order of choice: a horizontal-facing property, then a general facing property only if it
     * points sideways, and otherwise north. So an up or down facing aims north.
     */
    private static Direction horizontalFacing(BlockState state) {
        if (state.m_61138_(BlockStateProperties.f_61374_)) {
            return state.m_61143_(BlockStateProperties.f_61374_);
        }
        if (state.m_61138_(BlockStateProperties.f_61372_)) {
            Direction face = state.m_61143_(BlockStateProperties.f_61372_);
            if (face.m_122434_().m_122479_()) return face;
        }
        return Direction.NORTH;
    }

    /**
     * The registry id is compared against the given one, so an unregistered item, whose key is
     * null, gives false.
     */
    private static boolean isItem(ItemStack stack, ResourceLocation id) {
        return id.equals(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
    }

    private static boolean isBlock(BlockState state, ResourceLocation id) {
        return id.equals(ForgeRegistries.BLOCKS.getKey(state.m_60734_()));
    }

    /**
     * No player is passed, so every nearby player hears the sound, including the one who triggered
     * it.
     */
    private static void playSound(Level level, BlockPos pos, SoundEvent sound, float volume, float pitch) {
        level.m_5594_(null, pos, sound, SoundSource.NEUTRAL, volume, pitch);
    }
}
