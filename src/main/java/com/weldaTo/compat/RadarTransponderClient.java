/*
 * Client side of the radar transponder: a small screen for editing a transponder code, plus the
 * hooks that feed server replies into it. At client setup, two callbacks are installed on the
 * feature's client bridge. Code replies go to the open Screen if it belongs to the same radar, and
 * friend/foe results go to the radar HUD. The screen asks the server for the current code when it
 * initialises, and its Save and Clear buttons send the new code back over the same network
 * channel.
 */
package com.weldaTo.compat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "wariumtactics", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class RadarTransponderClient {

    private RadarTransponderClient() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent e) {
        // enqueueWork defers the callback setup to the main client thread instead of the parallel
        // setup thread.
        e.enqueueWork(() -> {
            // Receive own transponder code from server
            RadarTransponderFeature.ClientBridge.installCode((pos, code) -> {
                var mc = Minecraft.m_91087_();
                var screen = mc.f_91080_;
                // A reply is dropped unless this screen is open and its radar position equals the
                // packet's, so a late reply for another radar can't overwrite the box.
                if (screen instanceof Screen s) {
                    BlockPos rp = s.getRadarPos();
                    if (rp != null && rp.equals(pos)) {
                        s.setCodeFromServer(code);
                    }
                }
            });

            // Forward friend/foe results to the radar HUD
            RadarTransponderFeature.ClientBridge.installIff(
                    com.weldaTo.compat.RadarSlugFilterClient.Hud::setExternalFriendlyResult
            );
        });
    }

    /** Transponder Screen */
    public static final class Screen extends AbstractContainerScreen<RadarTransponderFeature.TransponderMenu> {
        private EditBox codeBox;
        /**
         * Keeps the last code the server sent, so a box rebuilt in init starts with it; never
         * null.
         */
        private String lastServerCode = "";

        public Screen(RadarTransponderFeature.TransponderMenu menu, Inventory inv, Component title) {
            super(menu, inv, title);
            // Fixed 176 by 90 panel; the left and top offsets read in init are centred using these
            // sizes.
            this.f_97726_ = 176;
            this.f_97727_ = 90;
        }

        /**
         * Null when no menu is attached.
         */
        public BlockPos getRadarPos() { return f_97732_ == null ? null : ((RadarTransponderFeature.TransponderMenu) f_97732_).radarPos; }

        @Override
        protected void m_7856_() {
            super.m_7856_();
            int left = f_97735_;
            int top  = f_97736_;

            // Widget positions are relative to the panel corner; the box accepts up to 32
            // characters.
            codeBox = new EditBox(this.f_96547_, left + 12, top + 28, 152, 18, Component.m_237113_("Code"));
            codeBox.m_94199_(32);
            codeBox.m_94144_(lastServerCode == null ? "" : lastServerCode);
            m_142416_(codeBox);

            m_142416_(Button.m_253074_(Component.m_237113_("Save"), b -> {
                String code = codeBox.m_94155_();
                // The code is sent as typed, with no local check on its content.
                RadarTransponderFeature.NET.sendToServer(
                        new RadarTransponderFeature.SetCodeC2S(((RadarTransponderFeature.TransponderMenu) f_97732_).radarPos, code));
            }).m_252987_(left + 12, top + 52, 72, 18).m_253136_());

            m_142416_(Button.m_253074_(Component.m_237113_("Clear"), b -> {
                // Clears the box and sends an empty code at once, without waiting for a reply.
                codeBox.m_94144_("");
                RadarTransponderFeature.NET.sendToServer(
                        new RadarTransponderFeature.SetCodeC2S(((RadarTransponderFeature.TransponderMenu) f_97732_).radarPos, ""));
            }).m_252987_(left + 92, top + 52, 72, 18).m_253136_());

            // Every init asks the server for the current code. The reply arrives later through
            // setCodeFromServer, by which time the box exists.
            RadarTransponderFeature.NET.sendToServer(
                    new RadarTransponderFeature.ReqCodeC2S(((RadarTransponderFeature.TransponderMenu) f_97732_).radarPos));
        }

        /**
         * Stores the code even before init has built the box. The box is only overwritten when it
         * is empty or holds the same code ignoring case, so an edit in progress survives: a box
         * holding "abc" with server code "ABC" becomes "ABC", while "xyz" stays.
         */
        void setCodeFromServer(String code) {
            this.lastServerCode = code == null ? "" : code;
            if (codeBox != null && (codeBox.m_94155_().isEmpty() || codeBox.m_94155_().equalsIgnoreCase(this.lastServerCode))) {
                codeBox.m_94144_(this.lastServerCode);
            }
        }

        @Override protected void m_7286_(GuiGraphics gg, float partialTick, int mouseX, int mouseY) {
            // Draws a translucent dark panel and a heading; the empty label override below
            // suppresses the default labels.
            gg.m_280509_(f_97735_, f_97736_, f_97735_ + f_97726_, f_97736_ + f_97727_, 0xAA000000);
            gg.m_280056_(this.f_96547_, "Transponder Code", f_97735_ + 12, f_97736_ + 12, 0xFFFFFF, false);
        }
        @Override protected void m_280003_(GuiGraphics gg, int i, int j) {}
        @Override public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
            // While the code box is focused it keeps every key except Escape.
            if (keyCode != 256 && codeBox != null && codeBox.m_94204_()) {
                // Returning true stops keys such as the inventory key from closing the screen
                // while the user types.
                codeBox.m_7933_(keyCode, scanCode, modifiers);
                return true;
            }
            return super.m_7933_(keyCode, scanCode, modifiers);
        }
        @Override public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
            // Order matters: the first call draws beneath the widgets that super draws, and the
            // last draws on top of them.
            this.m_280273_(gg);
            super.m_88315_(gg, mouseX, mouseY, partialTick);
            this.m_280072_(gg, mouseX, mouseY);
        }
    }
}
