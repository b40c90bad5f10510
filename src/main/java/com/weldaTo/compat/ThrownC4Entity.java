/*
 * Thrown C4 projectile that, on hitting a block with f_46443_ false, tries to place a C4 block
 * against the struck face, with FACING set to that face. Otherwise it falls back to dropping one
 * C4 item. Placement needs a player owner, no C4 at the support or target position, a target
 * accepted by m_46859_, and a state accepted by m_60710_. On success the C4BlockEntity gets the
 * owner's UUID and the m_46467_ value, C4Tracker.enforceLimit runs for that owner, a sound plays
 * and the projectile is discarded. Each failure goes through dropC4Item, which also discards it.
 */
package com.weldaTo.compat;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ThrownC4Entity extends ThrowableItemProjectile {
    public ThrownC4Entity(EntityType<? extends ThrownC4Entity> entityType, Level level) {
        super(entityType, level);
    }

    public ThrownC4Entity(Level level, LivingEntity owner) {
        super(C4Content.thrownC4EntityType(), owner, level);
    }

    public ThrownC4Entity(Level level, double x, double y, double z) {
        super(C4Content.thrownC4EntityType(), x, y, z, level);
    }

    @Override
    protected Item m_7881_() {
        return C4Content.c4Item();
    }

    @Override
    protected float m_7139_() {
        return 0.055F;
    }

    @Override
    protected void m_8060_(BlockHitResult hit) {
        super.m_8060_(hit);
        if (m_9236_().f_46443_) {
            return;
        }

        Direction face = hit.m_82434_();
        BlockPos supportPos = hit.m_82425_();
        // The target is the block next to the struck face, e.g. hitting the top face of a block at
        // y=64 targets y=65.
        BlockPos placePos = supportPos.m_121945_(face);
        BlockState supportState = m_9236_().m_8055_(supportPos);
        BlockState existingState = m_9236_().m_8055_(placePos);

        // Hitting a C4 block, or a target that already holds C4, drops the item instead of
        // stacking another charge.
        if (supportState.m_60713_(C4Content.c4Block()) || existingState.m_60713_(C4Content.c4Block()) || !m_9236_().m_46859_(placePos)) {
            dropC4Item();
            return;
        }

        Entity owner = m_19749_();
        // Only a Player owner yields an id; a non-player owner or no owner makes the C4 drop as an
        // item.
        UUID ownerId = owner instanceof Player player ? player.m_20148_() : null;
        if (ownerId == null) {
            dropC4Item();
            return;
        }

        BlockState c4State = C4Content.c4Block().m_49966_()
                .m_61124_(C4Block.FACING, face);
        if (!c4State.m_60710_(m_9236_(), placePos)) {
            dropC4Item();
            return;
        }

        // A false result from m_7731_ means nothing was placed, so the item drops.
        if (m_9236_().m_7731_(placePos, c4State, 3)) {
            // If the block entity is not a C4BlockEntity, the block stays placed without owner
            // data and the limit is not enforced.
            if (m_9236_().m_7702_(placePos) instanceof C4BlockEntity c4BlockEntity) {
                c4BlockEntity.initialize(ownerId, m_9236_().m_46467_());
                C4Tracker.enforceLimit((ServerLevel) m_9236_(), ownerId, placePos);
            }
            m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12392_,
                    SoundSource.BLOCKS, 0.75F, 0.65F);
            m_146870_();
        } else {
            dropC4Item();
        }
    }

    /**
     * The item and sound are produced only when f_46443_ is false, but the entity is discarded on
     * both sides.
     */
    private void dropC4Item() {
        if (!m_9236_().f_46443_) {
            Containers.m_18992_(m_9236_(), m_20185_(), m_20186_(), m_20189_(), new ItemStack(C4Content.c4Item()));
            m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12389_,
                    SoundSource.BLOCKS, 0.55F, 0.55F);
        }
        m_146870_();
    }
}
