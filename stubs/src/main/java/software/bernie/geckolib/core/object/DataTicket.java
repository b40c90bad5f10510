// Stand-in for GeckoLib 4: only what this mod calls, kept plain.
package software.bernie.geckolib.core.object;

/** A typed key for extra data handed to animation handlers. */
public final class DataTicket<D> {
    private final String id;
    private final Class<? extends D> objectType;

    public DataTicket(String id, Class<? extends D> objectType) { this.id = id; this.objectType = objectType; }

    public String id() { return id; }
    public Class<? extends D> objectType() { return objectType; }
    @Override public String toString() { return "DataTicket{" + id + "}"; }
}
