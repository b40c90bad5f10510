/*
 * Lets a player edit one camera's HUD settings on the client and send them to the server in a
 * single packet. Setup reads the camera's block entity at cameraPos, if the client has one, to
 * seed the fields and widgets. The toggle buttons flip fields and relabel themselves, while typing
 * reparses the hex box into parsedColor and valid. Done, Enter, Cancel and ESC all end in m_7379_,
 * but only Done and Enter send a SetRsCameraHudConfigC2SPacket. They send only when the colour
 * parses and, for a camera with a laser designator, the frequency parses too.
 */
package com.weldaTo.compat.rscamera;

import com.weldaTo.compat.ModNetworking;
import com.weldaTo.compat.laserdesignator.LaserFrequency;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntity;

public class RsCameraHudConfigScreen extends Screen {
    private static final int PANEL_W = 260;
    private static final int PANEL_H = 228;

    private final BlockPos cameraPos;

    private EditBox input;
    private EditBox laserFrequencyInput;
    private Button hudEnabledToggle;
    private Button nightVisionToggle;
    private Button mountModeToggle;
    /**
     * Last colour that parsed; an invalid entry clears valid and leaves this at the previous good
     * value.
     */
    private int parsedColor = RsCameraHudDefaults.DEFAULT_HUD_COLOR;
    private boolean valid = true;
    private boolean hudEnabled = true;
    private boolean nightVision = false;
    private boolean hasLaserDesignator = false;
    /**
     * Sent unchanged when the camera has no laser designator, so it keeps the block entity's
     * value, or 100 if none was read.
     */
    private int laserFrequency = 100;
    private RsCameraBlockEntity.CameraMountMode mountMode = RsCameraBlockEntity.CameraMountMode.TOP;

    public RsCameraHudConfigScreen(BlockPos cameraPos) {
        super(Component.m_237113_("Camera HUD"));
        this.cameraPos = cameraPos;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Centres the panel: with f_96543_ = 400, px = (400 - 260) / 2 = 70; render repeats the
        // same sums so the drawing lines up with the widgets.
        int px = (this.f_96543_ - PANEL_W) / 2;
        int py = (this.f_96544_ - PANEL_H) / 2;

        // Prefill with current configured color if BE data is available client-side.
        String prefill = RsCameraHudDefaults.DEFAULT_HUD_HEX;
        // Any failure while reading the block entity is swallowed and the defaults stay; this must
        // run before the widgets are built because the prefill text and every toggle label read
        // these fields.
        try {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ != null) {
                BlockEntity be = mc.f_91073_.m_7702_(cameraPos);
                if (be instanceof RsCameraBlockEntity rbe) {
                    int argb = rbe.getHudColor();
                    // Only the low 24 bits are shown, so any alpha is dropped: 0x80FF0000 prefills
                    // as #FF0000 and, if confirmed unedited, is sent back with alpha FF.
                    prefill = String.format("#%06X", (argb & 0xFFFFFF));
                    hudEnabled = rbe.isHudEnabled();
                    nightVision = rbe.isNightVisionEnabled();
                    mountMode = rbe.getMountMode();
                    hasLaserDesignator = rbe.hasLaserDesignatorUpgrade();
                    laserFrequency = rbe.getLaserFrequency();
                }
            }
        } catch (Throwable ignored) {
        }

        int inputX = px + 60;
        int inputY = py + 74;
        int inputW = 190;
        int inputH = 20;

        input = new EditBox(this.f_96547_, inputX, inputY, inputW, inputH, Component.m_237113_("#RRGGBB"));
        input.m_94144_(prefill);
        // Nine characters fit '#' plus eight hex digits, the longest form parseHexColor accepts.
        input.m_94199_(9);
        // The filter allows '#' anywhere, so text like 12#456 can be typed and is then rejected by
        // parseHexColor.
        input.m_94153_(s -> s.matches("[#0-9a-fA-F]*"));
        input.m_94151_(s -> updateParse());
        this.m_142416_(input);

        laserFrequencyInput = new EditBox(this.f_96547_, px + 96, py + 100, 154, 20, Component.m_237113_("Laser FM frequency in Hz"));
        laserFrequencyInput.m_94199_(9);
        // Digits only, at most nine of them, keeps any entry below Integer.MAX_VALUE, so the later
        // parse can fail only on an empty box.
        laserFrequencyInput.m_94153_(value -> value.isEmpty() || value.chars().allMatch(Character::isDigit));
        laserFrequencyInput.m_94144_(Integer.toString(laserFrequency));
        laserFrequencyInput.m_94194_(hasLaserDesignator);
        this.m_142416_(laserFrequencyInput);

        // HUD enabled toggle
        hudEnabledToggle = Button.m_253074_(hudEnabledLabel(), b -> {
            hudEnabled = !hudEnabled;
            hudEnabledToggle.m_93666_(hudEnabledLabel());
        }).m_252987_(px + 10, py + 126, 240, 20).m_253136_();
        this.m_142416_(hudEnabledToggle);

        // Night vision toggle
        nightVisionToggle = Button.m_253074_(nightVisionLabel(), b -> {
            nightVision = !nightVision;
            nightVisionToggle.m_93666_(nightVisionLabel());
        }).m_252987_(px + 10, py + 148, 240, 20).m_253136_();
        this.m_142416_(nightVisionToggle);

        mountModeToggle = Button.m_253074_(mountModeLabel(), b -> {
            // Each click moves to next() and the label shows that mode's enum name.
            mountMode = mountMode.next();
            mountModeToggle.m_93666_(mountModeLabel());
        }).m_252987_(px + 10, py + 170, 240, 20).m_253136_();
        this.m_142416_(mountModeToggle);

        // Buttons
        int btnW = 80;
        int btnY = py + 198;

        // Done spans px+44 to px+124 and Cancel px+136 to px+216, a 12-pixel gap centred on the
        // panel's midline at px+130.
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), b -> {
            trySendAndClose();
        }).m_252987_(px + (PANEL_W / 2 - btnW - 6), btnY, btnW, 20).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.cancel"), b -> {
            this.m_7379_();
        }).m_252987_(px + (PANEL_W / 2 + 6), btnY, btnW, 20).m_253136_());

        this.m_7522_(input);
        // Sets valid from the prefilled text so the first frame already shows the right swatch.
        updateParse();
    }

    private void updateParse() {
        // Guards calls that arrive before the colour box is built.
        if (input == null) return;
        long c = parseHexColor(input.m_94155_());
        if (c == -1) {
            valid = false;
            return;
        }
        valid = true;
        // For #55FF55 this is 0xFF55FF55; for 80FF0000 it is 0x80FF0000.
        parsedColor = (int) c;
    }

    private void trySendAndClose() {
        updateParse();
        // A bad colour or an empty frequency box returns without sending and leaves the screen
        // open for correction.
        if (!valid) return;
        if (hasLaserDesignator) {
            try {
                laserFrequency = LaserFrequency.sanitize(Integer.parseInt(laserFrequencyInput.m_94155_()));
            } catch (NumberFormatException ignored) {
                return;
            }
        }
        ModNetworking.INSTANCE.sendToServer(new SetRsCameraHudConfigC2SPacket(cameraPos, parsedColor, hudEnabled, nightVision, mountMode, laserFrequency));
        this.m_7379_();
    }

    @Override
    public void m_7379_() {
        super.m_7379_();
        // Cancel, ESC and a successful send all pass through here, so markClosed runs on each of
        // those exits.
        RsCameraHudConfigClientEvents.markClosed();
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null) {
            mc.m_91152_(null);
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // ESC and Enter are handled before super, so the edit boxes never receive them.
        if (keyCode == 256) { // ESC
            this.m_7379_();
            return true;
        }
        if (keyCode == 257 || keyCode == 335) { // enter / numpad enter
            trySendAndClose();
            return true;
        }
        boolean r = super.m_7933_(keyCode, scanCode, modifiers);
        // Reparses after every other key so valid tracks the box's text.
        updateParse();
        return r;
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Reparsing each tick as well keeps valid and the preview current.
        updateParse();
    }

    @Override
    public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(gg); // dim background

        int px = (this.f_96543_ - PANEL_W) / 2;
        int py = (this.f_96544_ - PANEL_H) / 2;

        // Panel
        gg.m_280509_(px, py, px + PANEL_W, py + PANEL_H, 0xCC000000);
        gg.m_280637_(px, py, PANEL_W, PANEL_H, 0xFF404040);

        // Title
        gg.m_280614_(this.f_96547_, this.f_96539_, px + 10, py + 10, 0xFFFFFFFF, false);
        gg.m_280614_(this.f_96547_, Component.m_237113_("Enter hex: #RRGGBB (or AARRGGBB)"), px + 10, py + 26, 0xFFB0B0B0, false);

        // Swatches / preview
        int swatchX = px + 10;
        int swatchY = py + 46;
        // With an invalid entry the swatch turns dark red instead of showing the stale
        // parsedColor; an eight-digit colour with low alpha draws translucent.
        gg.m_280509_(swatchX, swatchY, swatchX + 44, swatchY + 16, valid ? parsedColor : 0xFFAA2222);
        gg.m_280637_(swatchX, swatchY, 44, 16, 0xFF202020);

        gg.m_280614_(this.f_96547_, Component.m_237113_("CAM HUD"), swatchX + 54, swatchY + 4, valid ? parsedColor : 0xFFFF5555, true);

        gg.m_280614_(this.f_96547_, Component.m_237113_("Hex:"), px + 10, py + 64, 0xFFB0B0B0, false);
        if (hasLaserDesignator) {
            gg.m_280614_(this.f_96547_, Component.m_237113_("Laser FM [Hz]:"), px + 10, py + 106, 0xFFB0B0B0, false);
        }

        if (!valid) {
            gg.m_280614_(this.f_96547_, Component.m_237113_("Invalid color"), px + 100, py + 64, 0xFFFF5555, false);
        }

        super.m_88315_(gg, mouseX, mouseY, partialTick);
    }

    private Component hudEnabledLabel() {
        return Component.m_237113_("HUD: " + (hudEnabled ? "ON" : "OFF"));
    }

    private Component nightVisionLabel() {
        return Component.m_237113_("Night Vision: " + (nightVision ? "ON" : "OFF") + "  (I toggles while viewing)");
    }

    private Component mountModeLabel() {
        return Component.m_237113_("Camera Mount: " + mountMode.name());
    }

    /**
     * Returns -1 on failure; a colour comes back unsigned, so white (0xFFFFFFFFL) stays apart from it.
     * Accepts six or eight hex digits after one optional leading '#'.
     */
    private static long parseHexColor(String s) {
        if (s == null) return -1;
        String t = s.trim();
        if (t.startsWith("#")) t = t.substring(1);
        // After one '#' is removed only lengths 6 and 8 pass, so ##123456 (seven characters left)
        // fails here.
        if (t.length() != 6 && t.length() != 8) return -1;
        long v;
        try {
            v = Long.parseLong(t, 16);
            if (t.length() == 6) {
                // Six digits get alpha FF forced: 55FF55 becomes 0xFF55FF55.
                return 0xFF000000L | (v & 0xFFFFFF);
            }
        } catch (NumberFormatException ex) {
            return -1;
        }
        return v & 0xFFFFFFFFL;
    }
}
