// Stand-in for Create 6 (not the real mod), written from the mod's calls.
package com.simibubi.create.content.kinetics.belt;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Create's extends KineticBlockEntity.
 */
public class BeltBlockEntity extends SmartBlockEntity {
    public BeltBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }
}
