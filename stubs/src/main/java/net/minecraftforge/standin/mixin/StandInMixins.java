// Stand-in host plumbing (plays Forge's Mixin bootstrap): applies the mods' mixin configs with the real Mixin runtime as classes load.
package net.minecraftforge.standin.mixin;

import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.bytebuddy.agent.ByteBuddyAgent;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class StandInMixins {
    static final List<String> APPLIED = new CopyOnWriteArrayList<>();
    private static final Map<String, Throwable> FAILED = new ConcurrentHashMap<>();
    private static final Set<String> CONFIGS = new LinkedHashSet<>();
    private static final Set<Config> SELECTED = new LinkedHashSet<>();
    // Never handed to Mixin: the JDK, the libraries and Mixin itself.
    private static final String[] SKIP = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/",
            "net/bytebuddy/", "org/junit/", "org/opentest4j/", "org/apiguardian/", "org/apache/", "com/google/", "org/slf4j/",
            "io/netty/", "org/joml/", "org/lwjgl/", "com/electronwill/", "net/jodah/", "org/jetbrains/", "org/intellij/",
            "org/checkerframework/", "kotlin/", "net/minecraftforge/standin/mixin/"};
    private static IMixinTransformer transformer;
    private static Instrumentation inst;

    private StandInMixins() {}

    /** Call before any class a mixin targets is loaded; later calls only add configs not seen yet. */
    public static synchronized void bootstrap(List<String> mixinConfigs) {
        if (transformer == null) {
            System.setProperty("mixin.service", StandInMixinService.class.getName());
            // A missing target class is an error (StandInMixinService's logger throws), without Mixin's strict
            // targets, which would also refuse a public target named by string, as the mod's radar mixins do.
            installProperties();
            MixinBootstrap.init();
            addConfigs(mixinConfigs);
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            try {
                Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
                gotoPhase.setAccessible(true);
                gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
                gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Mixin phase change failed", e);
            }
            transformer = StandInMixinService.factory.createTransformer();
            inst = ByteBuddyAgent.install();
            inst.addTransformer(new Transformer());
        } else {
            addConfigs(mixinConfigs);
        }
        select();
        checkNotLoaded();
        loadTargets();
    }

    /** "MixinClass -> target" for every mixin applied so far, in order. */
    public static List<String> applied() { return new ArrayList<>(APPLIED); }

    private static void addConfigs(List<String> names) {
        for (String name : names) if (CONFIGS.add(name)) Mixins.addConfiguration(name);
        SELECTED.addAll(Mixins.getConfigs()); // Mixin forgets them once selected; their targets are read after
    }

    // Mixin reads its configs and mixin classes on the next transform; doing one now makes a broken config fail here.
    private static void select() {
        String name = StandInMixins.class.getName();
        try (InputStream in = StandInMixinService.loader().getResourceAsStream(name.replace('.', '/') + ".class")) {
            transformer.transformClassBytes(name, name, in.readAllBytes());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Set<String> targets() {
        Set<String> targets = new java.util.TreeSet<>();
        for (Config c : SELECTED) for (String t : c.getConfig().getTargets()) targets.add(t.replace('/', '.'));
        return targets;
    }

    // A target class that loaded before the bootstrap cannot be changed any more: say so instead of running it unchanged.
    private static void checkNotLoaded() {
        Set<String> targets = targets();
        for (Class<?> c : inst.getAllLoadedClasses())
            if (c.getClassLoader() == StandInMixinService.loader() && targets.contains(c.getName()) && !StandInMixinService.LOADED.contains(c.getName()))
                throw new IllegalStateException("Mixin target " + c.getName() + " was loaded before StandInMixins.bootstrap, so its mixins cannot apply");
    }

    // Loads (without initialising) every target now, so that each mixin is applied, listed and checked at the start.
    private static void loadTargets() {
        for (String target : targets()) {
            try {
                Class.forName(target, false, StandInMixinService.loader());
            } catch (ClassNotFoundException e) {
                continue; // only a @Pseudo target may be absent; Mixin refused the others already
            }
            Throwable failure = FAILED.get(target);
            if (failure instanceof Error err) throw err;
            if (failure != null) throw new IllegalStateException("Mixin failed on " + target, failure);
        }
    }

    // Mixin asks the first IGlobalPropertyService its ServiceLoader finds; the ones in its jar need LaunchWrapper or ModLauncher.
    private static void installProperties() {
        try {
            Method get = MixinService.class.getDeclaredMethod("getInstance");
            get.setAccessible(true);
            Field field = MixinService.class.getDeclaredField("propertyService");
            field.setAccessible(true);
            field.set(get.invoke(null), new StandInMixinService.Properties());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mixin property service not installed", e);
        }
    }

    /** Called from the static initialiser of a class Mixin failed to transform: the failure surfaces on first use. */
    public static void failed(String className) throws Throwable {
        throw FAILED.get(className);
    }

    private static final class Transformer implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String internalName, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
            if (loader != StandInMixinService.loader() || internalName == null || redefined != null) return null;
            for (String prefix : SKIP) if (internalName.startsWith(prefix)) return null;
            String name = internalName.replace('/', '.');
            StandInMixinService.LOADED.add(name);
            try {
                byte[] out = transformer.transformClassBytes(name, name, bytes);
                if (out != bytes) defineGenerated(out);
                return out == bytes ? null : out;
            } catch (Throwable t) {
                // The JVM drops what a ClassFileTransformer throws, so the class is loaded with a static
                // initialiser that rethrows Mixin's error: its first use fails loudly.
                System.err.println("[StandInMixins] Mixin failed on " + name + ": " + t + (t.getCause() == null ? "" : " <- " + t.getCause()));
                FAILED.put(name, t);
                return failing(internalName, bytes);
            }
        }
    }

    // A mixin's own inner classes are copied under new names (Outer$Inner$<id>) that have no class file, as
    // Forge's loader would: define each one the transformed class names, in the same loader, before it loads.
    private static void defineGenerated(byte[] bytes) throws ReflectiveOperationException {
        ClassReader reader = new ClassReader(bytes);
        char[] buf = new char[reader.getMaxStringLength()];
        for (int i = 1; i < reader.getItemCount(); i++) {
            int at = reader.getItem(i);
            if (at == 0 || reader.readByte(at - 1) != 7) continue; // CONSTANT_Class
            String inner = reader.readUTF8(at, buf);
            if (inner.indexOf('$') < 0 || StandInMixinService.loader().getResource(inner + ".class") != null) continue;
            String name = inner.replace('/', '.');
            if (StandInMixinService.LOADED.contains(name)) continue;
            byte[] generated = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
            if (generated == null) continue;
            if (defineClass == null) {
                inst.redefineModule(ClassLoader.class.getModule(), Set.of(), Map.of(), Map.of("java.lang", Set.of(StandInMixins.class.getModule())), Set.of(), Map.of());
                defineClass = ClassLoader.class.getDeclaredMethod("defineClass", String.class, byte[].class, int.class, int.class);
                defineClass.setAccessible(true);
            }
            defineClass.invoke(StandInMixinService.loader(), name, generated, 0, generated.length);
        }
    }

    private static Method defineClass;

    private static byte[] failing(String internalName, byte[] bytes) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, 0);
        MethodNode clinit = node.methods.stream().filter(m -> m.name.equals("<clinit>")).findFirst().orElse(null);
        if (clinit == null) {
            clinit = new MethodNode(Opcodes.ACC_STATIC, "<clinit>", "()V", null, null);
            clinit.instructions.add(new InsnNode(Opcodes.RETURN));
            node.methods.add(clinit);
        }
        InsnList call = new InsnList();
        call.add(new LdcInsnNode(internalName.replace('/', '.')));
        call.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "net/minecraftforge/standin/mixin/StandInMixins", "failed", "(Ljava/lang/String;)V", false));
        clinit.instructions.insert(call);
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        return writer.toByteArray();
    }
}
