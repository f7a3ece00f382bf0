// Stand-in for Minecraft 1.21.1 (not the real game), written from the mod's calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public final class ChunkPos {
    private ChunkPos() {}

    public static long asLong(int x, int z) { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }
    public static long asLong(BlockPos pos) { return asLong(pos.getX() >> 4, pos.getZ() >> 4); }
    public static int getX(long key) { return (int) (key & 0xFFFFFFFFL); }
    public static int getZ(long key) { return (int) (key >>> 32 & 0xFFFFFFFFL); }
}
