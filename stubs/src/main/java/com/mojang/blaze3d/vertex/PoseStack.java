// Stand-in for Minecraft: only what this mod calls, kept plain.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Stack of transform matrices (JOML). */
public class PoseStack {
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new Matrix4f()); }

    public void m_85836_() { stack.push(new Matrix4f(stack.peek())); }   // push

    public void m_85849_() { stack.pop(); }                              // pop

    public void m_85837_(double x, double y, double z) { stack.peek().translate((float) x, (float) y, (float) z); }

    public void m_252880_(float x, float y, float z) { stack.peek().translate(x, y, z); }

    public void m_85841_(float x, float y, float z) { stack.peek().scale(x, y, z); }

    public void m_252781_(Quaternionf rotation) { stack.peek().rotate(rotation); }   // mul pose

    public Matrix4f standInMatrix() { return stack.peek(); }

    /** A point moved by the current matrix. */
    public Vector3f standInApply(float x, float y, float z) { return stack.peek().transformPosition(new Vector3f(x, y, z)); }

    public int standInDepth() { return stack.size(); }
}
