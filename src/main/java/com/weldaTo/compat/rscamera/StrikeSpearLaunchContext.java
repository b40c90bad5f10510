/*
 * Per-thread stack of launcher contexts: begin pushes a level and launcher position, end pops one,
 * and currentLauncher reports the top launcher only for the same level instance. Null arguments to
 * begin push nothing, and the thread-local is removed once the stack is empty.
 */
package com.weldaTo.compat.rscamera;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class StrikeSpearLaunchContext {

    private static final ThreadLocal<Deque<Context>> ACTIVE = ThreadLocal.withInitial(ArrayDeque::new);

    private StrikeSpearLaunchContext() {
    }

    public static void begin(ServerLevel level, BlockPos launcherPos) {
        if (level == null || launcherPos == null) {
            return;
        }

        ACTIVE.get().push(new Context(level, launcherPos.m_7949_()));
    }

    public static void end() {
        Deque<Context> contexts = ACTIVE.get();
        if (!contexts.isEmpty()) {
            contexts.pop();
        }
        if (contexts.isEmpty()) {
            ACTIVE.remove();
        }
    }

    public static BlockPos currentLauncher(ServerLevel level) {
        if (level == null) {
            return null;
        }

        Deque<Context> contexts = ACTIVE.get();
        if (contexts.isEmpty()) {
            return null;
        }

        Context context = contexts.peek();
        // Only the top entry is checked, by level reference, so an outer context for this level is
        // hidden under a nested one for another level.
        return context != null && context.level() == level ? context.launcherPos() : null;
    }

    private record Context(ServerLevel level, BlockPos launcherPos) {
    }
}
