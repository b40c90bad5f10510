// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.mojang.blaze3d.vertex.PoseStack;
import org.joml.Vector3f;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Nothing is drawn: each text, fill and blit is kept in {@link #standInDraws()} with its corners
 * moved by the current pose (screen coordinates), so tests can read what a screen or HUD drew.
 */
public class GuiGraphics {
    /** kind: "text", "fill", "blit" or "tooltip"; texture only for blits; color ARGB (blit: the tint). */
    public record Draw(String kind, String text, ResourceLocation texture, int x1, int y1, int x2, int y2, int color) { }

    private final int width, height;
    private final PoseStack pose = new PoseStack();
    private final List<Draw> draws = new ArrayList<>();
    private float r = 1, g = 1, b = 1, a = 1;

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Sized like the game window's gui. */
    public GuiGraphics() {
        this(Minecraft.m_91087_().m_91268_().m_85445_(), Minecraft.m_91087_().m_91268_().m_85446_());
    }

    public List<Draw> standInDraws() { return draws; }

    public List<String> standInTexts() {
        List<String> out = new ArrayList<>();
        for (Draw d : draws) if (d.text() != null) out.add(d.text());
        return out;
    }

    private void record(String kind, String text, ResourceLocation tex, float x1, float y1, float x2, float y2, int color) {
        Vector3f p = pose.standInApply(x1, y1, 0), q = pose.standInApply(x2, y2, 0);
        draws.add(new Draw(kind, text, tex, Math.round(Math.min(p.x, q.x)), Math.round(Math.min(p.y, q.y)),
                Math.round(Math.max(p.x, q.x)), Math.round(Math.max(p.y, q.y)), color));
    }

    public PoseStack m_280168_() { return pose; }
    public int m_280182_() { return width; }    // gui width
    public int m_280206_() { return height; }   // gui height

    /** Shader colour for the following blits. */
    public void m_280246_(float r, float g, float b, float a) { this.r = r; this.g = g; this.b = b; this.a = a; }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) { record("fill", null, null, x1, y1, x2, y2, color); }

    public void m_280656_(int x1, int x2, int y, int color) {   // horizontal line
        m_280509_(Math.min(x1, x2), y, Math.max(x1, x2) + 1, y + 1, color);
    }

    public void m_280315_(int x, int y1, int y2, int color) {   // vertical line
        m_280509_(x, Math.min(y1, y2), x + 1, Math.max(y1, y2) + 1, color);
    }

    public void m_280637_(int x, int y, int w, int h, int color) {   // outline
        m_280509_(x, y, x + w, y + 1, color);
        m_280509_(x, y + h - 1, x + w, y + h, color);
        m_280509_(x, y + 1, x + 1, y + h - 1, color);
        m_280509_(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    /** Draw a string; returns the x after it. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return x;
        int w = font.m_92895_(text);
        record("text", text, null, x, y, x + w, y + font.f_92710_, color);
        return x + w + (shadow ? 1 : 0);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text == null ? null : text.getString(), x, y, color, shadow);
    }

    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        m_280056_(font, text, centerX - font.m_92895_(text) / 2, y, color, true);
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        m_280137_(font, text.getString(), centerX, y, color);
    }

    /** Blit the texture region (u, v, w, h) of a texW x texH texture at x, y. */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        int tint = Math.round(a * 255) << 24 | Math.round(r * 255) << 16 | Math.round(g * 255) << 8 | Math.round(b * 255);
        record("blit", null, texture, x, y, x + w, y + h, tint);
    }

    /** Tooltip of text lines at the mouse. */
    public void m_280666_(Font font, List<Component> lines, int x, int y) {
        int w = 0;
        StringBuilder sb = new StringBuilder();
        for (Component c : lines) {
            w = Math.max(w, font.m_92852_(c));
            sb.append(sb.length() == 0 ? "" : "\n").append(c.getString());
        }
        record("tooltip", sb.toString(), null, x + 12, y - 12, x + 12 + w, y - 12 + lines.size() * (font.f_92710_ + 1), 0xFFFFFFFF);
    }

    /** Tooltip with an optional image part, which is not drawn here. */
    public void m_280677_(Font font, List<Component> lines, Optional<?> image, int x, int y) { m_280666_(font, lines, x, y); }
}
