package com.example.createtickcontroller;

import com.example.createtickcontroller.config.TickControllerConfig;
import net.minecraft.server.MinecraftServer;

/**
 * Emergency MSPT protection: measures MSPT and TPS every server tick and, every
 * {@code updateInterval} ticks, raises the emergency divisor while MSPT is above the threshold,
 * lowers it while MSPT is below the recovery level, and holds it in between.
 */
public final class DynamicTickController {
    private static volatile double lastMspt = 0.0;
    private static volatile double lastTps = 20.0;
    /**
     * Changed only through setDivisor, so the overlay in TickControllerManager always matches it.
     * It stays between 1 and emergencyMaxDivisor, except that an increment never pushes it past
     * the cap.
     */
    private static int emergencyDivisor = 1;
    /**
     * Plain fields: only the server tick and the stop event touch them.
     */
    private static int ticksSinceUpdate = 0;
    /** Pauses the emergency controller; nothing here sets it. */
    private static volatile boolean manualOverride = false;

    private DynamicTickController() {}

    public static void serverTick(MinecraftServer server) {
        // Average tick time in nanoseconds to milliseconds. For example, 62,500,000 ns is 62.5 ms,
        // which gives 16 TPS below.
        lastMspt = server.getAverageTickTimeNanos() / 1_000_000.0;
        // The game runs at most 20 TPS; a slower tick lowers it in proportion.
        lastTps = Math.min(20.0, 1000.0 / Math.max(lastMspt, 1e-6));

        // While disabled or paused, the divisor is forced back to 1 on every tick. The counter
        // restarts, so re-enabling waits a full interval before the first decision.
        if (!TickControllerConfig.emergencyEnabled || manualOverride) {
            setDivisor(1);
            ticksSinceUpdate = 0;
            return;
        }
        // The divisor moves at most once per interval. With an interval of 20, that is once a
        // second at 20 TPS.
        if (++ticksSinceUpdate < TickControllerConfig.emergencyUpdateInterval) return;
        ticksSinceUpdate = 0;

        // For example, with threshold 50, increment 1 and maximum 4, a sustained 60 ms steps the
        // divisor 1, 2, 3, 4 and then holds it at 4.
        if (lastMspt > TickControllerConfig.emergencyMsptThreshold) {
            setDivisor(Math.min(TickControllerConfig.emergencyMaxDivisor,
                    emergencyDivisor + TickControllerConfig.emergencyIncrement));
        } else if (lastMspt < TickControllerConfig.emergencyRecoveryMspt) {
            setDivisor(Math.max(1, emergencyDivisor - TickControllerConfig.emergencyDecrement));
        }
    }

    private static void setDivisor(int divisor) {
        // Only a change is logged, but the overlay is written on every call.
        if (divisor != emergencyDivisor) {
            CreateTickController.LOGGER.info("Emergency divisor {} -> {} (MSPT {})",
                    emergencyDivisor, divisor, String.format(java.util.Locale.ROOT, "%.1f", lastMspt));
        }
        emergencyDivisor = divisor;
        TickControllerManager.setEmergencyOverlay(divisor);
    }

    public static double getLastMspt() { return lastMspt; }

    public static double getLastTps() { return lastTps; }

    public static boolean isEmergencyActive() { return emergencyDivisor > 1; }

    public static boolean isManualOverride() { return manualOverride; }

    /** Back to no throttling, for a server stop. */
    static void reset() {
        setDivisor(1);
        ticksSinceUpdate = 0;
        lastMspt = 0.0;
        lastTps = 20.0;
    }
}
