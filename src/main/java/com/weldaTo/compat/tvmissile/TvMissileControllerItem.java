/*
 * On the server only, using the item launches a TvMissileEntity 1.2 blocks along the player's look
 * direction, facing the player's yaw and pitch, with a forward velocity of 0.5. After the spawn,
 * m_9213_ is pointed at the missile and its id goes out through ModNetworking. If the player's
 * m_8954_ entity was not the player, it is first set back to the player and that id is sent. On
 * the client the stack is returned with m_19090_ and nothing is spawned.
 */
package com.weldaTo.compat.tvmissile;

import com.weldaTo.compat.ModNetworking;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class TvMissileControllerItem extends Item {
    public TvMissileControllerItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        if (level.f_46443_) return InteractionResultHolder.m_19090_(player.m_21120_(hand));

        if (player instanceof ServerPlayer sp) {
            Entity current = sp.m_8954_();
            if (current != sp) {
                sp.m_9213_(sp);
                ModNetworking.sendCameraViewTo(sp, sp.m_19879_());
            }

            TvMissileEntity missile = new TvMissileEntity(level, sp);

            // Spawn in front of player
            Vec3 spawn = sp.m_146892_().m_82549_(sp.m_20154_().m_82541_().m_82490_(1.2));
            missile.m_6034_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_);
            // This goes through applyLook, so a player pitch beyond ±80 is clamped before the
            // missile takes it.
            missile.applyLook(sp.m_146908_(), sp.m_146909_());

            // Give it owner
            missile.setOwner(sp);

            // Give it a small initial velocity forward
            missile.m_20256_(sp.m_20154_().m_82541_().m_82490_(0.5));

            level.m_7967_(missile);

            sp.m_9213_(missile);
            ModNetworking.sendCameraViewTo(sp, missile.m_19879_());

            return InteractionResultHolder.m_19090_(player.m_21120_(hand));
        }

        // On the server, a player that is not a ServerPlayer gets m_19098_ and no missile is
        // spawned.
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }
}
