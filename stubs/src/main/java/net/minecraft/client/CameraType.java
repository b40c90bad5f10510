// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client;

/** First person, or the camera behind / in front of the player. */
public enum CameraType {
    FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT;

    public boolean m_90612_() { return this == FIRST_PERSON; }   // first person
}
