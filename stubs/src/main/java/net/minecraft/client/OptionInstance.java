// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client;

/** One client option value. */
public class OptionInstance<T> {
    private T value;

    public OptionInstance(T value) { this.value = value; }

    public T m_231551_() { return value; }   // get

    public void standInSet(T value) { this.value = value; }
}
