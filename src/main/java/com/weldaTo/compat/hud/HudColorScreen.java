/*
 * Client screen that edits the Pilot HUD settings of one control node: an accent colour typed as
 * hex, a master on/off switch, and eleven per-element toggles held as a bit mask. Setup prefills
 * the fields from the node's block entity data in the client level. Typing re-parses the colour,
 * so the preview swatch and the error line follow the input. Done or Enter sends a
 * SetHudColorC2SPacket with the colour, switch and mask, then closes; Cancel or Escape closes
 * without sending.
 */
package com.weldaTo.compat.hud;

import com.weldaTo.compat.ModNetworking;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * UI to change Pilot HUD accent color on a Vehicle Control Node.
 */
public class HudColorScreen extends Screen {
    private static final int PANEL_WIDTH = 360;
    private static final int PANEL_HEIGHT = 278;
    /**
     * Order sets the grid: even indexes go in the left column and odd ones in the right, two per
     * row; each bit comes from HudFeatureConfig.
     */
    private static final List<FeatureToggle> FEATURES = List.of(
        new FeatureToggle("Compass", HudFeatureConfig.COMPASS),
        new FeatureToggle("Coordinates", HudFeatureConfig.COORDINATES),
        new FeatureToggle("Pitch / Roll", HudFeatureConfig.ATTITUDE),
        new FeatureToggle("Speed", HudFeatureConfig.SPEED),
        new FeatureToggle("Transponder", HudFeatureConfig.TRANSPONDER),
        new FeatureToggle("Fuel", HudFeatureConfig.FUEL),
        new FeatureToggle("Weapons", HudFeatureConfig.WEAPONS),
        new FeatureToggle("Radar", HudFeatureConfig.RADAR),
        new FeatureToggle("Missile Warning", HudFeatureConfig.MISSILE_WARNING),
        new FeatureToggle("CCIP / Reticle", HudFeatureConfig.RETICLE),
        new FeatureToggle("Turret Direction", HudFeatureConfig.TURRET_INDICATOR)
    );

    private final BlockPos controlPos;
    private EditBox input;
    private Button hudEnabledToggle;
    /**
     * Last valid parsed colour; it stays unchanged while the input is invalid, and is sent only
     * when valid is true.
     */
    private int parsedColor = 0xFF55FF55; // default green-ish
    /**
     * Starts with every element on; setup replaces it with the stored mask when one exists.
     */
    private int featureMask = HudFeatureConfig.ALL;
    private boolean valid = true;
    private boolean hudEnabled = true;

    public HudColorScreen(BlockPos controlPos) {
        super(Component.m_237113_("Pilot HUD Configuration"));
        this.controlPos = controlPos;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Prefill from the settings stored on the block entity, if present
        String prefill = "#55FF55";
        // Any failure while reading the block entity is swallowed, leaving the defaults above.
        try {
            var mc = Minecraft.m_91087_();
            var level = mc.f_91073_;
            var be = level == null ? null : level.m_7702_(controlPos);
            if (be != null) {
                var tag = be.getPersistentData();
                if (tag.m_128441_("HudColor")) {
                    // Masks off alpha, so the box always shows six digits; e.g. a stored
                    // 0x80112233 prefills "#112233", which parses back with full alpha.
                    prefill = String.format("#%06X", (tag.m_128451_("HudColor") & 0x00FFFFFF));
                }
                // A missing HudEnabled key means on; only a stored false turns the switch off.
                this.hudEnabled = !tag.m_128441_("HudEnabled") || tag.m_128471_("HudEnabled");
                this.featureMask = tag.m_128441_("HudFeatureMask")
                    ? HudFeatureConfig.sanitize(tag.m_128451_("HudFeatureMask"))
                    : HudFeatureConfig.ALL;
            }
        } catch (Throwable ignored) {}

        // Centres the panel; render recomputes the same corner each frame, so both must use the
        // same size constants.
        int px = (this.f_96543_ - PANEL_WIDTH) / 2;
        int py = (this.f_96544_ - PANEL_HEIGHT) / 2;

        this.input = new EditBox(this.f_96547_, px + 104, py + 37, 145, 20, Component.m_237113_("#RRGGBB"));
        this.input.m_94144_(prefill);
        // Nine characters fit '#' plus eight hex digits; the filter admits only '#' and hex
        // digits, but a '#' in the middle still fails parseHexColor.
        this.input.m_94199_(9);
        this.input.m_94153_(s -> s.matches("[#0-9a-fA-F]*"));
        this.m_142416_(this.input);

        this.hudEnabledToggle = m_142416_(Button.m_253074_(hudEnabledLabel(), b -> {
            hudEnabled = !hudEnabled;
            b.m_93666_(hudEnabledLabel());
        }).m_252987_(px + 255, py + 37, 95, 20).m_253136_());

        // Rows are 25 px apart: the eleventh toggle (i=10) lands in column 0, row 5, spanning
        // py+205 to py+225, above the Done/Cancel row at py+246. Column 1 starts at px+182 and,
        // with width 166, ends at px+348, inside the 360 px panel.
        int startY = py + 80;
        for (int i = 0; i < FEATURES.size(); i++) {
            final FeatureToggle feature = FEATURES.get(i);
            final int column = i % 2;
            final int row = i / 2;
            m_142416_(Button.m_253074_(featureLabel(feature), b -> {
                // XOR flips just this element's bit, then the label is rebuilt from the new mask.
                featureMask ^= feature.bit();
                b.m_93666_(featureLabel(feature));
            }).m_252987_(px + 10 + column * 172, startY + row * 25, 166, 20).m_253136_());
        }

        m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), b -> trySend())
            .m_252987_(px + 101, py + 246, 74, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.cancel"), b -> m_7379_())
            .m_252987_(px + 185, py + 246, 74, 20).m_253136_());
        m_7522_(this.input);
        // Parses the prefill once, so valid and the swatch are correct before any typing.
        updateParse();
    }

    private Component featureLabel(FeatureToggle feature) {
        boolean enabled = (featureMask & feature.bit()) != 0;
        return Component.m_237113_(feature.name() + ": " + (enabled ? "ON" : "OFF"));
    }

    private Component hudEnabledLabel() {
        return Component.m_237113_("HUD: " + (hudEnabled ? "ON" : "OFF"));
    }

    /**
     * parseHexColor returns -1 only on failure, so any real colour, including 0xFFFFFFFF, is
     * narrowed to its int form here.
     */
    private void updateParse() {
        long c = parseHexColor(this.input.m_94155_());
        this.valid = c != -1;
        if (this.valid) this.parsedColor = (int) c;
    }

    private void trySend() {
        // Re-parses the current text so the packet carries what the box holds at the moment of
        // sending; on invalid input the screen stays open.
        updateParse();
        if (!valid) return;
        ModNetworking.INSTANCE.sendToServer(new SetHudColorC2SPacket(controlPos, parsedColor, hudEnabled, featureMask));
        m_7379_();
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            m_7379_();
            return true;
        }
        // Returning true consumes Enter so it doesn't also reach the focused widgets.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            trySend();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        // Lets the focused box take the character first, then re-parses its new text.
        boolean res = super.m_5534_(codePoint, modifiers);
        updateParse();
        return res;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        int px = (this.f_96543_ - PANEL_WIDTH) / 2;
        int py = (this.f_96544_ - PANEL_HEIGHT) / 2;
        // Panel, border, labels and swatch are drawn first; super.render at the end draws the
        // widgets on top of them.
        g.m_280509_(px, py, px + PANEL_WIDTH, py + PANEL_HEIGHT, 0xE6101113);
        g.m_280637_(px, py, PANEL_WIDTH, PANEL_HEIGHT, 0xFF687078);
        g.m_280614_(this.f_96547_, this.f_96539_, px + 10, py + 10, 0xFFFFFFFF, false);
        g.m_280056_(this.f_96547_, "HUD color", px + 10, py + 43, 0xFFC5C8CC, false);
        // preview swatch
        g.m_280509_(px + 70, py + 39, px + 94, py + 55, valid ? parsedColor : 0xFFAA2222);
        // The outline matches the swatch fill: px+70 to px+94 is 24 wide and py+39 to py+55 is 16
        // tall. The fill turns a fixed red while the input is invalid.
        g.m_280637_(px + 70, py + 39, 24, 16, 0xFF303438);
        g.m_280056_(this.f_96547_, "Visible elements", px + 10, py + 66, 0xFFC5C8CC, false);
        if (!valid) {
            g.m_280056_(this.f_96547_, "Use #RRGGBB or #AARRGGBB", px + 104, py + 60, 0xFFFF5555, false);
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /**
     * Returns -1 for invalid input; a colour comes back unsigned, so white (0xFFFFFFFFL) stays apart
     * from it. Six digits get full alpha, e.g. "#55FF55" gives 0xFF55FF55. Eight digits are ARGB.
     */
    private static long parseHexColor(String s) {
        if (s == null) return -1;
        s = s.trim();
        // Strips one leading '#', so "55FF55" without it is accepted too; any length other than
        // six or eight is rejected.
        if (s.startsWith("#")) s = s.substring(1);
        if (s.length() == 6 || s.length() == 8) {
            try {
                // A stray '#' inside the digits makes parseLong throw, and the catch turns that
                // into -1. Eight hex digits always fit in a long, so ARGB values above 0x7FFFFFFF
                // stay positive.
                long val = Long.parseLong(s, 16);
                if (s.length() == 6) {
                    // add full alpha
                    val = 0xFF000000L | (val & 0x00FFFFFFL);
                }
                return val;
            } catch (NumberFormatException ignored) {}
        }
        return -1;
    }

    /**
     * Pairs a button label with its HudFeatureConfig bit.
     */
    private record FeatureToggle(String name, int bit) {}
}
