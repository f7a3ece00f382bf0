package com.example.createtickcontroller.profiler;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Samples server block-entity tick times into rolling windows and publishes immutable snapshots
 * for readers on other threads.
 */
public class TickProfiler {

    /** Ticks per stored window. */
    public static final int WINDOW_TICKS = 100;
    /** Sample cadence once watching: 1 = every tick (max fidelity), 2 = every other tick. */
    public static final int SAMPLE_EVERY = 2;

    /** Read (hot path) → collect this tick. */
    public static volatile boolean active = false;
    /** Server-side: whether we're currently sampling at all (lets sleeping servers skip the work). */
    private static volatile boolean watching = false;

    /**
     * Force-override for watching. true = always sample, false = always disabled (zero cost /
     * sleeping), null = dynamic touch-based logic.
     */
    public static volatile Boolean forcedMode = null;

    /** Last time a read asked for data (dynamic mode). 0 = never. */
    private static volatile long lastTouchMs = 0;

    /** Class name lookup without allocating a String per call (hot path). */
    private static final ClassValue<String> TYPE_NAMES = new ClassValue<String>() {
        @Override protected String computeValue(Class<?> type) { return type.getSimpleName(); }
    };

    // ── Mutable, ACCUMULATING state. ──
    static final class MutStats { long nanos; int ticks; }
    /**
     * Coordinates are kept so a snapshot can be built without decoding the packed position key.
     */
    static final class PosAcc { int x, y, z; String type; long nanos; int ticks; }
    static final class DimAcc {
        final String name;
        final Long2ObjectOpenHashMap<MutStats> chunks = new Long2ObjectOpenHashMap<>();
        final Long2ObjectOpenHashMap<PosAcc> positions = new Long2ObjectOpenHashMap<>();
        DimAcc(String n) { this.name = n; }
    }
    /**
     * Keyed by identity, so each Level instance gets its own accumulator even if two report the
     * same dimension name.
     */
    private static final IdentityHashMap<Level, DimAcc> dims = new IdentityHashMap<>();
    private static final HashMap<String, MutStats> types = new HashMap<>();
    private static int ticksInWindow = 0;
    private static int sampledTicksInWindow = 0;
    private static int tickParity = 0;

    /** Hard cap on distinct positions tracked per window — bounds memory on heavy farms. */
    private static final int MAX_POS_ENTRIES = 80_000;
    /**
     * Counts positions across all dimensions; reset together with the maps at each window roll.
     */
    private static int posEntries = 0;

    // ── Immutable, NON-ACCUMULATING snapshots — volatile-published at each window roll so readers
    //    never touch an accumulator. Replaced, never mutated, once published. ──────────────

    /** Per-type totals. {@code ticks} = sampled occurrences in the window. */
    public record TypeSnap(String type, long nanos, int ticks) {}
    /** Per-chunk aggregate. {@code blocks} = distinct tracked positions in that chunk. */
    public record ChunkSnap(String dim, int cx, int cz, long nanos, int blocks) {}
    /** A single block position's window aggregate. */
    public record PosSnap(String dim, int x, int y, int z, String type, long nanos, int ticks) {}

    public static volatile List<TypeSnap> typeSnapshot = List.of();
    public static volatile List<ChunkSnap> chunkSnapshot = List.of();
    public static volatile List<PosSnap> posSnapshot = List.of();
    /** Actual sampled-tick count behind the latest snapshot. */
    private static volatile long snapshotSampledTicks = 50L;

    /** Hot path: accumulates one block entity's tick time by type, chunk and position. */
    public static synchronized void record(BlockEntity be, long nanos) {
        Level lvl = be.getLevel();
        // Client-side levels are ignored so only server ticks are measured.
        if (lvl == null || lvl.isClientSide()) return;

        DimAcc dim = dims.get(lvl);
        if (dim == null) { dim = new DimAcc(lvl.dimension().location().toString()); dims.put(lvl, dim); }

        // — By type —
        String typeName = TYPE_NAMES.get(be.getClass());
        MutStats ts = types.get(typeName);
        if (ts == null) { ts = new MutStats(); types.put(typeName, ts); }
        ts.nanos += nanos; ts.ticks++;

        // — By chunk —
        BlockPos pos = be.getBlockPos();
        // Shifting right by 4 gives the chunk index, e.g. x = -1 gives chunk -1, not 0.
        long ck = net.minecraft.world.level.ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4);
        MutStats cs = dim.chunks.get(ck);
        if (cs == null) { cs = new MutStats(); dim.chunks.put(ck, cs); }
        cs.nanos += nanos; cs.ticks++;

        // — By exact position (bounded) —
        long pk = pos.asLong();
        PosAcc pa = dim.positions.get(pk);
        if (pa == null) {
            // Once the cap is reached, new positions are dropped but still counted in the type and
            // chunk totals above, so those totals can exceed the sum of the positions.
            if (posEntries >= MAX_POS_ENTRIES) return;
            pa = new PosAcc();
            pa.x = pos.getX(); pa.y = pos.getY(); pa.z = pos.getZ();
            pa.type = typeName;
            dim.positions.put(pk, pa);
            posEntries++;
        }
        pa.nanos += nanos; pa.ticks++;
    }

    /**
     * Server tick hook. Decides whether to sample this tick and rolls the window.
     *
     * <p>When not watching (dynamic, no recent read request) this is a single flag-read and a
     * no-op. When watching it does book-keeping and rolls a window every {@link #WINDOW_TICKS}.</p>
     */
    public static void serverTick() {
        // Decide whether to be watching this tick.
        boolean wantWatch = forcedMode != null
                ? forcedMode
                : (System.currentTimeMillis() - lastTouchMs) < 60_000L;

        // Transition: sleeping ↔ watching.
        if (wantWatch != watching) {
            // Leaving watch mode clears both accumulators and snapshots, so readers see empty
            // lists rather than stale data.
            watching = wantWatch;
            if (!watching) {
                active = false;
                clearAccumulators();
                typeSnapshot = List.of(); chunkSnapshot = List.of(); posSnapshot = List.of();
                return;
            }
        }
        if (!watching) return;

        // Only counted while watching, so the sampling phase carries over between watch sessions.
        tickParity++;
        // Sample every other tick; the sampled-tick count is tracked alongside.
        active = (tickParity % SAMPLE_EVERY == 0);
        if (active) sampledTicksInWindow++;
        ticksInWindow++;
        // The window is measured in server ticks, not sampled ticks; with SAMPLE_EVERY = 2, 100
        // ticks give about 50 samples.
        if (ticksInWindow >= WINDOW_TICKS) {
            publish();
        }
    }

    /** Roll the window: build immutable snapshots from the accumulators, then reset them. */
    private static synchronized void publish() {
        List<TypeSnap> tList = new ArrayList<>(types.size());
        types.forEach((k, v) -> tList.add(new TypeSnap(k, v.nanos, v.ticks)));

        List<ChunkSnap> cList = new ArrayList<>();
        List<PosSnap>   pList = new ArrayList<>();
        for (DimAcc dim : dims.values()) {
            // Count distinct tracked positions per chunk for the avg/block readout.
            Long2IntOpenHashMap blocksPerChunk = new Long2IntOpenHashMap();
            for (var ent : dim.positions.long2ObjectEntrySet()) {
                PosAcc p = ent.getValue();
                // A chunk with time recorded but every position dropped by the cap reports 0
                // blocks here.
                blocksPerChunk.addTo(net.minecraft.world.level.ChunkPos.asLong(p.x >> 4, p.z >> 4), 1);
                pList.add(new PosSnap(dim.name, p.x, p.y, p.z, p.type, p.nanos, p.ticks));
            }
            for (var ent : dim.chunks.long2ObjectEntrySet()) {
                long ck = ent.getLongKey();
                MutStats cs = ent.getValue();
                cList.add(new ChunkSnap(dim.name,
                        net.minecraft.world.level.ChunkPos.getX(ck),
                        net.minecraft.world.level.ChunkPos.getZ(ck),
                        cs.nanos, blocksPerChunk.get(ck)));
            }
        }

        // Clamped to at least 1 so readers dividing by the window length never divide by zero.
        snapshotSampledTicks = Math.max(1, sampledTicksInWindow);
        // Publish (volatile writes).
        typeSnapshot = tList;
        chunkSnapshot = cList;
        posSnapshot = pList;

        // Runs after publishing, so the snapshot lists are fully built before the accumulators
        // reset.
        clearAccumulators();
    }

    /** Reset the live accumulator maps only. */
    private static synchronized void clearAccumulators() {
        types.clear();
        for (DimAcc dim : dims.values()) {
            dim.chunks.clear();
            dim.positions.clear();
        }
        posEntries = 0;
        ticksInWindow = 0;
        sampledTicksInWindow = 0;
    }

    /** Keeps the profiler awake in dynamic mode. */
    public static void touch() {
        lastTouchMs = System.currentTimeMillis();
    }

    /** {@code true} while the server is actively collecting samples. */
    public static boolean isActive() { return watching; }

    public static long getWindowLengthTicks() { return snapshotSampledTicks; }

    /** Drop all collected state and stop sampling. */
    public static synchronized void clear() {
        clearAccumulators();
        // Unlike clearAccumulators, this also drops the per-level entries, releasing the Level
        // references.
        dims.clear();
        typeSnapshot = List.of(); chunkSnapshot = List.of(); posSnapshot = List.of();
        active = false;
        watching = false;
    }
}
