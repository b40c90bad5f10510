// Stand-in for GeckoLib 4: only what this mod calls, kept plain.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

/**
 * Keeps the animation its handler told it to play. Setting the same animation again does not restart
 * it, unless forceAnimationReset() was called first; each (re)start is counted.
 */
public class AnimationController<T extends GeoAnimatable> {
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> { PlayState handle(AnimationState<A> state); }

    private final T animatable;
    private final String name;
    private final int transitionLength;
    private final AnimationStateHandler<T> handler;
    private RawAnimation current;
    private boolean resetRequested;
    private boolean playing;
    private int starts;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.handler = handler;
    }

    public String getName() { return name; }
    public T getAnimatable() { return animatable; }
    public int getTransitionLength() { return transitionLength; }
    public RawAnimation getCurrentRawAnimation() { return current; }
    public boolean isPlaying() { return playing; }
    public int standInStarts() { return starts; }

    public void setAnimation(RawAnimation animation) {
        if (animation == null || animation.getAnimationStages().isEmpty()) { current = null; return; }
        if (resetRequested || !animation.equals(current)) {
            current = animation;
            resetRequested = false;
            starts++;
        }
    }

    public void forceAnimationReset() { resetRequested = true; }

    /** One frame: the handler decides what to play; STOP leaves the controller idle. */
    public PlayState process(AnimationState<T> state) {
        state.standInController(this);
        PlayState result = handler.handle(state);
        playing = result == PlayState.CONTINUE && current != null;
        return result;
    }
}
