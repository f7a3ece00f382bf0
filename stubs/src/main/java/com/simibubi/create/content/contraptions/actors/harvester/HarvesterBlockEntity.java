// Stand-in for Create 6 (not the real mod), written from the mod's calls.
package com.simibubi.create.content.contraptions.actors.harvester;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class HarvesterBlockEntity extends BlockEntity {
    private float animatedSpeed;

    public HarvesterBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    public float getAnimatedSpeed() { return animatedSpeed; }
    public void setAnimatedSpeed(float speed) { animatedSpeed = speed; }
}
