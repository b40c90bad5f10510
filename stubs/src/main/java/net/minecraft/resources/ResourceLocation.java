// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.resources;

/**
 * A bad namespace or path throws IllegalArgumentException here, where the game throws its own
 * ResourceLocationException.
 */
public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9/._-]+"))
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in location: " + namespace + ":" + path);
        this.namespace = namespace; this.path = path;
    }
    public ResourceLocation(String id) { this(id.contains(":") ? id.substring(0, id.indexOf(':')) : "minecraft", id.contains(":") ? id.substring(id.indexOf(':') + 1) : id); }

    public static ResourceLocation m_135820_(String id) { try { return new ResourceLocation(id); } catch (IllegalArgumentException e) { return null; } }
    public static ResourceLocation tryParse(String id) { return m_135820_(id); }

    public String m_135827_() { return namespace; }
    public String m_135815_() { return path; }
    public String getNamespace() { return namespace; }
    public String getPath() { return path; }

    @Override public boolean equals(Object o) { return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path); }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public int compareTo(ResourceLocation o) { int c = path.compareTo(o.path); return c != 0 ? c : namespace.compareTo(o.namespace); }
    @Override public String toString() { return namespace + ":" + path; }
}
