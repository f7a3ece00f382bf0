package com.example.createtickcontroller.compat;

import com.simibubi.create.content.trains.track.BezierConnection;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * Shared cache of bezier runtime data, keyed by the connection's endpoint
 * positions, starts, axes, material and the optional Simulated canonical
 * handle lengths.
 *
 * <p>Bounded: the whole cache is cleared once it reaches {@link #MAX_ENTRIES}.
 */
public final class BezierRuntimeCache {

    /** Master toggle for the cache. */
    public static volatile boolean enabled = true;

    /**
     * Reaching this size empties the whole map instead of evicting single entries, so memory stays
     * bounded without any ordering bookkeeping.
     */
    private static final int MAX_ENTRIES = 16_384;

    /** Value object key; {@code canon} is null when Simulated is absent. */
    public record Key(BlockPos p1, BlockPos p2,
                      Vec3 s1, Vec3 s2, Vec3 a1, Vec3 a2,
                      String material, Object canon) {}

    /**
     * Concurrent map so get and put may run from several threads; values are opaque to this class
     * and stored as given.
     */
    private static final ConcurrentHashMap<Key, Object> CACHE = new ConcurrentHashMap<>();

    private BezierRuntimeCache() {}

    /** Build a key for this connection, or {@code null} when anything throws.
     *  Cache skips on null. */
    public static Key key(BezierConnection bc) {
        try {
            String material;
            // A material that cannot be read falls back to the empty string, so the key still
            // builds and only differs from others by material.
            try { material = String.valueOf(bc.getMaterial().id); }
            catch (Throwable t) { material = ""; }
            return new Key(
                    bc.bePositions.getFirst(),
                    bc.bePositions.getSecond(),
                    bc.starts.getFirst(),
                    bc.starts.getSecond(),
                    bc.axes.getFirst(),
                    bc.axes.getSecond(),
                    material,
                    canonical(bc));
        } catch (Throwable t) {
            // Any failure while reading the connection yields null, which callers treat as "do not
            // cache".
            return null;
        }
    }

    public static Object get(Key key) {
        return CACHE.get(key);
    }

    public static void put(Key key, Object runtime) {
        // Size check and put are not atomic, so concurrent callers may briefly exceed the limit by
        // a few entries before the next clear.
        if (CACHE.size() >= MAX_ENTRIES) CACHE.clear();
        CACHE.put(key, runtime);
    }

    public static void clear() {
        CACHE.clear();
    }

    public static int size() {
        return CACHE.size();
    }

    /* ---------------- Simulated canonical-length lookup (reflective) -------- */

    private static MethodHandle canonicalLengths;
    /**
     * Set before the lookup is attempted, so a failed or absent lookup is tried only once per run.
     */
    private static boolean canonicalResolved = false;

    /** Returns Simulated's canonical lengths for this connection as a two-element
     *  list, or null when Simulated is absent or the lookup fails. */
    private static Object canonical(BezierConnection bc) {
        if (!canonicalResolved) {
            canonicalResolved = true;
            try {
                Class<?> cls = Class.forName("dev.silvergold.simulatedcoasters.track.CoasterPeerCurveHandleLengths");
                Class<?> couple = Class.forName("net.createmod.catnip.data.Couple");
                canonicalLengths = MethodHandles.publicLookup().findStatic(
                        cls, "getCanonicalLengths",
                        MethodType.methodType(couple, BezierConnection.class));
            } catch (Throwable t) {
                canonicalLengths = null;
            }
        }
        // Without the optional handle the key's canon field is null, and keys still compare equal
        // on the other fields.
        if (canonicalLengths == null) return null;
        try {
            Object couple = canonicalLengths.invoke(bc);
            if (!(couple instanceof Couple<?> c)) return null;
            // Converted to a List so the key compares by the two length values rather than by the
            // Couple instance.
            return List.of(c.getFirst(), c.getSecond());
        } catch (Throwable t) {
            return null;
        }
    }
}
