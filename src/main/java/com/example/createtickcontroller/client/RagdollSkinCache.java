package com.example.createtickcontroller.client;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.resources.PlayerSkin;

/**
 * Short-lived cache of the player skin resolved per block entity, so the lookup does not
 * run every frame.
 */
public final class RagdollSkinCache {

    /** Lifetime of a cached skin: 2 seconds. */
    private static final long TTL_NANOS = 2_000_000_000L;

    /**
     * Block entity -&gt; skin. Weak keys: entries of discarded block entities are released on their own.
     */
    private static final Map<Object, Entry> CACHE = new WeakHashMap<Object, Entry>();

    private RagdollSkinCache() {}

    private static final class Entry {
        PlayerSkin skin;
        long expiresAt;
    }

    /** Cached skin, or {@code null} if none is cached or it has expired. */
    public static PlayerSkin get(Object blockEntity) {
        Entry e = CACHE.get(blockEntity);
        if (e == null) return null;
        // Subtraction rather than a direct compare keeps the check right if nanoTime wraps.
        if (System.nanoTime() - e.expiresAt > 0) return null;
        return e.skin;
    }

    public static void put(Object blockEntity, PlayerSkin skin) {
        // A null skin never replaces a cached one, so the old one stays until it expires.
        if (skin == null) return;
        Entry e = CACHE.get(blockEntity);
        if (e == null) {
            e = new Entry();
            // WeakHashMap is not synchronized; get and put assume a single caller thread.
            CACHE.put(blockEntity, e);
        }
        e.skin = skin;
        e.expiresAt = System.nanoTime() + TTL_NANOS;
    }

    /** Drops all cached skins. */
    public static void clear() {
        CACHE.clear();
    }
}
