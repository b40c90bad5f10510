// Stand-in for Crusty Chunks (Warium): small helpers its procedures share here, kept plain.
package net.mcreator.crustychunks.procedures;

import net.mcreator.crustychunks.entity.APMediumBulletEntity;
import net.mcreator.crustychunks.entity.ExtraLargeBulletFireEntity;
import net.mcreator.crustychunks.entity.HugeHEBulletFireEntity;
import net.mcreator.crustychunks.entity.SmallFlakShellProjectileEntity;
import net.mcreator.crustychunks.init.CrustyChunksModBlocks;
import net.mcreator.crustychunks.init.CrustyChunksModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

final class Scripts {
    /** The order in which a cannon looks for the drum that feeds it. */
    static final Direction[] FEED_ORDER = {Direction.UP, Direction.DOWN, Direction.SOUTH, Direction.NORTH, Direction.EAST, Direction.WEST};

    private Scripts() { }

    /** Puts the projectile at the block's centre moved out along f by the given distance. */
    static void atMuzzle(Entity projectile, double x, double y, double z, Direction f, double out) {
        projectile.m_6034_(x + 0.5 + f.m_122429_() * out, y + 0.5 + f.m_122430_() * out, z + 0.5 + f.m_122431_() * out);
    }

    /** The round an autocannon fires for its drum's "AmmoType". */
    static Projectile drumShell(BlockEntity drum, Level level) {
        return switch (drum.getPersistentData().m_128461_("AmmoType")) {
            case "SmallHE", "Large" -> new HugeHEBulletFireEntity(CrustyChunksModEntities.HUGE_HE_BULLET_FIRE.get(), level);
            case "LargePF" -> new SmallFlakShellProjectileEntity(CrustyChunksModEntities.SMALL_FLAK_SHELL_PROJECTILE.get(), level);
            case "LargeAP" -> new APMediumBulletEntity(CrustyChunksModEntities.AP_MEDIUM_BULLET.get(), level);
            default -> new ExtraLargeBulletFireEntity(CrustyChunksModEntities.EXTRA_LARGE_BULLET_FIRE.get(), level);
        };
    }

    /** The block's "facing" direction, north when it has none. */
    @SuppressWarnings("unchecked")
    static Direction facing(BlockState state) {
        for (Property<?> p : state.m_61147_())
            if ("facing".equals(p.m_61708_()) && p.m_61709_() == Direction.class) return state.m_61143_((Property<Direction>) p);
        return Direction.NORTH;
    }

    /** Counts the weapon's "cooldown" down; true when it is cool, powered and the ammo holder (may be null) has "Ammo". */
    static boolean ready(Level level, BlockPos pos, BlockEntity weapon, BlockEntity ammo) {
        CompoundTag data = weapon.getPersistentData();
        double cooldown = data.m_128459_("cooldown");
        if (cooldown > 0) { data.m_128347_("cooldown", cooldown - 1); return false; }
        return level.m_276867_(pos) && ammo != null && ammo.getPersistentData().m_128459_("Ammo") >= 1;
    }

    /** The first autocannon drum next to pos that holds ammo, or null. */
    static BlockEntity drum(LevelAccessor world, BlockPos pos) {
        for (Direction d : FEED_ORDER) {
            BlockPos n = pos.m_121945_(d);
            BlockEntity be = world.m_7702_(n);
            if (be != null && world.m_8055_(n).m_60734_() == CrustyChunksModBlocks.AUTOCANNON_DRUM.get() && be.getPersistentData().m_128459_("Ammo") >= 1) return be;
        }
        return null;
    }

    /** Takes one round from the holder (an emptied drum forgets its ammo type) and sets the weapon's cooldown. */
    static void spend(BlockEntity holder, BlockEntity weapon, double cooldown) {
        CompoundTag data = holder.getPersistentData();
        double left = data.m_128459_("Ammo") - 1;
        data.m_128347_("Ammo", left);
        if (left <= 0 && data.m_128441_("AmmoType")) data.m_128359_("AmmoType", "Null");
        holder.m_6596_();
        weapon.getPersistentData().m_128347_("cooldown", cooldown);
        weapon.m_6596_();
    }

    /**
     * One tick of a motor: counts "Time"; up to "MaxTime" (defaultMaxTime when unset) it pushes the entity on by
     * thrust a tick up to topSpeed without gravity; after that it falls, and once past twice "MaxTime" it is gone.
     */
    static void fly(Entity entity, double defaultMaxTime, double thrust, double topSpeed) {
        if (entity == null) return;
        CompoundTag data = entity.getPersistentData();
        if (!data.m_128441_("MaxTime")) data.m_128347_("MaxTime", defaultMaxTime);
        double time = data.m_128459_("Time") + 1, max = data.m_128459_("MaxTime");
        data.m_128347_("Time", time);
        if (time <= max) {
            entity.m_20242_(true);
            Vec3 v = entity.m_20184_();
            if (v.m_82553_() * thrust <= topSpeed) entity.m_20256_(v.m_82490_(thrust));
        } else {
            entity.m_20242_(false);
            if (time > 2 * max) entity.m_146870_();
        }
    }

    static void sound(LevelAccessor world, double x, double y, double z, String id, float volume, float pitch) {
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("crusty_chunks", id));
        if (sound != null && world instanceof Level level && !level.f_46443_)
            level.m_5594_(null, BlockPos.m_274561_(x, y, z), sound, SoundSource.NEUTRAL, volume, pitch);
    }

    static void explode(LevelAccessor world, double x, double y, double z, float power, boolean breakBlocks) {
        if (world instanceof Level level && !level.f_46443_)
            level.m_254849_(null, x, y, z, power, breakBlocks ? Level.ExplosionInteraction.TNT : Level.ExplosionInteraction.NONE);
    }
}
