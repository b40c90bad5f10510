/*
 * Client-side screen for editing a turret shaft's gravity. open shows the screen and asks the
 * server for the current value. The reply comes through onServerGravity, which caches it and
 * refreshes the text box only if the open screen is for the same shaft. Apply parses the text,
 * clamps it to [-2, 2] and sends a set packet, and the server replies with the value it holds.
 */
package com.weldaTo.compat;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public final class GravityConfigClient {
    private GravityConfigClient() {}

    /**
     * One cached value shared by every shaft; it seeds a new screen's text before that screen's
     * own query is answered, so the box can briefly show another shaft's value.
     */
    static volatile double lastServerGravity = 1.0D;

    public static void open(BlockPos shaftPos) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null) {
            return;
        }

        // The screen opens first and the query follows; the answer fills the box when it arrives.
        mc.m_91152_(new GravityConfigScreen(shaftPos));
        ModNetworking.INSTANCE.sendToServer(new GravityQueryC2SPacket(shaftPos));
    }

    static void onServerGravity(BlockPos shaftPos, double gravity) {
        lastServerGravity = gravity;

        Minecraft mc = Minecraft.m_91087_();
        if (mc == null) return;

        // If the player is on another screen or editing a different shaft, only the cache is
        // updated.
        if (mc.f_91080_ instanceof GravityConfigScreen s) {
            if (s.shaftPos != null && s.shaftPos.equals(shaftPos)) {
                s.setGravityText(gravity);
            }
        }
    }

    static final class GravityConfigScreen extends Screen {
        final BlockPos shaftPos;

        private EditBox gravityBox;

        GravityConfigScreen(BlockPos shaftPos) {
            super(Component.m_237113_("Turret Gravity"));
            this.shaftPos = shaftPos;
        }

        @Override
        protected void m_7856_() {
            int cx = this.f_96543_ / 2;
            int cy = this.f_96544_ / 2;

            this.gravityBox = new EditBox(this.f_96547_, cx - 60, cy - 10, 120, 20, Component.m_237113_("Gravity"));
            // Three decimals, so 0.98765 shows as "0.988"; Locale.ROOT keeps the dot separator
            // that parseDouble expects.
            this.gravityBox.m_94144_(String.format(Locale.ROOT, "%.3f", lastServerGravity));
            this.m_142416_(this.gravityBox);

            this.m_142416_(Button.m_253074_(Component.m_237113_("Apply"), b -> {
                // Input that can't be parsed, such as "abc", gives NaN, as does the text "NaN",
                // and then nothing is sent.
                double g = parseGravity(this.gravityBox.m_94155_(), Double.NaN);
                if (Double.isNaN(g)) return;
                // Out-of-range values are clamped, so 5 becomes 2.0 and -3.5 becomes -2.0.
                g = Math.max(-2.0D, Math.min(2.0D, g));
                ModNetworking.INSTANCE.sendToServer(new GravitySetC2SPacket(this.shaftPos, g));
            }).m_252987_(cx - 60, cy + 20, 58, 20).m_253136_());

            this.m_142416_(Button.m_253074_(Component.m_237113_("Close"), b -> this.m_7379_())
                    .m_252987_(cx + 2, cy + 20, 58, 20).m_253136_());
        }

        void setGravityText(double g) {
            if (this.gravityBox != null) {
                this.gravityBox.m_94144_(String.format(Locale.ROOT, "%.3f", g));
            }
        }

        /**
         * Catching Exception covers a malformed number and a null string alike, returning def in
         * both cases.
         */
        private static double parseGravity(String s, double def) {
            try {
                return Double.parseDouble(s.trim());
            } catch (Exception ignored) {
                return def;
            }
        }

        @Override
        public boolean m_7043_() {
            return false;
        }
    }
}
