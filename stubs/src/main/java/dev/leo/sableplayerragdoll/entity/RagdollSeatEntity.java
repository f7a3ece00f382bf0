// Stand-in for Sable Player Ragdoll (not the real mod), written from the mod's calls.
package dev.leo.sableplayerragdoll.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** What a ragdolled player rides. */
public class RagdollSeatEntity extends Entity {
    public RagdollSeatEntity(Level level) { super(EntityType.SEAT, level); }
}
