/*
 * Client-to-server message that applies HUD color, HUD on/off, night vision, mount mode and laser
 * frequency to a camera block. The handler runs on the server thread and acts only for a loaded
 * position, a sender holding one of two named tools in either of the two checked slots, and a
 * sender within 8 blocks of the camera's center. It writes the camera block entity, copies the
 * values into the linked control block's persistent data, then pushes the resolved settings to
 * current viewers.
 */
package com.weldaTo.compat.rscamera;

import com.weldaTo.compat.ValkyrienSkiesHelper;
import com.weldaTo.compat.laserdesignator.LaserFrequency;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class SetRsCameraHudConfigC2SPacket {
   private static final ResourceLocation CONTROL_SHIFTER_ID = new ResourceLocation("valkyrien_warium", "control_shifter");
   private static final ResourceLocation MULTI_CONFIGURE_ID = new ResourceLocation("valkyrien_warium", "multi_configure_tool");
   private final BlockPos cameraPos;
   private final int argb;
   private final boolean hudEnabled;
   private final boolean nightVision;
   private final byte mountModeId;
   private final int laserFrequency;

   public SetRsCameraHudConfigC2SPacket(BlockPos cameraPos, int argb, boolean hudEnabled, boolean nightVision, RsCameraBlockEntity.CameraMountMode mountMode, int laserFrequency) {
      this.cameraPos = cameraPos;
      this.argb = argb;
      this.hudEnabled = hudEnabled;
      this.nightVision = nightVision;
      // A null mode is sent as TOP's id.
      this.mountModeId = (byte)(mountMode == null ? RsCameraBlockEntity.CameraMountMode.TOP.id : mountMode.id);
      // Both constructors sanitize the frequency, so a value read by decode also passes through
      // sanitize.
      this.laserFrequency = LaserFrequency.sanitize(laserFrequency);
   }

   public SetRsCameraHudConfigC2SPacket(BlockPos cameraPos, int argb, boolean hudEnabled, boolean nightVision, byte mountModeId, int laserFrequency) {
      this.cameraPos = cameraPos;
      this.argb = argb;
      this.hudEnabled = hudEnabled;
      this.nightVision = nightVision;
      this.mountModeId = mountModeId;
      this.laserFrequency = LaserFrequency.sanitize(laserFrequency);
   }

   /**
    * The order must match decode: position, int color, two booleans, mode byte, then the frequency
    * written by m_130130_ and read back by m_130242_.
    */
   public static void encode(SetRsCameraHudConfigC2SPacket msg, FriendlyByteBuf buf) {
      buf.m_130064_(msg.cameraPos);
      buf.writeInt(msg.argb);
      buf.writeBoolean(msg.hudEnabled);
      buf.writeBoolean(msg.nightVision);
      buf.writeByte(msg.mountModeId);
      buf.m_130130_(msg.laserFrequency);
   }

   public static SetRsCameraHudConfigC2SPacket decode(FriendlyByteBuf buf) {
    return new SetRsCameraHudConfigC2SPacket(buf.m_130135_(), buf.readInt(), buf.readBoolean(), buf.readBoolean(), buf.readByte(), buf.m_130242_());
   }

    /**
     * True only when the item's registry id is one of the two valkyrien_warium ids; an item with
     * no registry key fails.
     */
    private static boolean isConfigTool(ItemStack stack) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key != null && (key.equals(CONTROL_SHIFTER_ID) || key.equals(MULTI_CONFIGURE_ID));
   }

   public static void handle(SetRsCameraHudConfigC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
    ctx.get().enqueueWork(() -> {
         ServerPlayer sp = ctx.get().getSender();
         if (sp != null) {
            Level level = sp.m_9236_();
            // Positions that fail this check are ignored without reply.
            if (level.m_46749_(msg.cameraPos)) {
                if (!isConfigTool(sp.m_21205_()) && !isConfigTool(sp.m_21206_())) {
                     return;
                }

                double distSqr;
                try {
                    // When Valkyrien Skies is loaded, the center is converted with
                    // ValkyrienSkiesHelper so the distance is measured in world coordinates; a
                    // failed conversion keeps the raw center.
                    Vec3 camCenter = Vec3.m_82512_(msg.cameraPos);
                    if (ModList.get().isLoaded("valkyrienskies")) {
                        try {
                            camCenter = ValkyrienSkiesHelper.toWorldCoordinates(level, camCenter);
                        } catch (Throwable ignored) {
                        }
                    }
                    distSqr = sp.m_20182_().m_82557_(camCenter);
                } catch (Throwable t) {
                    // If anything above throws, the squared distance is taken between block
                    // positions instead.
                    distSqr = sp.m_20183_().m_123331_(msg.cameraPos);
                }

                // 64 is 8 squared: a sender 6 blocks away gives 36 and passes, one 9 blocks away
                // gives 81 and is rejected.
                if (distSqr > 64.0) {
                     return;
                }

               BlockEntity be = level.m_7702_(msg.cameraPos);
                if (be instanceof RsCameraBlockEntity rbe) {
                  int argb = msg.argb;
                  // Zero alpha becomes full alpha and the RGB bits are kept: 0x00123456 becomes
                  // 0xFF123456.
                  if (argb >>> 24 == 0) {
                     argb = 0xFF000000 | argb & 0xFFFFFF;
                  }

                    rbe.setHudColor(argb);
                    rbe.setHudEnabled(msg.hudEnabled);
                    // Night vision and frequency only take effect when the matching upgrade is
                    // installed.
                    rbe.setNightVisionEnabled(rbe.hasNightVisionUpgrade() && msg.nightVision);
                    rbe.setMountMode(RsCameraBlockEntity.CameraMountMode.fromId(msg.mountModeId));
                    if (rbe.hasLaserDesignatorUpgrade()) {
                        rbe.setLaserFrequency(msg.laserFrequency);
                    }
                    rbe.m_6596_();
                  level.m_7260_(msg.cameraPos, level.m_8055_(msg.cameraPos), level.m_8055_(msg.cameraPos), 3);
                  if (level instanceof ServerLevel sl) {

                     try {
                     RsCameraLinkSavedData links = RsCameraLinkSavedData.get(sl);
                     // resolveHudConfig prefers the control block's persistent data, so the values
                     // are copied there; without this, viewers would keep getting the control
                     // block's old settings.
                     BlockPos controlPos = links.getLinkedControlForCamera(msg.cameraPos);
                     if (controlPos != null) {
                        BlockEntity cbe = sl.m_7702_(controlPos);
                        if (cbe != null) {
                           cbe.getPersistentData().m_128405_("CamHudColor", argb);
                           cbe.getPersistentData().m_128379_("CamHudEnabled", msg.hudEnabled);
                           cbe.getPersistentData().m_128379_("CamNightVision", rbe.hasNightVisionUpgrade() && msg.nightVision);
                           cbe.getPersistentData().m_128344_("CamMountMode", msg.mountModeId);
                           if (rbe.hasLaserDesignatorUpgrade()) {
                               cbe.getPersistentData().m_128405_("CamLaserFrequencyHz", msg.laserFrequency);
                           }
                           cbe.m_6596_();
                           sl.m_7260_(controlPos, sl.m_8055_(controlPos), sl.m_8055_(controlPos), 3);
                        }
                     }
                     } catch (Throwable ignored) {
                     }

                     // Runs after the copy so the pushed values are the ones just written; it
                     // still runs if the copy threw.
                     RsCameraViewState.pushResolvedHudConfigUpdate(sl, msg.cameraPos);
                  }
               }
            }
         }
      });
      // Marked handled at once; the queued task does the actual work later.
      ctx.get().setPacketHandled(true);
   }
}
