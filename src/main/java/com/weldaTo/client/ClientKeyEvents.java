package com.weldaTo.client;

import com.weldaTo.compat.radar.RadarDisplayToggleClient;
import com.weldaTo.compat.ModNetworking;
import com.weldaTo.compat.asval.AsValAnimatedItem;
import com.weldaTo.compat.ks23.Ks23AnimatedItem;
import com.weldaTo.compat.ks23.Ks23ReloadC2SPacket;
import com.weldaTo.compat.rscamera.RsCameraClientState;
import com.weldaTo.compat.rscamera.RsCameraDesignationPointC2SPacket;
import com.weldaTo.compat.rscamera.RsCameraDesignationToggleC2SPacket;
import com.weldaTo.compat.rscamera.RsCameraNightVisionToggleC2SPacket;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

/**
 * The mod's key mappings (registered by ClientKeyMappingEvents) and, once per client tick, the
 * action of each key pressed since the last tick.
 */
@Mod.EventBusSubscriber(modid = "wariumtactics", value = Dist.CLIENT)
public final class ClientKeyEvents {
    private static final String CATEGORY = "key.categories.wariumtactics";

    public static final KeyMapping RELOAD_KEY = new KeyMapping("key.wariumtactics.reload", GLFW.GLFW_KEY_R, CATEGORY);
    public static final KeyMapping AIM_TOGGLE_KEY = new KeyMapping("key.wariumtactics.aim_toggle", GLFW.GLFW_KEY_V, CATEGORY);
    public static final KeyMapping RS_CAMERA_ZOOM_KEY = new KeyMapping("key.wariumtactics.rs_camera_zoom", GLFW.GLFW_KEY_Z, CATEGORY);
    public static final KeyMapping RS_CAMERA_NIGHT_VISION_KEY = new KeyMapping("key.wariumtactics.rs_camera_night_vision", GLFW.GLFW_KEY_I, CATEGORY);
    public static final KeyMapping RS_CAMERA_DESIGNATE_KEY = new KeyMapping("key.wariumtactics.rs_camera_designate", GLFW.GLFW_KEY_G, CATEGORY);
    public static final KeyMapping RS_CAMERA_DESIGNATE_CONFIRM_KEY = new KeyMapping("key.wariumtactics.rs_camera_designate_confirm", GLFW.GLFW_KEY_B, CATEGORY);
    public static final KeyMapping RS_CAMERA_DESIGNATE_MODE_KEY = new KeyMapping("key.wariumtactics.rs_camera_designate_mode", GLFW.GLFW_KEY_M, CATEGORY);
    public static final KeyMapping RADAR_SCREEN_TOGGLE_KEY = new KeyMapping("key.wariumtactics.radar_screen_toggle", GLFW.GLFW_KEY_H, CATEGORY);

    private ClientKeyEvents() {
    }

    private static void toggleAim(ItemStack held) {
        String flag = held.m_41720_() instanceof Ks23AnimatedItem ? Ks23AnimatedItem.NBT_AIMING
                : held.m_41720_() instanceof AsValAnimatedItem ? AsValAnimatedItem.NBT_AIMING : null;
        if (flag != null) held.m_41784_().m_128379_(flag, !held.m_41784_().m_128471_(flag));
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();

        // Radar screens: the key turns the map and the nose radar HUD on or off while seated;
        // leaving the seat turns them off.
        RadarDisplayToggleClient.tickSeatedGate(mc);
        while (RADAR_SCREEN_TOGGLE_KEY.m_90859_()) RadarDisplayToggleClient.toggle(mc);

        if (mc.f_91074_ == null) return;

        // KS-23: the server loads one shell from the off hand, or unloads one with the off hand empty.
        while (RELOAD_KEY.m_90859_()) ModNetworking.INSTANCE.sendToServer(new Ks23ReloadC2SPacket());
        // KS-23 and AS Val: aiming is the held gun's own client-side flag.
        while (AIM_TOGGLE_KEY.m_90859_()) toggleAim(mc.f_91074_.m_21205_());

        // Remote camera, while viewing through one: zoom (needs the zoom lens), night vision (the
        // server checks the photocell), laser designation mode, and its point (confirm places or
        // clears it, mode cycles anchor/follow/slave).
        boolean viewing = RsCameraClientState.isViewing();
        while (RS_CAMERA_ZOOM_KEY.m_90859_()) RsCameraClientState.toggleZoom();
        while (RS_CAMERA_NIGHT_VISION_KEY.m_90859_()) if (viewing) ModNetworking.INSTANCE.sendToServer(
                new RsCameraNightVisionToggleC2SPacket(RsCameraClientState.getAnchorPos(), !RsCameraClientState.isNightVisionEnabled()));
        while (RS_CAMERA_DESIGNATE_KEY.m_90859_()) if (viewing) ModNetworking.INSTANCE.sendToServer(
                new RsCameraDesignationToggleC2SPacket(!RsCameraClientState.isCameraDesignationModeEnabled()));
        while (RS_CAMERA_DESIGNATE_CONFIRM_KEY.m_90859_()) if (viewing) ModNetworking.INSTANCE.sendToServer(new RsCameraDesignationPointC2SPacket(false));
        while (RS_CAMERA_DESIGNATE_MODE_KEY.m_90859_()) if (viewing) ModNetworking.INSTANCE.sendToServer(new RsCameraDesignationPointC2SPacket(true));
    }
}
