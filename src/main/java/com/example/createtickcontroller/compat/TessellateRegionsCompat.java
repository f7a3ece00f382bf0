package com.example.createtickcontroller.compat;

import java.util.List;
import net.neoforged.fml.ModList;

/**
 * What the report shows of Tessellate's multithreaded regions. Tessellate publishes its snapshot
 * into {@link #snapshot}; without the mod nothing does and the report says it is absent.
 */
public final class TessellateRegionsCompat {
    /** One region of a dimension: its worker thread (negative = main thread), cost and cells. */
    public record RegionSnap(int id, int worker, double ms, double beMs, int[] cells, int divisor) {}

    /** A dimension's regions; {@code cellBlocks} is the side of a cell in blocks. */
    public record DimSnap(String dim, List<RegionSnap> regions, int cellBlocks) {}

    /**
     * The tick and degradeReason come from Tessellate as published.
     */
    public record Snapshot(boolean parallel, int workers, long tick, String degradeReason, List<DimSnap> dims) {}

    /** Latest snapshot, replaced whole; null until the first one. */
    public static volatile Snapshot snapshot = null;

    private TessellateRegionsCompat() {}

    public static boolean available() {
        // This checks only that the mod is installed; snapshot can still be null.
        return ModList.get().isLoaded("tessellate");
    }
}
