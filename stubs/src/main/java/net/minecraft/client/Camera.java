// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

/** Where the view is: placed at the camera entity's eyes (4 blocks back when detached) each frame. */
public class Camera {
    private Entity f_90551_;                 // entity
    private Vec3 f_90552_ = Vec3.f_82478_;   // position
    private float f_90557_;                  // x rotation (pitch)
    private float f_90558_;                  // y rotation (yaw)
    private boolean detached;

    public void m_90575_(BlockGetter level, Entity entity, boolean detached, boolean mirror, float partialTick) {   // setup
        this.f_90551_ = entity;
        this.detached = detached;
        double x = entity.f_19854_ + (entity.m_20185_() - entity.f_19854_) * partialTick;
        double y = entity.f_19855_ + (entity.m_20186_() - entity.f_19855_) * partialTick + entity.m_20192_();
        double z = entity.f_19856_ + (entity.m_20189_() - entity.f_19856_) * partialTick;
        f_90552_ = new Vec3(x, y, z);
        m_90572_(entity.m_146908_() + (mirror ? 180 : 0), mirror ? -entity.m_146909_() : entity.m_146909_());
        if (detached) {
            Vector3f look = m_253058_();
            f_90552_ = f_90552_.m_82546_(new Vec3(look.x * 4.0, look.y * 4.0, look.z * 4.0));
        }
    }

    public void m_90565_() { }   // tick

    protected void m_90572_(float yaw, float pitch) {   // set rotation
        f_90558_ = yaw;
        f_90557_ = pitch;
    }

    private Quaternionf rotation() {
        return new Quaternionf().rotationYXZ((float) Math.toRadians(-f_90558_), (float) Math.toRadians(f_90557_), 0.0F);
    }

    protected void m_90581_(Vec3 pos) { f_90552_ = pos; }   // set position

    public Vec3 m_90583_() { return f_90552_; }   // position
    public float m_90589_() { return f_90557_; }  // pitch
    public float m_90590_() { return f_90558_; }  // yaw
    public Vector3f m_253058_() { return rotation().transform(new Vector3f(0, 0, 1)); }   // look
    public Vector3f m_253028_() { return rotation().transform(new Vector3f(0, 1, 0)); }   // up
    public Vector3f m_252775_() { return rotation().transform(new Vector3f(1, 0, 0)); }   // left
    public Entity standInEntity() { return f_90551_; }
    public boolean standInDetached() { return detached; }
}
