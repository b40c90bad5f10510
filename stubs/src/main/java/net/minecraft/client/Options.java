// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client;

/** Client options: the key bindings the mod reads and the camera type. */
public class Options {
    public final KeyMapping f_92090_ = new KeyMapping("key.sneak", 340, "key.categories.movement");    // sneak (left shift)
    public final KeyMapping f_92095_ = new KeyMapping("key.use", 1, "key.categories.gameplay");        // use (right mouse)
    public final KeyMapping f_92096_ = new KeyMapping("key.attack", 0, "key.categories.gameplay");     // attack (left mouse)
    private final OptionInstance<Double> sensitivity = new OptionInstance<>(0.5);
    private final OptionInstance<Boolean> invertMouse = new OptionInstance<>(false);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public OptionInstance<Double> m_231964_() { return sensitivity; }   // mouse sensitivity 0..1
    public OptionInstance<Boolean> m_231820_() { return invertMouse; }  // invert vertical mouse

    public CameraType m_92176_() { return cameraType; }
    public void m_92157_(CameraType type) { cameraType = type; }
}
