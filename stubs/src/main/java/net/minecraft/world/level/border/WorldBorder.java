// Stand-in for Minecraft 1.21.1 (not the real game), written from the mod's calls.
package net.minecraft.world.level.border;

import net.minecraft.world.level.Level;

public class WorldBorder {
    /** Added by Sable's mixin: the level whose sub-levels the border must also cover (null = vanilla). */
    private Level sable$level;
    /** Sable's mixin: ties the border to the level once it has sub-levels. */
    public void sable$setLevel(Level level) { sable$level = level; }
    public Level sable$getLevel() { return sable$level; }

    private double centerX, centerZ, size = 5.9999968E7;

    public void setCenter(double x, double z) { centerX = x; centerZ = z; }
    public void setSize(double size) { this.size = size; }
    /**
     * Unclamped here; the game clamps edges to its maximum border size.
     */
    public double getMinX() { return centerX - size / 2; }
    public double getMaxX() { return centerX + size / 2; }
    public double getMinZ() { return centerZ - size / 2; }
    public double getMaxZ() { return centerZ + size / 2; }
}
