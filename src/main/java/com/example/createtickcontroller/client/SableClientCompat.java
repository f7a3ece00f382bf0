package com.example.createtickcontroller.client;

import com.mojang.logging.LogUtils;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;
import org.slf4j.Logger;

/**
 * Reflective bridge to Sable's client API. Everything is looked up by name, resolved once on
 * first use and cached in static fields, so the mod runs without Sable installed;
 * {@link #present()} is false then.
 */
public final class SableClientCompat {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * State moves only from UNRESOLVED to RESOLVED or ABSENT, never back.
     */
    private static final int UNRESOLVED = 0, RESOLVED = 1, ABSENT = -1;
    /** Volatile: written in {@link #resolve()} ({@code synchronized}), read lock-free by
     *  {@link #present()}; the handles and {@code helper} are written before {@code state}. */
    private static volatile int state = UNRESOLVED;

    /** Attempts made while Sable is installed but {@code HELPER} is still null; after
     *  {@link #MAX_RETRIES} the bridge gives up. */
    private static int retries = 0;
    private static final int MAX_RETRIES = 200;

    /** Sable's {@code HELPER}. Non-null after a successful {@link #resolve()}. */
    private static Object helper;

    // getContaining(Level, int, int)
    private static MethodHandle getContaining;
    // projectOutOfSubLevel(Level, Vector3dc, Vector3d): Vector3d
    private static MethodHandle projectOut;
    // distanceSquaredWithSubLevels(Level, Vector3dc, double, double, double): double
    private static MethodHandle distSqHandle;
    // Getter for the dispatcher's sable$cameraPos field, typed (Object)Object
    private static MethodHandle cameraPosGetter;

    /** Whether Sable is present and its bridge resolved. */
    public static boolean present() {
        int s = state;
        if (s == RESOLVED) return true;
        if (s == ABSENT) return false;
        return resolve();
    }

    private static synchronized boolean resolve() {
        // Re-checked under the lock so racing callers resolve only once.
        if (state != UNRESOLVED) return state == RESOLVED;
        try {
            Class<?> sable = Class.forName("dev.ryanhcode.sable.Sable");
            Object h = sable.getField("HELPER").get(null);
            // Each call to present() while HELPER is null counts one retry; after 200 such calls
            // the bridge is given up for the session.
            if (h == null) {
                // HELPER not initialized yet: try again on a later call.
                if (++retries >= MAX_RETRIES) {
                    state = ABSENT;
                    LOGGER.warn("Sable is installed but Sable.HELPER never initialized -"
                            + " shipboard true-distance optimizations disabled");
                }
                return false;
            }
            MethodHandles.Lookup lookup = MethodHandles.publicLookup();
            Class<?> companion = Class.forName("dev.ryanhcode.sable.ActiveSableCompanion");
            Class<?> vector3dc = Class.forName("org.joml.Vector3dc");
            getContaining = lookup.unreflect(companion.getMethod(
                    "getContaining", Level.class, int.class, int.class));
            projectOut = lookup.unreflect(companion.getMethod(
                    "projectOutOfSubLevel", Level.class, vector3dc, Vector3d.class));
            distSqHandle = lookup.unreflect(companion.getMethod(
                    "distanceSquaredWithSubLevels",
                    Level.class, vector3dc, double.class, double.class, double.class));
            try {
                Field f = BlockEntityRenderDispatcher.class.getDeclaredField("sable$cameraPos");
                f.setAccessible(true);
                // Adapted to (Object)Object so invokeExact can be called with an untyped
                // dispatcher.
                cameraPosGetter = lookup.unreflectGetter(f)
                        .asType(MethodType.methodType(Object.class, Object.class));
            } catch (Throwable t) {
                // Without the field, shipboard render culling is off; the rest still works.
                cameraPosGetter = null;
                LOGGER.warn("Sable dispatcher camera override field not found -"
                        + " shipboard render culling disabled (tick/sound fixes still active)");
            }
            helper = h;
            // Written last so a lock-free reader seeing RESOLVED also sees the handles and helper.
            state = RESOLVED;
            LOGGER.info("Sable client bridge resolved - true-distance optimizations active"
                    + " for sub-level block entities");
            return true;
        } catch (ClassNotFoundException e) {
            state = ABSENT;   // Sable not installed
            return false;
        } catch (Throwable t) {
            state = ABSENT;
            LOGGER.warn("Sable client bridge failed to resolve - shipboard true-distance"
                    + " optimizations disabled", t);
            return false;
        }
    }

    // === Sub-level lookup ===

    /** Cache marker for "not on a sub-level" (the map's missing-key value is null). */
    private static final Object NOT_IN_SUBLEVEL = new Object();
    /** Per-chunk results are flushed when the level changes or after this many game ticks. */
    private static final long CACHE_TTL_TICKS = 100;
    private static final Long2ObjectOpenHashMap<Object> chunkCache = new Long2ObjectOpenHashMap<>();
    private static Level cacheLevel;
    private static long cacheFlushTime = Long.MIN_VALUE;

    /** Whether the chunk containing {@code pos} belongs to a Sable sub-level. */
    public static boolean isInSubLevel(Level level, BlockPos pos, long gameTime) {
        if (!present()) return false;
        // Flushes on level change or every 100 game ticks; a game time going backwards keeps the
        // cache until the level changes.
        if (level != cacheLevel || gameTime - cacheFlushTime > CACHE_TTL_TICKS) {
            chunkCache.clear();
            cacheLevel = level;
            cacheFlushTime = gameTime;
        }
        long key = ChunkPos.asLong(pos);
        Object cached = chunkCache.get(key);
        if (cached == null) {
            // A failed lookup counts as "not on a sub-level".
            try {
                // Keyed and looked up by chunk coordinates (block >> 4), so every block in a chunk
                // shares one result.
                cached = getContaining.invoke(helper, level,
                        pos.getX() >> 4, pos.getZ() >> 4);
            } catch (Throwable t) {
                cached = null;
            }
            if (cached == null) cached = NOT_IN_SUBLEVEL;
            chunkCache.put(key, cached);
        }
        return cached != NOT_IN_SUBLEVEL;
    }

    // === Distances ===

    /** Scratch vectors, reused on every call. */
    private static final Vector3d scratchIn = new Vector3d();
    private static final Vector3d scratchOut = new Vector3d();

    /**
     * Squared distance from the camera to the block centre projected out of its sub-level.
     *
     * @return projected distSq, or {@code -1.0} when the projection throws
     */
    public static double projectedDistSq(Level level, BlockPos pos, double camX, double camY, double camZ) {
        try {
            scratchIn.set(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
            // The returned vector may be scratchOut itself, so it must be read before the next
            // call.
            Vector3d world = (Vector3d) projectOut.invoke(helper, level, scratchIn, scratchOut);
            double dx = camX - world.x;
            double dy = camY - world.y;
            double dz = camZ - world.z;
            return dx * dx + dy * dy + dz * dz;
        } catch (Throwable t) {
            return -1.0;
        }
    }

    /** Squared distance via Sable's {@code distanceSquaredWithSubLevels}; falls back to the
     *  plain squared distance if the call fails. */
    public static double soundDistSq(Level level, double x, double y, double z,
                                     double px, double py, double pz) {
        try {
            scratchIn.set(x, y, z);
            return (double) distSqHandle.invoke(helper, level, scratchIn, px, py, pz);
        } catch (Throwable t) {
            double dx = px - x, dy = py - y, dz = pz - z;
            return dx * dx + dy * dy + dz * dz;
        }
    }

    /** The camera position Sable has stored on the dispatcher, or {@code fallback} if there
     *  is none or it cannot be read. */
    public static Vec3 moveCameraPosForCheck(Object dispatcher, Vec3 fallback) {
        if (cameraPosGetter == null) return fallback;
        try {
            // The double cast matches the adapted Object return type required by invokeExact.
            Vec3 override = (Vec3) (Object) cameraPosGetter.invokeExact(dispatcher);
            return override != null ? override : fallback;
        } catch (Throwable t) {
            return fallback;
        }
    }

    private SableClientCompat() {}
}
