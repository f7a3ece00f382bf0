// Stand-in for Flywheel 1.0 (not the real renderer), written from the mod's calls.
package dev.engine_room.flywheel.api.visual;

import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockEntityVisual<T extends BlockEntity> {
    void delete();
}
