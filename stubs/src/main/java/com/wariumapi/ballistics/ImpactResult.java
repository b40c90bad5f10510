// Stand-in for the Warium API: only what this mod calls, kept plain.
package com.wariumapi.ballistics;

/** What the projectile does after listeners saw the impact: its own explosion unless a listener turned it off. */
public final class ImpactResult {
    private boolean explosionTriggered = true;

    public boolean isExplosionTriggered() { return explosionTriggered; }
    public void setExplosionTriggered(boolean triggered) { explosionTriggered = triggered; }
}
