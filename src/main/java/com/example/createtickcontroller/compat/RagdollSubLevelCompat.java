package com.example.createtickcontroller.compat;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Reflective helpers for Sable sub-levels. A sub-level counts as a ragdoll
 * when the block at its plot's center position belongs to a class from the
 * sable_player_ragdoll package.
 */
public final class RagdollSubLevelCompat {

    private static final String RAGDOLL_PACKAGE = "dev.leo.sableplayerragdoll.";

    // SubLevel / LevelPlot are resolved reflectively so this class never
    // links against Sable.
    private static MethodHandle getPlot;
    private static MethodHandle getCenterBlock;
    private static MethodHandle getLevel;
    /**
     * Once set, every helper returns null or false for the rest of the run; no retry.
     */
    private static boolean failed = false;

    private RagdollSubLevelCompat() {
    }

    /**
     * The plot-center block position for this sub-level, or null if
     * unresolvable.
     */
    public static BlockPos plotCenterBlock(Object subLevel) {
        if (subLevel == null || failed) return null;
        try {
            resolveHandles();
            Object plot = getPlot.invoke(subLevel);
            // A sub-level without a plot gives null rather than failing.
            return plot == null ? null : (BlockPos) getCenterBlock.invoke(plot);
        } catch (Throwable t) {
            failed = true;
            return null;
        }
    }

    /**
     * The level a sub-level lives on, or null if unresolvable.
     */
    public static Level level(Object subLevel) {
        if (subLevel == null || failed) return null;
        try {
            resolveHandles();
            return (Level) getLevel.invoke(subLevel);
        } catch (Throwable t) {
            failed = true;
            return null;
        }
    }

    /**
     * Not synchronized: two threads may both resolve, but each writes complete handles and getPlot
     * goes last.
     */
    private static void resolveHandles() throws Exception {
        if (getPlot != null) return;
        Class<?> subLevelClass = Class.forName("dev.ryanhcode.sable.sublevel.SubLevel");
        Class<?> plotClass = Class.forName("dev.ryanhcode.sable.sublevel.plot.LevelPlot");
        MethodHandles.Lookup lookup = MethodHandles.publicLookup();
        MethodHandle plot = lookup.findVirtual(subLevelClass, "getPlot", MethodType.methodType(plotClass));
        MethodHandle center = lookup.findVirtual(plotClass, "getCenterBlock", MethodType.methodType(BlockPos.class));
        MethodHandle level = lookup.findVirtual(subLevelClass, "getLevel", MethodType.methodType(Level.class));
        // assign getPlot LAST: it is the "already resolved" guard for the
        // other two handles
        getCenterBlock = center;
        getLevel = level;
        // Written last so a thread seeing getPlot non-null also finds the other two handles
        // already set.
        getPlot = plot;
    }

    /**
     * Whether this sub-level is one of sable_player_ragdoll's ragdolls.
     */
    public static boolean isRagdollSubLevel(Object subLevel) {
        if (subLevel == null || failed) return false;
        try {
            resolveHandles();
            Object plot = getPlot.invoke(subLevel);
            if (plot == null) return false;
            BlockPos center = (BlockPos) getCenterBlock.invoke(plot);
            Level level = (Level) getLevel.invoke(subLevel);
            // A missing plot center or level means the sub-level cannot be classified, so it is
            // treated as not a ragdoll.
            if (center == null || level == null) return false;
            // the block at the plot center identifies the mod that created the sub-level
            return level.getBlockState(center).getBlock().getClass().getName()
                    .startsWith(RAGDOLL_PACKAGE);
        } catch (Throwable t) {
            // Any failure, including the block lookup itself, turns off detection for the rest of
            // the run, so the sweeper then finds no ragdolls.
            failed = true;
            return false;
        }
    }
}
