/*
 * Takes an animation key received for an entity id and writes it into the tag of the stack that
 * entity returns from m_21205_, but only when that stack holds an AsValAnimatedItem. For the local
 * player, a packet is dropped if its sequence is not newer than asValAnimSeqSeen, or if it repeats
 * the local sequence with a key already queued or playing. An accepted packet stores its sequence
 * and key, resets the playing and loop entries, and sets an end time from the level's m_46467_
 * value plus durationTicksFor.
 */
package com.weldaTo.client.asval;

import com.weldaTo.compat.asval.AsValAnimatedItem;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Client-side application of AS-VAL animation sync.
 */
public final class AsValClientAnimHooks {

    private AsValClientAnimHooks() {
    }

    public static void onAsValAnim(int entityId, String animKey, long packetSeq) {
        Minecraft client = Minecraft.m_91087_();
        // Returns early until the client and both of its f_91074_ and f_91073_ fields exist.
        if (client == null || client.f_91074_ == null || client.f_91073_ == null) {
            return;
        }

        Entity entity = client.f_91073_.m_6815_(entityId);
        if (!(entity instanceof LivingEntity livingEntity)) {
            return;
        }

        ItemStack stack = livingEntity.m_21205_();
        if (!(stack.m_41720_() instanceof AsValAnimatedItem)) {
            return;
        }

        CompoundTag tag = stack.m_41784_();
        long appliedSeq = tag.m_128454_("asValAnimSeqSeen");
        String queuedAnim = tag.m_128461_("asValGeckoAnim");
        String playingAnim = tag.m_128461_("asValGeckoPlaying");

        // For the local player, ignore duplicate/stale sequence packets.
        if (entityId == client.f_91074_.m_19879_()) {
            if (packetSeq <= appliedSeq) {
                return;
            }
            long localSeq = tag.m_128454_("asValAnimSeq");
            // The same sequence carrying a key that is already queued or playing counts as already
            // applied; a null key never matches.
            boolean sameAckedAnim = localSeq == packetSeq
                    && ((animKey != null && animKey.equals(queuedAnim)) || (animKey != null && animKey.equals(playingAnim)));
            if (sameAckedAnim) {
                return;
            }
        }

        long clientNow = client.f_91073_.m_46467_();
        tag.m_128356_("asValAnimSeq", packetSeq);
        tag.m_128359_("asValGeckoAnim", animKey == null ? "" : animKey);
        // Every accepted packet overwrites these entries, so any earlier animation state in the
        // tag is discarded.
        tag.m_128359_("asValGeckoPlaying", "empty");
        tag.m_128359_("asValActiveLoop", "");
        // For example, a clock of 1000 and a duration of 20 from durationTicksFor store an end of
        // 1020.
        tag.m_128356_(
                "asValClientAnimEnd",
                clientNow + AsValAnimatedItem.durationTicksFor(animKey)
        );
    }
}
