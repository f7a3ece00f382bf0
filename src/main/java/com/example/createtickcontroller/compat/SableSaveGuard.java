package com.example.createtickcontroller.compat;

import com.example.createtickcontroller.config.TickControllerConfig;
import com.mojang.logging.LogUtils;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import net.minecraft.server.level.ServerLevel;
import org.slf4j.Logger;

/**
 * Sable Save Guard: a sub-level flagged removed earlier in the same tick is still listed in the
 * holding chunk map when a save runs, and serializing it fails the whole save. Before the save
 * goes on, the level container's pending removals are processed so only live sub-levels remain.
 *
 * <p>All Sable access is reflective; without Sable this does nothing. Toggle:
 * {@link TickControllerConfig#sableSaveGuard}.</p>
 */
public final class SableSaveGuard {
    private static final Logger LOGGER = LogUtils.getLogger();

    private static int state = 0; // 0=not tried, 1=ready, -1=unavailable/disabled
    private static MethodHandle getContainer;             // SubLevelContainer.getContainer(ServerLevel)
    private static MethodHandle processSubLevelRemovals;  // container.processSubLevelRemovals()

    private SableSaveGuard() {}

    public static void beforeSave(ServerLevel level) {
        // The toggle is checked before resolve, so with the guard off, Sable classes are never
        // looked up.
        if (!TickControllerConfig.sableSaveGuard || !resolve()) return;
        try {
            Object container = getContainer.invoke(level);
            // Pending removals are processed now, before the save serializes the level's
            // sub-levels.
            if (container != null) processSubLevelRemovals.invoke(container);
        } catch (Throwable t) {
            // After one failure the guard stays off for the rest of the run, and saves go ahead
            // without it.
            state = -1;
            LOGGER.warn("Sable save guard disabled after error", t);
        }
    }

    private static boolean resolve() {
        if (state != 0) return state == 1;
        try {
            Class<?> container = Class.forName("dev.ryanhcode.sable.api.sublevel.SubLevelContainer");
            Class<?> serverContainer = Class.forName("dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer");
            MethodHandles.Lookup lookup = MethodHandles.publicLookup();
            getContainer = lookup.findStatic(container, "getContainer",
                    MethodType.methodType(serverContainer, ServerLevel.class));
            processSubLevelRemovals = lookup.findVirtual(container, "processSubLevelRemovals",
                    MethodType.methodType(void.class));
            state = 1;
        } catch (ClassNotFoundException e) {
            // With Sable absent the guard does nothing, and nothing is logged.
            state = -1; // Sable not present
        } catch (Throwable t) {
            state = -1;
            LOGGER.warn("Sable save guard unavailable (API mismatch)", t);
        }
        return state == 1;
    }
}
