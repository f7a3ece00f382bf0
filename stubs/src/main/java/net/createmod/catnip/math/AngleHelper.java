// Stand-in for Catnip (Create's library; not the real one), written from the mod's calls.
package net.createmod.catnip.math;

import net.minecraft.core.Direction;

public final class AngleHelper {
    private AngleHelper() {}

    /** Yaw in degrees of a horizontal facing: south 0, west 90, north 180, east 270. */
    public static float horizontalAngle(Direction facing) {
        return switch (facing) {
            case WEST -> 90;
            case NORTH -> 180;
            case EAST -> 270;
            default -> 0;
        };
    }

    public static float rad(double angle) { return (float) Math.toRadians(angle); }
}
