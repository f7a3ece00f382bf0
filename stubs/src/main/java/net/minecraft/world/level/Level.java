// Stand-in for Minecraft 1.21.1 (not the real game), written from the mod's calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

/** Holds blocks and block entities and ticks the block entities, as the game's level does. */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create("minecraft:overworld");
    public static final ResourceKey<Level> NETHER = ResourceKey.create("minecraft:the_nether");

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private long gameTime;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<LevelChunk.BoundTickingBlockEntity<?>> tickers = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() { return isClientSide; }
    @Override public long getGameTime() { return gameTime; }
    public ResourceKey<Level> dimension() { return dimension; }
    /**
     * Fixed here for every dimension; the game reads it from the dimension type, 0 in the Nether.
     */
    public int getMinBuildHeight() { return -64; }

    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }

    /** Sets the block and tells the six neighbours, as a block update does. */
    public void setBlock(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            BlockState ns = getBlockState(n);
            ns.getBlock().neighborChanged(ns, this, n, state.getBlock(), pos, false);
        }
    }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    /** Places a block entity; with a ticker it is ticked every level tick. */
    public <T extends BlockEntity> T addBlockEntity(T be, BlockEntityTicker<T> ticker) {
        be.setLevel(this);
        blocks.put(be.getBlockPos(), be.getBlockState());
        blockEntities.put(be.getBlockPos(), be);
        if (ticker != null) tickers.add(new LevelChunk.BoundTickingBlockEntity<>(be, ticker));
        return be;
    }

    public Iterable<BlockEntity> blockEntities() { return blockEntities.values(); }

    /** The position above the highest blocking block of the column, or the floor when it is empty. */
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        int top = getMinBuildHeight();
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos p = e.getKey();
            // Counts every non-air block whatever the type; MOTION_BLOCKING skips blocks that
            // neither block motion nor hold fluid.
            if (p.getX() == pos.getX() && p.getZ() == pos.getZ() && !e.getValue().isAir()) top = Math.max(top, p.getY() + 1);
        }
        return new BlockPos(pos.getX(), top, pos.getZ());
    }

    /** One game tick of this level: time advances and every block entity ticker runs. */
    public void tick() {
        gameTime++;
        for (LevelChunk.BoundTickingBlockEntity<?> t : tickers) t.tick();
    }
}
