// Stand-in for Sophisticated Storage (not the real mod), written from the mod's calls.
package net.p3pp3rf1y.sophisticatedstorage.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A storage barrel; it ticks every game tick. */
public class BarrelBlockEntity extends BlockEntity {
    public static final BlockEntityType<BarrelBlockEntity> TYPE = new BlockEntityType<>("sophisticatedstorage:barrel");

    /** How many times this barrel has ticked. */
    public long ticks;

    public BarrelBlockEntity(BlockPos pos, BlockState state) { super(TYPE, pos, state); }

    public static void tick(Level level, BlockPos pos, BlockState state, BarrelBlockEntity be) { be.ticks++; }
}
