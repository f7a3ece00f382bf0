// Stand-in for Sable 1.2 (not the real mod), written from the mod's calls.
package dev.ryanhcode.sable.sublevel.plot;

import net.minecraft.core.BlockPos;

/** A square of chunks far from the world that holds one sub-level's blocks. */
public class LevelPlot {
    private final int minChunkX, minChunkZ, sizeChunks;

    public LevelPlot(int minChunkX, int minChunkZ, int sizeChunks) {
        this.minChunkX = minChunkX;
        this.minChunkZ = minChunkZ;
        this.sizeChunks = sizeChunks;
    }

    public boolean containsChunk(int chunkX, int chunkZ) {
        return chunkX >= minChunkX && chunkX < minChunkX + sizeChunks && chunkZ >= minChunkZ && chunkZ < minChunkZ + sizeChunks;
    }

    public BlockPos getCenterBlock() {
        return new BlockPos((minChunkX + sizeChunks / 2) * 16, 64, (minChunkZ + sizeChunks / 2) * 16);
    }
}
