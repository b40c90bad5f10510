/*
 * Registers light-level handlers with Sodium Dynamic Lights for three illumination projectile
 * types when that mod is loaded. registerHandlers finds the handler interface and the registry
 * class by name, builds proxies through newHandler and invokes the registration method
 * reflectively, so none of that mod's types are referenced directly. Each proxy answers luminance
 * queries through luminanceFor and returns fixed or zero defaults for every other method. Any
 * failure is logged as a warning and leaves registered false, so a later call tries again.
 */
package com.weldaTo.compat.illumination;

import com.weldaTo.ModEntities;
import com.weldaTo.weldaTo;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.fml.ModList;

public final class SodiumDynamicLightsCompat {
    private static final String MOD_ID = "sodiumdynamiclights";
    /**
     * Set only after all three registrations succeed; it prevents a second successful run.
     */
    private static boolean registered;

    private SodiumDynamicLightsCompat() {
    }

    public static void registerHandlers() {
        if (registered || !ModList.get().isLoaded(MOD_ID)) {
            return;
        }

        try {
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            // Loaded without initialization through the context class loader.
            Class<?> handlerInterface = Class.forName("dev.lambdaurora.lambdynlights.api.DynamicLightHandler", false, classLoader);
            Class<?> handlersClass = Class.forName("dev.lambdaurora.lambdynlights.api.DynamicLightHandlers", false, classLoader);
            Method registerMethod = handlersClass.getMethod("registerDynamicLightHandler", EntityType.class, handlerInterface);

            // Flares glow at 12 in flight and 15 once opened. Both shell types share one handler
            // that reports 15 in either state.
            Object flareHandler = newHandler(handlerInterface, 12, 15);
            Object shellHandler = newHandler(handlerInterface, 15, 15);

            registerMethod.invoke(null, ModEntities.ILLUMINATION_FLARE_PROJECTILE.get(), flareHandler);
            registerMethod.invoke(null, ModEntities.ILLUMINATION_MORTAR_SHELL_PROJECTILE.get(), shellHandler);
            registerMethod.invoke(null, ModEntities.ILLUMINATION_ARTILLERY_SHELL_PROJECTILE.get(), shellHandler);
            registered = true;
            weldaTo.LOGGER.info("Registered illumination shell dynamic light handlers for Sodium Dynamic Lights.");
        } catch (Throwable throwable) {
            weldaTo.LOGGER.warn("Sodium Dynamic Lights is installed, but Warium Tactics could not register illumination shell light handlers.", throwable);
        }
    }

    // Builds a reflective proxy implementing the dynamic light handler interface
    private static Object newHandler(Class<?> handlerInterface, int flyingLuminance, int openedLuminance) {
        // Dispatches by method name alone, so any overloads share a branch.
        InvocationHandler invocationHandler = (proxy, method, args) -> {
            String name = method.getName();
            if ("getLuminance".equals(name)) {
                // The queried object is the first argument; a missing argument passes null, which
                // luminanceFor turns into 0.
                Object target = args != null && args.length > 0 ? args[0] : null;
                return luminanceFor(target, flyingLuminance, openedLuminance);
            }
            if ("isWaterSensitive".equals(name)) {
                return false;
            }
            if ("toString".equals(name)) {
                return "WariumTacticsIlluminationDynamicLightHandler";
            }
            if ("hashCode".equals(name)) {
                // Identity hash and identity equality avoid calling back into the proxy, which
                // would re-enter this handler.
                return System.identityHashCode(proxy);
            }
            if ("equals".equals(name)) {
                return proxy == (args != null && args.length > 0 ? args[0] : null);
            }
            // Every other interface method gets zero, false or null for its return type.
            return defaultValue(method.getReturnType());
        };

        return Proxy.newProxyInstance(handlerInterface.getClassLoader(), new Class<?>[] { handlerInterface }, invocationHandler);
    }

    /**
     * For the flare handler, an opened illumination projectile gives 15 and an unopened one gives
     * 12. Non-entities, entities with m_213877_ true and other entity types give 0.
     */
    private static int luminanceFor(Object target, int flyingLuminance, int openedLuminance) {
        if (!(target instanceof Entity entity) || entity.m_213877_()) {
            return 0;
        }

        if (target instanceof AbstractIlluminationProjectileEntity payload) {
            return payload.isOpened() ? openedLuminance : flyingLuminance;
        }

        return 0;
    }

    /**
     * Primitive return types need a boxed zero, because a proxy returning null for them throws
     * NullPointerException. void counts as primitive and falls through to the final null.
     */
    private static Object defaultValue(Class<?> returnType) {
        if (!returnType.isPrimitive()) {
            return null;
        }
        if (returnType == boolean.class) {
            return false;
        }
        if (returnType == byte.class) {
            return (byte) 0;
        }
        if (returnType == short.class) {
            return (short) 0;
        }
        if (returnType == int.class) {
            return 0;
        }
        if (returnType == long.class) {
            return 0L;
        }
        if (returnType == float.class) {
            return 0.0f;
        }
        if (returnType == double.class) {
            return 0.0d;
        }
        if (returnType == char.class) {
            return (char) 0;
        }
        return null;
    }
}
