package com.example.createtickcontroller.client;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Camera distance for block-break particles and crack overlays. A block on a Sable sub-level is
 * measured from where it is seen, projected out of the sub-level as {@link BeRenderCull} does.
 */
public final class BreakEffectDistance {
    private BreakEffectDistance() {}

    /** Squared distance from the camera to the block centre. */
    public static double distSq(BlockPos pos) {
        Minecraft mc = Minecraft.getInstance();
        Vec3 cam = mc.gameRenderer.getMainCamera().getPosition();
        Level level = mc.level;
        // Without a client level, for example outside a world, the plain distance is used.
        if (level != null && SableClientCompat.present()
                && SableClientCompat.isInSubLevel(level, pos, level.getGameTime())) {
            double projected = SableClientCompat.projectedDistSq(level, pos, cam.x, cam.y, cam.z);
            // A failed projection falls back to the plain distance below.
            if (projected >= 0.0) return projected;
        }
        // The distance is measured to the block centre. Camera (0.5, 65.5, 3.5) to block (0, 64,
        // 0) gives 0 + 1 + 9 = 10.
        double dx = cam.x - (pos.getX() + 0.5);
        double dy = cam.y - (pos.getY() + 0.5);
        double dz = cam.z - (pos.getZ() + 0.5);
        return dx * dx + dy * dy + dz * dz;
    }
}
