// Stand-in for Sable 1.2 (not the real mod), written from the mod's calls.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/** Answers which sub-level a chunk belongs to and where its positions are in the world. */
public class ActiveSableCompanion {
    public SubLevel getContaining(Level level, int chunkX, int chunkZ) {
        SubLevelContainer c = SubLevelContainer.forLevel(level);
        if (c == null) return null;
        for (SubLevel s : c.getAllSubLevels()) if (s.getPlot().containsChunk(chunkX, chunkZ)) return s;
        return null;
    }

    /** A plot position moved to the world: plot centre goes to the pose position. */
    public Vector3d projectOutOfSubLevel(Level level, Vector3dc pos, Vector3d dest) {
        SubLevel s = getContaining(level, (int) Math.floor(pos.x()) >> 4, (int) Math.floor(pos.z()) >> 4);
        if (s == null) return dest.set(pos);
        BlockPos c = s.getPlot().getCenterBlock();
        return dest.set(pos).sub(c.getX(), c.getY(), c.getZ()).add(s.logicalPose().position());
    }

    public double distanceSquaredWithSubLevels(Level level, Vector3dc pos, double x, double y, double z) {
        return projectOutOfSubLevel(level, pos, new Vector3d()).distanceSquared(x, y, z);
    }
}
