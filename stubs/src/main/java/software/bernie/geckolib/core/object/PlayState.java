// Stand-in for GeckoLib 4: only what this mod calls, kept plain.
package software.bernie.geckolib.core.object;

public enum PlayState { CONTINUE, STOP }
