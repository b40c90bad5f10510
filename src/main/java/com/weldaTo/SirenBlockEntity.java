/*
 * Stores whether a siren is powered, saves it under the NBT key "powered" and sends it to clients
 * in both the update tag and the block entity data packet. On the client, every path that sees
 * powered set calls startSound: the tick, the data packet, the update tag and setPowered.
 * startSound starts a new air-raid loop only when no earlier instance is still registered as
 * playing. On the server, setPowered marks the entity changed and pushes a block update so that
 * clients receive the new flag.
 */
package com.weldaTo;

import com.weldaTo.client.SirenSoundInstance;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

import org.jetbrains.annotations.Nullable;

public class SirenBlockEntity extends BlockEntity {
    private boolean powered = false;
    private Object soundInstance = null; // Store as Object to avoid server-side class loading

    public SirenBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.SIREN_BLOCK_ENTITY.get(), pos, state);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        // The packet's tag is loaded before the sound check, so a siren that loads into view
        // already powered starts its loop straight away.
        this.m_142466_(packet.m_131708_());

        // Start sound logic for chunk loading scenarios
        if (this.f_58857_ != null && this.f_58857_.f_46443_) {
            if (this.powered) {
                startSound();
            }
        }
    }

    public void setPowered(boolean powered) {
        // A repeated value does nothing, so no extra updates are sent for an unchanged power
        // level.
        if (this.powered != powered) {
            this.powered = powered;
            this.m_6596_();

            if (this.f_58857_ != null) {
                if (!this.f_58857_.f_46443_) {
                    // The old and new block states passed here are the same, so only the block
                    // entity data is pushed, with flag 3.
                    this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
                } else {
                    // Client handling
                    if (this.powered) {
                        startSound();
                    }
                }
            }
        }
    }
    
    public boolean isPowered() {
        return this.powered;
    }

    @Override
    public void m_142466_(CompoundTag nbt) {
        super.m_142466_(nbt);
        this.powered = nbt.m_128471_("powered");
    }

    @Override
    protected void m_183515_(CompoundTag nbt) {
        super.m_183515_(nbt);
        nbt.m_128379_("powered", this.powered);
    }
    
    @Override
    public CompoundTag m_5995_() {
        // The update tag adds the flag to the parent's tag. handleUpdateTag reads it back when a
        // chunk is sent to a client.
        CompoundTag tag = super.m_5995_();
        tag.m_128379_("powered", this.powered);
        return tag;
    }
    
    @Override
    public void handleUpdateTag(CompoundTag tag) {
        super.handleUpdateTag(tag);
        this.powered = tag.m_128471_("powered");
        
        // Start sound logic for chunk loading scenarios
        if (this.f_58857_ != null && this.f_58857_.f_46443_) {
            if (this.powered) {
                startSound();
            }
        }
    }

    public static void tick(Level level, BlockPos pos, BlockState state, SirenBlockEntity blockEntity) {
        // The tick runs on both sides but acts only on the client, where it restarts the loop if
        // the sound manager has dropped it.
        if (level.f_46443_) {
            if (blockEntity.powered) {
                blockEntity.startSound();
            }
        }
    }
    
    private void startSound() {
        // startSound is called from several client paths, and this guard stops it on the server
        // even though setPowered and tick already check the side.
        if (f_58857_ == null || !f_58857_.f_46443_) return;
        
        // Use DistExecutor to safely run client-side code without loading client classes on server
        DistExecutor.unsafeRunWhenOn(
            Dist.CLIENT,
            () -> () -> {
                Minecraft mc = Minecraft.m_91087_();
                // Because tick calls this method on every client tick, the check makes it start a
                // new SirenSoundInstance only when none is stored or the stored one is no longer
                // reported as playing.
                if (soundInstance == null || !mc.m_91106_().m_120403_((SoundInstance) soundInstance)) {
                    SirenSoundInstance instance = new SirenSoundInstance(ModSounds.AIR_RAID.get(), f_58858_, this);
                    soundInstance = instance;
                    mc.m_91106_().m_120367_(instance);
                }
            }
        );
    }
}
