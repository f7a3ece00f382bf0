// Stand-in for Sable Player Ragdoll (not the real mod), written from the mod's calls.
package dev.leo.sableplayerragdoll.mob.block.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A limb of a mob ragdoll; it knows the mob it came from. */
public class MobRagdollPartBlockEntity extends BlockEntity {
    public static final BlockEntityType<MobRagdollPartBlockEntity> TYPE = new BlockEntityType<>("sable_player_ragdoll:mob_ragdoll_part");
    private final UUID sourceEntityId;

    public MobRagdollPartBlockEntity(BlockPos pos, BlockState state, UUID sourceEntityId) {
        super(TYPE, pos, state);
        this.sourceEntityId = sourceEntityId;
    }

    public UUID sourceEntityId() { return sourceEntityId; }
}
