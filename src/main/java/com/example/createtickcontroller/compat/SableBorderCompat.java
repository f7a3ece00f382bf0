package com.example.createtickcontroller.compat;

import com.example.createtickcontroller.config.TickControllerConfig;
import com.mojang.logging.LogUtils;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.border.WorldBorder;

import org.slf4j.Logger;

/**
 * Sable Border Fast Path: detaches Sable's level from a vanilla world border
 * (the Sable-added {@code sable$level} field, where null means vanilla behaviour)
 * while the container's whole plot region lies at least {@link #MARGIN} blocks
 * inside the border on every edge, and restores it once that no longer holds.
 *
 * <p>Reflection/MethodHandle is used for all Sable access so the mod still
 * loads and this is a no-op without Sable. Toggle:
 * {@link TickControllerConfig#sableBorderFastPath}; turning it off restores every
 * detached border.</p>
 */
public final class SableBorderCompat {

    private static final Logger LOGGER = LogUtils.getLogger();
    /** Margin in blocks inside the border beyond which the plot region counts as "safe". */
    private static final double MARGIN = 512.0;

    /**
     * Resolution runs once; -1 also covers a runtime failure in tickLevel, after which the fast
     * path stays off.
     */
    private static int state = 0; // 0=not tried, 1=ready, -1=unavailable/disabled
    private static Field levelField;           // WorldBorder.sable$level (null = vanilla)
    private static MethodHandle getContainer;  // SubLevelContainer.getContainer(ServerLevel)
    private static Field fOriginX, fOriginZ, fLogPlotSize, fLogSideLength;
    /** Borders whose level we nulled, with the level to put back; weakly keyed. */
    private static final Map<WorldBorder, Level> disabled =
            new WeakHashMap<>();

    public static void serverTick(MinecraftServer server) {
        if (!TickControllerConfig.sableBorderFastPath) { restoreAll(); return; }
        if (!resolve()) return;
        // A failure in one level turns the fast path off, so the levels after it are not detached.
        for (ServerLevel level : server.getAllLevels()) if (state == 1) tickLevel(level);
    }

    private static void tickLevel(ServerLevel level) {
        WorldBorder border = level.getWorldBorder();
        try {
            Object container = getContainer.invoke(level);
            // No sub-level container -> nothing to wrap -> always safe to disable.
            boolean canDisable = container == null || plotRegionInsideBorder(container, border);
            Level current = (Level) levelField.get(border);
            if (canDisable) {
                if (current != null) {
                    // The saved level is recorded before nulling so restoreAll and the OFF branch
                    // can put it back.
                    disabled.put(border, current);
                    levelField.set(border, null); // route the border to vanilla
                    LOGGER.info("Sable border fast path ON for {} (plot region inside vanilla border)",
                            level.dimension().location());
                }
            } else if (current == null) {
                // The plot region is at/near the border again -> restore Sable's level.
                Level saved = disabled.remove(border);
                if (saved != null) {
                    levelField.set(border, saved);
                    LOGGER.info("Sable border fast path OFF for {} (plot region outside/near border)",
                            level.dimension().location());
                }
            }
        } catch (Throwable t) {
            // Reflection/API mismatch -> disable this feature, restore, log.
            state = -1;
            restoreAll();
            LOGGER.warn("Sable border fast path disabled after error", t);
        }
    }

    private static boolean plotRegionInsideBorder(Object container, WorldBorder border)
            throws Exception {
        int originX       = fOriginX.getInt(container);
        int originZ       = fOriginZ.getInt(container);
        int logPlotSize   = fLogPlotSize.getInt(container);
        int logSideLength = fLogSideLength.getInt(container);
        // The region spans 2^logSideLength plots per axis, each 2^logPlotSize chunks of 16 blocks.
        long side = 1L << logSideLength;
        // Bounding box of the full side×side plot region in block coords.
        long minBlockX = (long) originX << logPlotSize << 4;
        // originX + side is promoted to long, so the shifts cannot overflow int.
        long maxBlockX = ((originX + side) << logPlotSize << 4) - 1; // inclusive
        long minBlockZ = (long) originZ << logPlotSize << 4;
        long maxBlockZ = ((originZ + side) << logPlotSize << 4) - 1;
        // Safe iff the region is clear of the border by MARGIN on every edge.
        return minBlockX >= border.getMinX() + MARGIN
                && maxBlockX <= border.getMaxX() - MARGIN
                && minBlockZ >= border.getMinZ() + MARGIN
                && maxBlockZ <= border.getMaxZ() - MARGIN;
    }

    private static void restoreAll() {
        if (disabled.isEmpty()) return;
        for (var e : disabled.entrySet()) {
            try {
                // Only a level still null is put back, so a level set since then is not
                // overwritten; errors per border are ignored so the rest still restore.
                if (levelField.get(e.getKey()) == null) levelField.set(e.getKey(), e.getValue());
            } catch (Throwable ignored) { }
        }
        disabled.clear();
    }

    private static boolean resolve() {
        if (state != 0) return state == 1;
        try {
            Class<?> container = Class.forName("dev.ryanhcode.sable.api.sublevel.SubLevelContainer");
            Class<?> serverContainer = Class.forName("dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer");
            getContainer = MethodHandles.publicLookup().findStatic(container, "getContainer",
                    MethodType.methodType(serverContainer, ServerLevel.class));
            fOriginX       = container.getDeclaredField("originX");
            fOriginZ       = container.getDeclaredField("originZ");
            fLogPlotSize   = container.getDeclaredField("logPlotSize");
            fLogSideLength = container.getDeclaredField("logSideLength");
            fOriginX.setAccessible(true); fOriginZ.setAccessible(true);
            fLogPlotSize.setAccessible(true); fLogSideLength.setAccessible(true);
            levelField = WorldBorder.class.getDeclaredField("sable$level");
            levelField.setAccessible(true);
            state = 1;
            return true;
        } catch (ClassNotFoundException e) {
            state = -1; // Sable not present
            return false;
        } catch (Throwable t) {
            state = -1;
            LOGGER.warn("Sable border fast path unavailable (API mismatch)", t);
            return false;
        }
    }

    private SableBorderCompat() { }
}
