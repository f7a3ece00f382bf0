package com.example.createtickcontroller.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Block entity classes that client tick reduction and render culling leave alone. A pattern
 * matches a class whose full name starts with it or whose simple name equals it. The built-in
 * patterns always apply; the config adds to them.
 */
public final class CullingExclusions {
    /**
     * Entries ending in '.' match by package prefix; the others are meant for the simple-name
     * test.
     */
    private static final List<String> BUILT_IN = List.of(
            "dev.qwxon.tracks.",        // Tracks+
            "dev.ryanhcode.offroad.",   // Offroad wheels, mounts, borehead bearings
            "ThrusterBlockEntity",      // Create Propulsion
            "TorsionSpringBlockEntity"  // Create: Simulated
    );

    private static volatile List<String> patterns = BUILT_IN;
    /** Per-class answers; emptied when the patterns change. */
    private static final Map<Class<?>, Boolean> CACHE = new ConcurrentHashMap<>();

    private CullingExclusions() {}

    public static void setPatterns(List<? extends String> configured) {
        List<String> all = new ArrayList<>(BUILT_IN);
        for (String p : configured) {
            // Blank entries are dropped because an empty prefix would match every class through
            // startsWith.
            if (p != null && !p.isBlank()) all.add(p.trim());
        }
        patterns = List.copyOf(all);
        // Cleared after the new list is published, so answers worked out under the old patterns
        // are discarded.
        CACHE.clear();
    }

    public static boolean isExcluded(Class<?> type) {
        // The pattern list is scanned once per class; later lookups hit the cache.
        return CACHE.computeIfAbsent(type, CullingExclusions::matches);
    }

    private static boolean matches(Class<?> type) {
        String name = type.getName();
        // Anonymous classes have an empty simple name, so only prefixes can match them.
        String simple = type.getSimpleName();
        for (String p : patterns) {
            if (name.startsWith(p) || simple.equals(p)) return true;
        }
        return false;
    }
}
