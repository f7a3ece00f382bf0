package com.example.createtickcontroller.client;

import com.example.createtickcontroller.config.TickControllerClientConfig;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Distance bands for client ticks of Create block entities: every tick up to
 * {@code fullRateDistance} from the camera, every {@code midDivisor}-th tick up to
 * {@code reducedRateDistance}, every {@code farDivisor}-th tick beyond. On a Sable sub-level the
 * distance is the projected one, and {@code sableFullRateDistance} keeps full rate.
 */
public final class ClientTickBands {
    private ClientTickBands() {}

    public static boolean shouldTick(BlockEntity be, Level level) {
        // Only Create block entities are banded, and only while the feature is on; everything else
        // ticks on every client tick.
        if (!(be instanceof SmartBlockEntity) || !TickControllerClientConfig.distanceTickReduction) return true;
        if (CullingExclusions.isExcluded(be.getClass())) return true;
        Vec3 cam = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        BlockPos pos = be.getBlockPos();
        long time = level.getGameTime();
        double distSq;
        if (SableClientCompat.present() && SableClientCompat.isInSubLevel(level, pos, time)) {
            // The plot position is far from what the player sees; without the projection the
            // distance is meaningless, so such block entities keep full rate.
            if (!TickControllerClientConfig.sableTickReduction) return true;
            distSq = SableClientCompat.projectedDistSq(level, pos, cam.x, cam.y, cam.z);
            // A negative value means the projection failed, and such block entities keep full
            // rate. Past the Sable full-rate radius, the projected distance goes through the
            // normal bands below.
            if (distSq < 0.0 || distSq <= TickControllerClientConfig.sableFullRateDistanceSq) return true;
        } else {
            double dx = cam.x - (pos.getX() + 0.5);
            double dy = cam.y - (pos.getY() + 0.5);
            double dz = cam.z - (pos.getZ() + 0.5);
            distSq = dx * dx + dy * dy + dz * dz;
        }
        // All comparisons use squared distances. A full-rate distance of 32 blocks is compared as
        // 1024.
        if (distSq <= TickControllerClientConfig.fullRateDistanceSq) return true;
        if (distSq <= TickControllerClientConfig.reducedRateDistanceSq) {
            return every(time, TickControllerClientConfig.midDivisor, TickControllerClientConfig.midDivisorMask);
        }
        return every(time, TickControllerClientConfig.farDivisor, TickControllerClientConfig.farDivisorMask);
    }

    /** Every divisor-th tick: a mask when the divisor is a power of two, else modulo. */
    private static boolean every(long time, int divisor, int mask) {
        // A non-negative mask replaces the modulo. Divisor 4 with mask 3 ticks at times 0, 4, 8
        // and so on. A negative mask falls back to time % divisor.
        return mask >= 0 ? (time & mask) == 0 : time % divisor == 0;
    }
}
