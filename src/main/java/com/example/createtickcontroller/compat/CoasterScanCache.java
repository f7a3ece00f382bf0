package com.example.createtickcontroller.compat;

import com.example.createtickcontroller.config.TickControllerConfig;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shared, time-bounded cache for coaster scan results, keyed by the plot and
 * the queried block. Plots are held weakly. Master toggle
 * {@link com.example.createtickcontroller.config.TickControllerConfig#coasterScanCache}.
 */
public final class CoasterScanCache {

    private record Entry(long expiry, Object result) {}

    /** plot -> (block -> result). */
    private static final Map<Object, Map<Object, Entry>> CACHE =
            Collections.synchronizedMap(new WeakHashMap<>());

    private static long now() {
        // 50,000,000 ns is 50 ms, one game tick at 20 ticks per second; expiry values below are
        // counted in these units.
        return System.nanoTime() / 50_000_000L; // 50 ms units (game ticks)
    }

    /** Returns a cached scan result, or {@code null} when disabled, on a miss
     *  or after expiry. */
    public static Object get(Object plot, Object block) {
        if (!TickControllerConfig.coasterScanCache) return null;
        // Weak plot keys let an unloaded plot's whole inner map be collected without explicit
        // eviction.
        Map<Object, Entry> byBlock = CACHE.get(plot);
        if (byBlock == null) return null;
        Entry e;
        // Inner maps are plain HashMaps, so every access locks on the map itself.
        synchronized (byBlock) { e = byBlock.get(block); }
        // Expired entries are not removed here; they stay until overwritten, evicted with their
        // plot or cleared.
        return (e != null && now() <= e.expiry) ? e.result : null;
    }

    /** Store only non-null results; a null result is never cached. */
    public static void put(Object plot, Object block, Object result) {
        if (!TickControllerConfig.coasterScanCache || result == null) return;
        long t = now();
        Map<Object, Entry> byBlock = CACHE.computeIfAbsent(plot,
                p -> new HashMap<>(4));
        synchronized (byBlock) {
            // Expiry is the current tick plus the configured lifetime, e.g. now 1000 with 20 ticks
            // stores expiry 1020.
            byBlock.put(block, new Entry(t + TickControllerConfig.coasterScanCacheTicks, result));
        }
    }

    public static void clear() {
        CACHE.clear();
    }

    private static MethodHandle getPlot;
    private static boolean getPlotFailed = false;

    /** Drop the cached entries for one sub-level's plot. If the plot cannot be
     *  resolved, the whole cache is cleared once and eviction is disabled. */
    public static void evictSubLevel(Object sub) {
        // After one failed lookup, eviction is skipped permanently and entries age out only by
        // expiry or clear.
        if (sub == null || CACHE.isEmpty() || getPlotFailed) return;
        try {
            if (getPlot == null) {
                Class<?> subLevelClass = Class.forName("dev.ryanhcode.sable.sublevel.SubLevel");
                Class<?> plotClass = Class.forName("dev.ryanhcode.sable.sublevel.plot.LevelPlot");
                getPlot = MethodHandles.publicLookup().findVirtual(
                        subLevelClass, "getPlot", MethodType.methodType(plotClass));
            }
            Object plot = getPlot.invoke(sub);
            if (plot != null) CACHE.remove(plot);
        } catch (Throwable t) {
            getPlotFailed = true;
            // The plot could not be identified, so everything is dropped to avoid serving results
            // for a changed sub-level.
            CACHE.clear();
        }
    }

    private CoasterScanCache() {}
}
