// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext m_82749_() { return new CollisionContext() { }; }
    static CollisionContext m_82750_(net.minecraft.world.entity.Entity e) { return new CollisionContext() { }; }
}
