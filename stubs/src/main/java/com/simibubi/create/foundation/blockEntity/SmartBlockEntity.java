// Stand-in for Create 6 (not the real mod), written from the mod's calls.
package com.simibubi.create.foundation.blockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** Base of Create's block entities. Each tick spends the microseconds given by {@link #LOAD_PROPERTY}. */
public class SmartBlockEntity extends BlockEntity {
    /** System property: microseconds of work per tick of each Create block entity (default 0). */
    public static final String LOAD_PROPERTY = "standin.createTickMicros";
    /** How many times this block entity has ticked. */
    public long ticks;

    public SmartBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    public static void tick(Level level, BlockPos pos, BlockState state, SmartBlockEntity be) { be.tick(); }

    /**
     * Create's tick runs its behaviours. This one only counts and busy-waits.
     */
    public void tick() {
        ticks++;
        long end = System.nanoTime() + Long.getLong(LOAD_PROPERTY, 0L) * 1000L;
        while (System.nanoTime() < end) Thread.onSpinWait();
    }

    public AABB getRenderBoundingBox() {
        BlockPos p = getBlockPos();
        return new AABB(p.getX() - 1, p.getY() - 1, p.getZ() - 1, p.getX() + 2, p.getY() + 2, p.getZ() + 2);
    }
}
