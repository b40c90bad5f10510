/*
 * A bomblet projectile that tries to become a placed mine where it lands. Neither hit override
 * calls the arrow's own handling, so it never sticks in blocks or deals arrow damage. A block hit
 * that can't place a mine makes it bounce, and an entity hit tries to place a mine near that
 * entity.
 */
package com.weldaTo.compat;

import com.weldaTo.ModEntities;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class MineClusterBombletEntity extends AbstractArrow {
    public MineClusterBombletEntity(EntityType<? extends MineClusterBombletEntity> type, Level level) {
        super(type, level);
        this.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
        this.m_36781_(5.0D);
        this.m_36735_(1);
        this.m_20225_(true);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    protected ItemStack m_7941_() {
        return ItemStack.f_41583_;
    }

    @Override
    protected void m_8060_(BlockHitResult hit) {
        if (this.m_9236_().f_46443_ || !(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Placement at the hit spot succeeded, so the bomblet is no longer needed.
        if (MineClusterSupport.placeMineAtImpact(serverLevel, hit, this)) {
            this.m_146870_();
            return;
        }

        // Bounce: it moves 0.15 out along the face normal and keeps 35% of its velocity plus 0.08
        // along the normal. Example: hitting a floor at (0.4, -1, 0) leaves (0.14, -0.27, 0),
        // still falling, so it lands again.
        Vec3 normal = new Vec3(hit.m_82434_().m_122429_(), hit.m_82434_().m_122430_(), hit.m_82434_().m_122431_());
        this.m_146884_(hit.m_82450_().m_82549_(normal.m_82490_(0.15D)));
        this.m_20256_(this.m_20184_().m_82490_(0.35D).m_82549_(normal.m_82490_(0.08D)));
    }

    @Override
    protected void m_5790_(EntityHitResult hit) {
        if (this.m_9236_().f_46443_ || !(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        // If no mine can be placed, the bomblet is left alive with no other effect.
        if (MineClusterSupport.tryPlaceNearEntity(serverLevel, this)) {
            this.m_146870_();
        }
    }

    /**
     * Only constructs the entity; position, motion and adding it to the level are left to the
     * caller.
     */
    public static MineClusterBombletEntity create(ServerLevel level) {
        return new MineClusterBombletEntity(ModEntities.MINE_CLUSTER_BOMBLET.get(), level);
    }
}
