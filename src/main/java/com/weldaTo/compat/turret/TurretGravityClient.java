package com.weldaTo.compat.turret;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import org.lwjgl.glfw.GLFW;

/**
 * Tiny client UI for editing the gravity of turret rotorshaft blocks.
 *
 * SAFETY:
 * - Client class; manual-only gravity tuning.
 * - Server is authoritative: only applies gravity after server validates tool/block.
 */
public final class TurretGravityClient {
    private TurretGravityClient() {}

    /**
     * Screen for one GravityMenu. It shows the gravity synced from the server and sends typed
     * values back; the server clamps the value and checks the block and tool before applying
     * anything.
     */
    public static final class Screen extends AbstractContainerScreen<TurretGravityFeature.GravityMenu> {
        private EditBox gravityBox;
        private Button apply;

        public Screen(TurretGravityFeature.GravityMenu menu, Inventory inv, Component title) {
            super(menu, inv, title);
            // The background and border below are drawn from these same sizes, and all widgets sit
            // inside the 220x112 area.
            this.f_97726_ = 220;
            this.f_97727_ = 112;
        }

        @Override
        protected void m_7856_() {
            super.m_7856_();
            int left = this.f_97735_;
            int top = this.f_97736_;

            this.gravityBox = new EditBox(this.f_96547_, left + 14, top + 44, 82, 20, Component.m_237113_("Gravity scale"));
            this.gravityBox.m_94199_(8); // max 8 chars
            // Locale.ROOT keeps '.' as the decimal separator, which Double.parseDouble needs. For
            // example, 1.0 shows as "1.000". A comma locale would give "1,000", which would fail
            // to parse, so Apply would send nothing.
            this.gravityBox.m_94144_(String.format(Locale.ROOT, "%.3f", this.f_97732_.getGravity()));
            this.m_142416_(this.gravityBox);

            this.apply = Button.m_253074_(Component.m_237113_("Apply"), btn -> {
                // The value is sent unclamped. The server's sanitize limits it to 0.0..2.0.
                double g = parseGravity(this.gravityBox.m_94155_());
                if (Double.isNaN(g)) return;
                TurretGravityFeature.NET.sendToServer(new TurretGravityFeature.SetGravityC2S(this.f_97732_.shaftPos, g));
            }).m_252987_(left + 108, top + 43, 72, 22).m_253136_();
            this.m_142416_(this.apply);
        }

        /**
         * Unparsable text, including an empty box, gives NaN, as does the text "NaN"; Apply then
         * sends nothing. Text such as "Infinity" does parse and is sent as is; the server turns it
         * into 1.0.
         */
        private static double parseGravity(String s) {
            try {
                return Double.parseDouble(s.trim());
            } catch (Throwable t) {
                return Double.NaN;
            }
        }

        @Override
        protected void m_7286_(GuiGraphics gg, float partialTick, int mouseX, int mouseY) {
            // Background
            gg.m_280509_(this.f_97735_, this.f_97736_, this.f_97735_ + this.f_97726_, this.f_97736_ + this.f_97727_, 0xCC000000);
            gg.m_280637_(this.f_97735_, this.f_97736_, this.f_97726_, this.f_97727_, 0xFF55AAFF);

            // Labels
            int x = this.f_97735_ + 14;
            int y = this.f_97736_ + 10;
            gg.m_280056_(this.f_96547_, "Turret Gravity", x, y, 0xFFFFFFFF, false);
            gg.m_280056_(this.f_96547_, "Gravity scale", x, y + 22, 0xFFBFD7FF, false);

            gg.m_280056_(this.f_96547_, "0.000 = zero-G", x, y + 62, 0xFFAAAAAA, false);
            gg.m_280056_(this.f_96547_, "1.000 = normal gravity", x, y + 74, 0xFFAAAAAA, false);
        }

        @Override
        protected void m_280003_(GuiGraphics gg, int mouseX, int mouseY) {
            // Title is drawn manually above.
        }

        @Override
        public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
            this.m_280273_(gg);
            super.m_88315_(gg, mouseX, mouseY, partialTick);
            this.m_280072_(gg, mouseX, mouseY);
        }

        @Override
        protected void m_181908_() {
            super.m_181908_();
            if (this.gravityBox != null) this.gravityBox.m_94120_();
        }

        @Override
        public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
            if (keyCode != GLFW.GLFW_KEY_ESCAPE && this.gravityBox != null && this.gravityBox.m_93696_()) {
                // While the box is focused, keys other than Escape go to the box before any
                // handling by the screen itself.
                return this.gravityBox.m_7933_(keyCode, scanCode, modifiers) || this.gravityBox.m_94204_();
            }
            return super.m_7933_(keyCode, scanCode, modifiers);
        }

        @Override
        public boolean m_5534_(char codePoint, int modifiers) {
            if (this.gravityBox != null && this.gravityBox.m_93696_()) {
                return this.gravityBox.m_5534_(codePoint, modifiers);
            }
            return super.m_5534_(codePoint, modifiers);
        }

        @Override
        public void m_7379_() {
            super.m_7379_();
            Minecraft.m_91087_().m_91152_(null);
        }
    }
}
