// Stand-in host plumbing (plays Forge's Mixin service): serves the Mixin runtime class bytes and resources from the classpath.
package net.minecraftforge.standin.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterConsole;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

/** Chosen by the system property "mixin.service" (see StandInMixins.bootstrap). */
public class StandInMixinService extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider, IClassTracker, IMixinAuditTrail {
    static IMixinTransformerFactory factory;
    static final Set<String> LOADED = ConcurrentHashMap.newKeySet();
    private final IContainerHandle container = new ContainerHandleVirtual("standin");

    static ClassLoader loader() { return StandInMixins.class.getClassLoader(); }

    @Override public String getName() { return "StandIn"; }
    @Override public boolean isValid() { return true; }
    @Override public void offer(IMixinInternal internal) {
        if (internal instanceof IMixinTransformerFactory f) factory = f;
        super.offer(internal);
    }
    @Override public MixinEnvironment.CompatibilityLevel getMinCompatibilityLevel() { return MixinEnvironment.CompatibilityLevel.JAVA_8; }
    @Override public MixinEnvironment.CompatibilityLevel getMaxCompatibilityLevel() { return MixinEnvironment.CompatibilityLevel.JAVA_17; }
    @Override public IClassProvider getClassProvider() { return this; }
    @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
    @Override public ITransformerProvider getTransformerProvider() { return null; }
    @Override public IClassTracker getClassTracker() { return this; }
    @Override public IMixinAuditTrail getAuditTrail() { return this; }
    @Override public Collection<String> getPlatformAgents() { return List.of(); }
    @Override public IContainerHandle getPrimaryContainer() { return container; }
    @Override public InputStream getResourceAsStream(String name) { return loader().getResourceAsStream(name); }
    // Mixin's warnings and errors go to the console; its info and debug chatter does not.
    @Override protected ILogger createLogger(String name) {
        return new LoggerAdapterConsole(name) {
            @Override public void log(Level level, String message, Object... params) {
                // Only a @Pseudo mixin's target may be absent (Mixin skips those quietly).
                if (message.startsWith("@Mixin target ") && message.contains(" was not found ")) throw new IllegalStateException(message);
                if (level.ordinal() <= Level.WARN.ordinal()) super.log(level, message, params);
            }
            @Override public void log(Level level, String message, Throwable t) { if (level.ordinal() <= Level.WARN.ordinal()) super.log(level, message, t); }
        };
    }

    // IClassProvider
    @Deprecated @Override public URL[] getClassPath() { return new URL[0]; }
    @Override public Class<?> findClass(String name) throws ClassNotFoundException { return Class.forName(name, true, loader()); }
    @Override public Class<?> findClass(String name, boolean init) throws ClassNotFoundException { return Class.forName(name, init, loader()); }
    @Override public Class<?> findAgentClass(String name, boolean init) throws ClassNotFoundException { return Class.forName(name, init, loader()); }

    // IClassBytecodeProvider: plain class file bytes from the classpath
    @Override public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException { return getClassNode(name, true, 0); }
    @Override public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException { return getClassNode(name, runTransformers, 0); }
    /**
     * runTransformers is ignored: the node is always parsed from the untransformed class file on
     * the classpath, never from bytes another transformer produced, and flags go straight to
     * ClassReader.accept.
     */
    @Override public ClassNode getClassNode(String name, boolean runTransformers, int flags) throws ClassNotFoundException, IOException {
        String path = name.replace('.', '/') + ".class";
        try (InputStream in = loader().getResourceAsStream(path)) {
            if (in == null) throw new ClassNotFoundException(name);
            ClassNode node = new ClassNode();
            new ClassReader(in.readAllBytes()).accept(node, flags);
            return node;
        }
    }

    // IClassTracker
    @Override public void registerInvalidClass(String name) { }
    /**
     * LOADED holds only the classes StandInMixins' transformer was handed, so a class the JVM
     * loaded earlier, or one under a skipped prefix, reads as not loaded here; slash and dot names
     * both match.
     */
    @Override public boolean isClassLoaded(String name) { return LOADED.contains(name.replace('/', '.')); }
    @Override public String getClassRestrictions(String name) { return ""; }

    // IMixinAuditTrail: what the start prints
    @Override public void onApply(String className, String mixinName) {
        // mixinName reads "config.json:SomeMixin from mod x": keep "SomeMixin"
        int start = mixinName.indexOf(':') + 1, end = mixinName.indexOf(' ', start);
        StandInMixins.APPLIED.add(mixinName.substring(start, end < 0 ? mixinName.length() : end) + " -> " + className);
    }
    @Override public void onPostProcess(String className) { }
    @Override public void onGenerate(String className, String generatorName) { }

    /** Mixin's global properties (the game keeps them on the launcher's blackboard). */
    public static class Properties implements IGlobalPropertyService {
        private final Map<String, Object> values = new HashMap<>();
        record Key(String name) implements IPropertyKey { }
        @Override public IPropertyKey resolveKey(String name) { return new Key(name); }
        @SuppressWarnings("unchecked") @Override public synchronized <T> T getProperty(IPropertyKey key) { return (T) values.get(((Key) key).name()); }
        @Override public synchronized void setProperty(IPropertyKey key, Object value) { values.put(((Key) key).name(), value); }
        @SuppressWarnings("unchecked") @Override public synchronized <T> T getProperty(IPropertyKey key, T def) { return (T) values.getOrDefault(((Key) key).name(), def); }
        @Override public synchronized String getPropertyString(IPropertyKey key, String def) { Object v = values.get(((Key) key).name()); return v == null ? def : v.toString(); }
    }
}
