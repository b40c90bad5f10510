// Stand-in for GeckoLib 4: only what this mod calls, kept plain.
package software.bernie.geckolib.core.animation;

import java.util.HashMap;
import java.util.Map;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.DataTicket;

/** What a controller's handler sees in one frame: the animatable, extra data (e.g. the item stack) and the controller. */
public class AnimationState<T extends GeoAnimatable> {
    private final T animatable;
    private final Map<DataTicket<?>, Object> data = new HashMap<>();
    private AnimationController<T> controller;

    public AnimationState(T animatable) { this.animatable = animatable; }

    public T getAnimatable() { return animatable; }
    public AnimationController<T> getController() { return controller; }
    void standInController(AnimationController<T> c) { controller = c; }

    @SuppressWarnings("unchecked")
    public <D> D getData(DataTicket<D> ticket) { return (D) data.get(ticket); }
    public <D> void setData(DataTicket<D> ticket, D value) { data.put(ticket, value); }
}
