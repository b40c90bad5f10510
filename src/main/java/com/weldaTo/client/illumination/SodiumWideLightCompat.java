package com.weldaTo.client.illumination;

import com.weldaTo.compat.illumination.AbstractIlluminationProjectileEntity;
import com.weldaTo.weldaTo;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;

public final class SodiumWideLightCompat {
    private static final int LUMINANCE = 15;
    private static final double GROUND_LIGHT_Y_OFFSET = 2.5D;
    private static final double AIR_LIGHT_Y_OFFSET = -4.0D;
    private static final int MAX_FLARE_SOURCES = 37;
    private static final int MAX_MORTAR_SOURCES = 61;
    private static final int MAX_ARTILLERY_SOURCES = 91;

    private static final Map<UUID, PayloadWideLights> PAYLOAD_LIGHTS = new HashMap<>();

    private static Object sodiumInstance;
    private static Class<?> dynamicLightSourceInterface;
    private static Method addLightSourceMethod;
    private static Method removeLightSourceMethod;
    private static Method scheduleChunkRebuildMethod;
    private static boolean initialized;
    private static boolean available;
    private static ClientLevel lastLevel;

    private SodiumWideLightCompat() {
    }

    public static void tick(ClientLevel level, List<AbstractIlluminationProjectileEntity> payloads, boolean rebuildSamples) {
        if (!ensureInitialized()) {
            clearAll();
            return;
        }

        if (lastLevel != level) {
            clearAll();
            lastLevel = level;
        }

        if (!rebuildSamples) {
            return;
        }

        Set<UUID> activeIds = new HashSet<>();
        for (AbstractIlluminationProjectileEntity payload : payloads) {
            if (!payload.isActiveIllumination()) {
                continue;
            }

            UUID id = payload.m_20148_();
            activeIds.add(id);
            updatePayload(level, payload);
        }

        List<UUID> stale = new ArrayList<>();
        for (UUID id : PAYLOAD_LIGHTS.keySet()) {
            if (!activeIds.contains(id)) {
                stale.add(id);
            }
        }
        for (UUID id : stale) {
            removePayload(id);
        }
    }

    public static void clearAll() {
        if (!PAYLOAD_LIGHTS.isEmpty()) {
            for (UUID id : new ArrayList<>(PAYLOAD_LIGHTS.keySet())) {
                removePayload(id);
            }
        }
        lastLevel = null;
    }

    private static void updatePayload(ClientLevel level, AbstractIlluminationProjectileEntity payload) {
        UUID id = payload.m_20148_();
        PayloadWideLights lights = PAYLOAD_LIGHTS.computeIfAbsent(id, ignored -> new PayloadWideLights());

        List<LightSample> samples = buildSamples(level, payload);
        lights.resize(samples.size());

        for (int i = 0; i < samples.size(); i++) {
            LightSample sample = samples.get(i);
            WideLightSource source = lights.sources.get(i);
            if (source == null) {
                source = new WideLightSource(level, sample.x, sample.y, sample.z);
                lights.sources.set(i, source);
                addSource(source);
            } else {
                source.update(level, sample.x, sample.y, sample.z, LUMINANCE);
            }
        }
    }

    // Light points: at the payload, just below it, on the ground beneath it, then on rings of ground samples.
    private static List<LightSample> buildSamples(ClientLevel level, AbstractIlluminationProjectileEntity payload) {
        List<LightSample> samples = new ArrayList<>();
        int radius = Math.max(8, payload.clientLightRadius());
        int step = Math.max(7, payload.clientLightStep());
        int cap = sourceCapFor(radius);
        BlockPos center = payload.m_20183_();

        samples.add(new LightSample(payload.m_20185_(), payload.m_20186_(), payload.m_20189_()));
        samples.add(new LightSample(payload.m_20185_(), payload.m_20186_() + AIR_LIGHT_Y_OFFSET, payload.m_20189_()));
        addGroundSample(level, samples, center.m_123341_(), center.m_123343_(), cap);

        int ringCount = Math.max(1, radius / step);
        for (int ring = 1; ring <= ringCount; ring++) {
            int distance = Math.min(radius, ring * step);
            int points = Math.max(8, ring * 8);
            for (int i = 0; i < points; i++) {
                if (samples.size() >= cap) {
                    return samples;
                }

                double angle = 2.0D * Math.PI * i / points;
                int x = center.m_123341_() + (int)Math.round(Math.cos(angle) * distance);
                int z = center.m_123343_() + (int)Math.round(Math.sin(angle) * distance);
                addGroundSample(level, samples, x, z, cap);
            }
        }

        return samples;
    }

    private static void addGroundSample(ClientLevel level, List<LightSample> samples, int x, int z, int cap) {
        if (samples.size() >= cap) {
            return;
        }

        BlockPos chunkCheck = new BlockPos(x, level.m_141937_() + 1, z);
        if (!level.m_46805_(chunkCheck)) {
            return;
        }

        int groundY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        double y = Math.max(level.m_141937_() + 1.0D, Math.min(level.m_151558_() - 2.0D, groundY + GROUND_LIGHT_Y_OFFSET));
        samples.add(new LightSample(x + 0.5D, y, z + 0.5D));
    }

    private static int sourceCapFor(int radius) {
        if (radius <= 34) {
            return MAX_FLARE_SOURCES;
        }
        if (radius <= 56) {
            return MAX_MORTAR_SOURCES;
        }
        return MAX_ARTILLERY_SOURCES;
    }

    private static boolean ensureInitialized() {
        if (initialized) {
            return available;
        }

        initialized = true;
        try {
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            dynamicLightSourceInterface = Class.forName("toni.sodiumdynamiclights.DynamicLightSource", false, classLoader);
            Class<?> sodiumClass = Class.forName("toni.sodiumdynamiclights.SodiumDynamicLights", false, classLoader);
            Class<?> levelRendererClass = Class.forName("net.minecraft.client.renderer.LevelRenderer", false, classLoader);

            Method getMethod = sodiumClass.getMethod("get");
            sodiumInstance = getMethod.invoke(null);
            addLightSourceMethod = sodiumClass.getMethod("addLightSource", dynamicLightSourceInterface);
            removeLightSourceMethod = sodiumClass.getMethod("removeLightSource", dynamicLightSourceInterface);
            scheduleChunkRebuildMethod = sodiumClass.getMethod("scheduleChunkRebuild", levelRendererClass, BlockPos.class);
            available = sodiumInstance != null;

            if (available) {
                weldaTo.LOGGER.info("Registered wide-area illumination virtual light bridge for Sodium Dynamic Lights.");
            }
        } catch (Throwable throwable) {
            available = false;
            weldaTo.LOGGER.warn("Sodium Dynamic Lights is present, but wide-area illumination could not initialize.", throwable);
        }

        return available;
    }

    private static void addSource(WideLightSource source) {
        if (!ensureInitialized()) {
            return;
        }
        try {
            addLightSourceMethod.invoke(sodiumInstance, source.proxy);
        } catch (Throwable throwable) {
            weldaTo.LOGGER.warn("Failed to add wide-area illumination light source.", throwable);
        }
    }

    private static void removeSource(WideLightSource source) {
        if (!ensureInitialized()) {
            return;
        }
        try {
            source.luminance = 0;
            removeLightSourceMethod.invoke(sodiumInstance, source.proxy);
        } catch (Throwable throwable) {
            weldaTo.LOGGER.warn("Failed to remove wide-area illumination light source.", throwable);
        }
    }

    private static void removePayload(UUID id) {
        PayloadWideLights lights = PAYLOAD_LIGHTS.remove(id);
        if (lights == null) {
            return;
        }
        for (WideLightSource source : lights.sources) {
            if (source != null) {
                removeSource(source);
            }
        }
    }

    private static Object defaultValue(Class<?> returnType) {
        if (!returnType.isPrimitive()) {
            return null;
        }
        if (returnType == Boolean.TYPE) {
            return false;
        }
        if (returnType == Byte.TYPE) {
            return (byte)0;
        }
        if (returnType == Short.TYPE) {
            return (short)0;
        }
        if (returnType == Integer.TYPE) {
            return 0;
        }
        if (returnType == Long.TYPE) {
            return 0L;
        }
        if (returnType == Float.TYPE) {
            return 0.0F;
        }
        if (returnType == Double.TYPE) {
            return 0.0D;
        }
        if (returnType == Character.TYPE) {
            return '\u0000';
        }
        return null;
    }

    private static final class PayloadWideLights {
        private final List<WideLightSource> sources = new ArrayList<>();

        private void resize(int size) {
            while (sources.size() < size) {
                sources.add(null);
            }
            while (sources.size() > size) {
                WideLightSource removed = sources.remove(sources.size() - 1);
                if (removed != null) {
                    SodiumWideLightCompat.removeSource(removed);
                }
            }
        }
    }

    private static final class LightSample {
        private final double x;
        private final double y;
        private final double z;

        private LightSample(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    // Backs a dynamic proxy of Sodium Dynamic Lights' light source interface, answering its methods by name.
    private static final class WideLightSource implements InvocationHandler {
        private final Object proxy;
        private ClientLevel level;
        private double x;
        private double y;
        private double z;
        private double prevX = Double.NaN;
        private double prevY = Double.NaN;
        private double prevZ = Double.NaN;
        private int luminance = LUMINANCE;
        private int lastLuminance = -1;

        private WideLightSource(ClientLevel level, double x, double y, double z) {
            this.level = level;
            this.x = x;
            this.y = y;
            this.z = z;
            this.proxy = Proxy.newProxyInstance(
                    dynamicLightSourceInterface.getClassLoader(),
                    new Class[] { dynamicLightSourceInterface },
                    this
            );
        }

        private void update(ClientLevel level, double x, double y, double z, int luminance) {
            this.level = level;
            this.x = x;
            this.y = y;
            this.z = z;
            this.luminance = luminance;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            switch (name) {
                case "sdl$getDynamicLightX":
                    return this.x;
                case "sdl$getDynamicLightY":
                    return this.y;
                case "sdl$getDynamicLightZ":
                    return this.z;
                case "sdl$getDynamicLightLevel":
                    return this.level;
                case "sdl$isDynamicLightEnabled":
                    return this.luminance > 0;
                case "sdl$setDynamicLightEnabled":
                    this.luminance = Boolean.TRUE.equals(args != null && args.length > 0 ? args[0] : Boolean.FALSE) ? LUMINANCE : 0;
                    return null;
                case "sdl$resetDynamicLight":
                    this.lastLuminance = 0;
                    return null;
                case "sdl$getLuminance":
                    return this.luminance;
                case "sdl$dynamicLightTick":
                    return null;
                case "sdl$shouldUpdateDynamicLight":
                    return true;
                case "sodiumdynamiclights$updateDynamicLight":
                    return updateDynamicLight(args != null && args.length > 0 ? args[0] : null);
                case "sodiumdynamiclights$scheduleTrackedChunksRebuild":
                    scheduleCurrentAndPrevious(args != null && args.length > 0 ? args[0] : null);
                    return null;
                case "toString":
                    return "WariumTacticsWideIlluminationLight";
                case "hashCode":
                    return System.identityHashCode(this);
                case "equals":
                    return proxy == (args != null && args.length > 0 ? args[0] : null);
                default:
                    return defaultValue(method.getReturnType());
            }
        }

        private boolean updateDynamicLight(Object levelRenderer) {
            boolean moved = Double.isNaN(this.prevX)
                    || Math.abs(this.x - this.prevX) > 0.25D
                    || Math.abs(this.y - this.prevY) > 0.25D
                    || Math.abs(this.z - this.prevZ) > 0.25D
                    || this.luminance != this.lastLuminance;
            if (!moved) {
                return false;
            }

            scheduleCurrentAndPrevious(levelRenderer);
            this.prevX = this.x;
            this.prevY = this.y;
            this.prevZ = this.z;
            this.lastLuminance = this.luminance;
            return true;
        }

        private void scheduleCurrentAndPrevious(Object levelRenderer) {
            if (levelRenderer == null || scheduleChunkRebuildMethod == null) {
                return;
            }
            scheduleAt(levelRenderer, this.x, this.y, this.z);
            if (!Double.isNaN(this.prevX)) {
                scheduleAt(levelRenderer, this.prevX, this.prevY, this.prevZ);
            }
        }

        // Rebuilds the 3x3x3 neighbourhood of chunk sections around the point; stops on the first failure.
        private void scheduleAt(Object levelRenderer, double sx, double sy, double sz) {
            int bx = (int)Math.floor(sx);
            int by = (int)Math.floor(sy);
            int bz = (int)Math.floor(sz);
            for (int dx = -16; dx <= 16; dx += 16) {
                for (int dy = -16; dy <= 16; dy += 16) {
                    for (int dz = -16; dz <= 16; dz += 16) {
                        try {
                            scheduleChunkRebuildMethod.invoke(null, levelRenderer, new BlockPos(bx + dx, by + dy, bz + dz));
                        } catch (Throwable ignored) {
                            return;
                        }
                    }
                }
            }
        }
    }
}
