/*
 * A projectile carrying a mine cluster, started by launch along a normalized direction. Each
 * server tick it counts up a timer in persistent data, and after 30 ticks it releases bomblets at
 * its current position and velocity and discards itself. On a block or entity hit, and on any tick
 * where OrdinanceTriggerProcedure returns true, it runs ClusterRocketHitProcedure.
 */
package com.weldaTo.compat;

import com.weldaTo.ModEntities;

import net.mcreator.crustychunks.procedures.ClusterRocketHitProcedure;
import net.mcreator.crustychunks.procedures.OrdinanceTriggerProcedure;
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

public class MineClusterBombEntity extends AbstractArrow {
    public MineClusterBombEntity(EntityType<? extends MineClusterBombEntity> type, Level level) {
        super(type, level);
        // It cannot be picked up, and its pickup item is the empty stack.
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
    public void m_8119_() {
        super.m_8119_();

        if (!this.m_9236_().f_46443_) {
            ServerLevel serverLevel = (ServerLevel) this.m_9236_();
            // Time lives in persistent data, so it survives a save; it first passes 30 on the 31st
            // server tick, which triggers deploy.
            double time = this.getPersistentData().m_128459_("Time") + 1.0D;
            this.getPersistentData().m_128347_("Time", time);

            if (time > 30.0D) {
                // deploy returns early once the entity is removed, so bomblets spawn only once.
                deploy(this.m_20182_(), this.m_20184_());
            }

            if (OrdinanceTriggerProcedure.execute(serverLevel, this)) {
                ClusterRocketHitProcedure.execute(serverLevel, this);
            }
        }
    }

    @Override
    protected void m_8060_(BlockHitResult hit) {
        super.m_8060_(hit);
        if (!this.m_9236_().f_46443_) {
            ClusterRocketHitProcedure.execute(this.m_9236_(), this);
        }
    }

    @Override
    protected void m_5790_(EntityHitResult hit) {
        super.m_5790_(hit);
        if (!this.m_9236_().f_46443_) {
            ClusterRocketHitProcedure.execute(this.m_9236_(), this);
        }
    }

    private void deploy(Vec3 pos, Vec3 motion) {
        if (this.m_213877_() || !(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Bomblets start from the bomb's position and motion; the two constants pass to
        // MineClusterSupport unchanged.
        MineClusterSupport.spawnMineClusterBomblets(serverLevel, pos, motion, 5.0F, 12.0F);
        this.m_146870_();
    }

    public static MineClusterBombEntity launch(ServerLevel level, Vec3 pos, Vec3 direction) {
        MineClusterBombEntity bomb = new MineClusterBombEntity(ModEntities.MINE_CLUSTER_BOMB.get(), level);
        bomb.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        // A direction whose squared length is at most 1.0e-6 can't be normalized reliably, so it
        // falls back to straight down; speed is 0.2 with no spread.
        Vec3 normalized = direction.m_82556_() > 1.0e-6D ? direction.m_82541_() : new Vec3(0.0D, -1.0D, 0.0D);
        bomb.m_6686_(normalized.f_82479_, normalized.f_82480_, normalized.f_82481_, 0.2F, 0.0F);
        level.m_7967_(bomb);
        return bomb;
    }
}
