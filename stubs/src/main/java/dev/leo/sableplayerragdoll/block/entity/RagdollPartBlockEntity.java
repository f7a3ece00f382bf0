// Stand-in for Sable Player Ragdoll (not the real mod), written from the mod's calls.
package dev.leo.sableplayerragdoll.block.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A limb of a player ragdoll. */
public class RagdollPartBlockEntity extends BlockEntity {
    public static final BlockEntityType<RagdollPartBlockEntity> TYPE = new BlockEntityType<>("sable_player_ragdoll:ragdoll_part");
    public UUID playerId;

    public RagdollPartBlockEntity(BlockPos pos, BlockState state) { super(TYPE, pos, state); }
}
