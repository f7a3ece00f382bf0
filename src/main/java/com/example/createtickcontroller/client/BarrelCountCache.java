package com.example.createtickcontroller.client;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Memoizes barrel item-count labels: the abbreviation per count and width, and one shared
 * literal component per distinct label text.
 */
public final class BarrelCountCache {

    /** Switch that callers consult before using this cache. */
    public static volatile boolean enabled = true;

    /** Size bound for each map. Cleared wholesale on overflow - the working set is small and
     *  repopulates quickly, so no LRU machinery is used. */
    private static final int MAX = 8192;

    /** Abbreviation cache: count + maxChars -> label. */
    private static final ConcurrentHashMap<Long, String> ABBREVIATIONS = new ConcurrentHashMap<>();
    /** Flyweight literals: one MutableComponent instance per distinct label, reused by every caller. */
    private static final ConcurrentHashMap<String, MutableComponent> COMPONENTS = new ConcurrentHashMap<>();

    private BarrelCountCache() {}

    private static long key(int count, int maxCharacters) {
        // Packs maxCharacters into the high 32 bits and count into the low 32; the mask keeps a
        // negative count from sign-extending over the width, so count -1 with width 4 and count
        // 4294967295 with width 4 share one key.
        return ((long) maxCharacters << 32) | (count & 0xFFFFFFFFL);
    }

    public static String getAbbreviation(int count, int maxCharacters) {
        return ABBREVIATIONS.get(key(count, maxCharacters));
    }

    public static void putAbbreviation(int count, int maxCharacters, String value) {
        // Null results aren't cached (ConcurrentHashMap does not accept null values).
        if (value == null) return;
        // On reaching 8192 entries the whole map is dropped before the insert, so the size never
        // passes MAX + concurrent writers.
        if (ABBREVIATIONS.size() >= MAX) ABBREVIATIONS.clear();
        ABBREVIATIONS.put(key(count, maxCharacters), value);
    }

    /**
     * Returns the shared instance for this text; callers must not mutate it, since every label
     * with the same text sees the change.
     */
    public static MutableComponent literal(String text) {
        MutableComponent c = COMPONENTS.get(text);
        if (c == null) {
            // Same wholesale clear as the abbreviations; concurrent callers may each build a
            // literal for one text, and the last put wins.
            if (COMPONENTS.size() >= MAX) COMPONENTS.clear();
            c = Component.literal(text);
            COMPONENTS.put(text, c);
        }
        return c;
    }

    /** Drops every cached label and component. */
    public static void clear() {
        ABBREVIATIONS.clear();
        COMPONENTS.clear();
    }
}
