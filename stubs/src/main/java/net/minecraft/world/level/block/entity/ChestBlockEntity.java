// Stand-in for Minecraft 1.21.1 (not the real game), written from the mod's calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends BaseContainerBlockEntity {
    public static final BlockEntityType<ChestBlockEntity> TYPE = new BlockEntityType<>("minecraft:chest");

    public ChestBlockEntity(BlockPos pos, BlockState state) { super(TYPE, pos, state, 27); }
}
