package com.example.createtickcontroller;

import com.example.createtickcontroller.compat.SophisticatedStorageCompat;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Global tick divisor state and the per-block-entity throttle decision. The effective divisor is
 * the larger of the manual divisor and the emergency overlay set by {@link DynamicTickController}.
 */
public final class TickControllerManager {
    /** Manual global divisor; nothing here changes it, so it stays 1 (no throttling). */
    private static volatile int globalTickDivisor = 1;
    /**
     * Only read here; nothing in this class changes it from 1.
     */
    private static volatile int globalSyncDivisor = 1;
    private static volatile int emergencyOverlay = 1;
    /** Simple class names that are never throttled; replaced whole on config load. */
    private static volatile Set<String> blacklist = Set.of();

    private TickControllerManager() {}

    public static void setBlacklistFromConfig(List<? extends String> names) {
        // Set.copyOf rejects null entries and drops duplicates.
        blacklist = Set.copyOf(names);
    }

    public static boolean isBlacklisted(String simpleName) {
        return blacklist.contains(simpleName);
    }

    public static int getGlobalTickDivisor() { return globalTickDivisor; }

    public static int getGlobalSyncDivisor() { return globalSyncDivisor; }

    public static int getEmergencyOverlay() { return emergencyOverlay; }

    static void setEmergencyOverlay(int divisor) { emergencyOverlay = divisor; }

    public static int getEffectiveGlobalTickDivisor() {
        // For example, manual 1 and overlay 3 give 3.
        return Math.max(globalTickDivisor, emergencyOverlay);
    }

    /**
     * Whether a server block entity ticks on this game tick. Create block entities, and
     * Sophisticated Storage ones when that compat is on, tick every d-th tick; the phase comes from
     * the position so neighbours spread over the d ticks. Blacklisted types always tick.
     */
    public static boolean shouldTick(BlockEntity be, long gameTime) {
        int d = getEffectiveGlobalTickDivisor();
        // At divisor 1 every block entity ticks, without any class or position checks.
        if (d <= 1) return true;
        // Block entities that are neither Create's nor throttled Sophisticated Storage ones tick
        // on every game tick.
        if (!(be instanceof SmartBlockEntity) && !SophisticatedStorageCompat.isThrottled(be)) return true;
        if (isBlacklisted(be.getClass().getSimpleName())) return true;
        BlockPos p = be.getBlockPos();
        // Clearing the sign bit keeps the phase, and so the modulo, non-negative for negative
        // coordinates. For position (-1, 64, 0) the phase is -31 + 1088 + 0 = 1057. With d = 4,
        // that block entity ticks when gameTime % 4 == 3.
        long phase = (p.getX() * 31L + p.getY() * 17L + p.getZ()) & Long.MAX_VALUE;
        return (gameTime + phase) % d == 0;
    }
}
