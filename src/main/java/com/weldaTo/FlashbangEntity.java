/*
 * Runs a thrown flashbang whose fuse starts only when it first hits something. The fuse starts at
 * -1, which means unarmed, and the hit handler sets it to 30 only while it is still -1, so later
 * hits never reset the countdown. Each later server tick lowers the fuse by one, and at zero
 * detonate() plays a sound, spawns particles, sends an effect packet to each player in range with
 * a clear line, and removes the entity. Subclasses reuse detonate(radius, baseDuration) with their
 * own numbers and their own hit behaviour.
 */
package com.weldaTo;

import com.weldaTo.compat.ModNetworking;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

public class FlashbangEntity extends ThrowableItemProjectile {

    private int fuse = -1;

    public FlashbangEntity(EntityType<? extends FlashbangEntity> entityType, Level level) {
        super(entityType, level);
    }

    protected FlashbangEntity(EntityType<? extends FlashbangEntity> type, LivingEntity shooter, Level level) {
        super(type, shooter, level);
    }
    
    protected FlashbangEntity(EntityType<? extends FlashbangEntity> type, double x, double y, double z, Level level) {
        super(type, x, y, z, level);
    }

    public FlashbangEntity(Level level, LivingEntity shooter) {
        this(ModEntities.FLASHBANG_ENTITY.get(), shooter, level);
    }

    public FlashbangEntity(Level level, double x, double y, double z) {
        this(ModEntities.FLASHBANG_ENTITY.get(), x, y, z, level);
    }

    @Override
    protected Item m_7881_() {
        return ModItems.FLASHBANG.get(); 
    }

    @Override
    protected void m_6532_(HitResult hitResult) {
        super.m_6532_(hitResult);
        // Only the server side arms the fuse, so a client copy of the entity never counts down or
        // detonates.
        if (!m_9236_().f_46443_) {
            if (fuse == -1) {
                fuse = 30; 
            }
            
            if (hitResult.m_6662_() == HitResult.Type.BLOCK) {
               m_20256_(Vec3.f_82478_); 
            }
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        
        if (!m_9236_().f_46443_) {
            // The check for fuse above zero skips both the unarmed value -1 and the value 0 left
            // after detonation, so detonate() runs once per fuse.
            if (fuse > 0) {
                fuse--;
                if (fuse == 0) {
                    detonate();
                }
            }
        }
    }

    protected void detonate() {
        detonate(10.0, 150);
    }

    /**
     * Strength falls off linearly with distance. With radius 10 and base 150, a player 4 blocks
     * away gets strength 1 - 4/10 = 0.6 and duration (int)(150 * 0.6) = 90. A player exactly at
     * the radius gets 0, and no packet is sent.
     */
    protected void detonate(double radius, int baseDuration) {
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11913_, SoundSource.BLOCKS, 1.0F, 1.0F);
        
        if (m_9236_() instanceof ServerLevel serverLevel) {
            // Spawn particles
            serverLevel.m_8767_(ParticleTypes.f_123747_, m_20185_(), m_20186_(), m_20189_(), 
                10, 0.2, 0.2, 0.2, 0.0);
            serverLevel.m_8767_(ParticleTypes.f_123813_, m_20185_(), m_20186_(), m_20189_(), 
                1, 0, 0, 0, 0.0);

             // Send packet to nearby players
             List<ServerPlayer> players = serverLevel.m_8795_(p -> p.m_20280_(this) <= radius * radius);
             
             for (ServerPlayer player : players) {
                 double distance = player.m_20270_(this);
                 if (distance <= radius) {
                     // Line of sight check (basic raytrace)
                     if (hasLineOfSight(player)) {
                         float strength = (float) (1.0 - (distance / radius));
                         int duration = (int) (baseDuration * strength);
                         
                         // Truncation can turn small strengths into a duration of 0, and those
                         // players are skipped rather than sent an empty effect.
                         if (duration > 0) {
                             ModNetworking.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
                                     new ModNetworking.FlashbangEffectPacket(duration, strength));
                         }
                     }
                 }
            }
        }
        
        // Removal comes after the packets are sent, so the entity's position is still valid for
        // the distance and ray checks.
        this.m_146870_();
    }
    
    /**
     * The ray uses visual block shapes and ignores fluids, so water never blocks the flash. The
     * method returns true only when the clip hits nothing between the grenade and the player's
     * eye.
     */
    private boolean hasLineOfSight(ServerPlayer player) {
        Vec3 start = new Vec3(m_20185_(), m_20186_(), m_20189_());
        Vec3 end = new Vec3(player.m_20185_(), player.m_20188_(), player.m_20189_()); // Eye level
        
        // Ray trace to check for obstacles
        return m_9236_().m_45547_(new ClipContext(
                start, end, ClipContext.Block.VISUAL, 
                ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }
}
