/*
 * Rocket projectile that carries mine-cluster bomblets. launch spawns it with a normalized
 * heading. Each server tick adds thrust and flight effects while a Time counter in persistent data
 * runs, and once Time passes 30, deploy scatters the bomblets and removes the rocket. Hitting a
 * block or entity, or tripping the ordinance trigger check, runs the cluster rocket hit procedure
 * instead.
 */
package com.weldaTo.compat;

import com.weldaTo.ModEntities;

import net.mcreator.crustychunks.CrustyChunksMod;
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

public class MineClusterRocketEntity extends AbstractArrow {

	/**
	 * The rocket cannot be picked up, and it has base damage 5 and pierce level 1.
	 */
	public MineClusterRocketEntity(EntityType<? extends MineClusterRocketEntity> type, Level level) {
		super(type, level);
		f_36705_ = Pickup.DISALLOWED;
		m_36781_(5.0);
		m_36735_((byte) 1);
		m_20225_(true);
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
		if (m_9236_().f_46443_) return;

		ServerLevel serverLevel = (ServerLevel) m_9236_();
		// Time lives in persistent data and starts at 0, so the first tick reads 1.
		double time = getPersistentData().m_128459_("Time") + 1.0;
		getPersistentData().m_128347_("MaxTime", 30.0);
		getPersistentData().m_128347_("Time", time);

		// Flies under thrust for 30 ticks, then releases the bomblets
		if (time > 30.0) {
			deploy(m_20182_(), m_20184_());
		} else {
			MineClusterSupport.emitNativeClusterRocketFlightEffects(serverLevel, this, time);
			m_20256_(MineClusterSupport.applyNativeClusterRocketThrust(m_20184_()));
		}

		// On trigger the rocket is discarded first, and the hit procedure is queued for the next
		// tick.
		if (OrdinanceTriggerProcedure.execute(serverLevel, this)) {
			m_146870_();
			CrustyChunksMod.queueServerWork(1, () -> ClusterRocketHitProcedure.execute(serverLevel, this));
		}
	}

	@Override
	protected void m_8060_(BlockHitResult hit) {
		super.m_8060_(hit);
		if (!m_9236_().f_46443_) {
			ClusterRocketHitProcedure.execute(m_9236_(), this);
		}
	}

	@Override
	protected void m_5790_(EntityHitResult hit) {
		super.m_5790_(hit);
		if (!m_9236_().f_46443_) {
			ClusterRocketHitProcedure.execute(m_9236_(), this);
		}
	}

	private void deploy(Vec3 pos, Vec3 motion) {
		// Does nothing once the rocket is removed, so bomblets spawn at most once per rocket.
		if (m_213877_() || !(m_9236_() instanceof ServerLevel serverLevel)) return;
		MineClusterSupport.spawnMineClusterBomblets(serverLevel, pos, motion, 5.0F, 12.0F);
		m_146870_();
	}

	public static MineClusterRocketEntity launch(ServerLevel level, Vec3 pos, Vec3 direction) {
		MineClusterRocketEntity rocket = new MineClusterRocketEntity(ModEntities.MINE_CLUSTER_ROCKET.get(), level);
		rocket.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
		// A near-zero direction (squared length at most 1e-6) falls back to +Z. The rocket is then
		// shot at speed 4.5 with inaccuracy 3.
		Vec3 normalized = direction.m_82556_() > 0.000001 ? direction.m_82541_() : new Vec3(0.0, 0.0, 1.0);
		rocket.m_6686_(normalized.f_82479_, normalized.f_82480_, normalized.f_82481_, 4.5F, 3.0F);
		level.m_7967_(rocket);
		return rocket;
	}
}
