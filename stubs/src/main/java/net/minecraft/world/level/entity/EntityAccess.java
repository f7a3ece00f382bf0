// Stand-in for Minecraft 1.21.1 (not the real game), written from the mod's calls.
package net.minecraft.world.level.entity;

import java.util.UUID;

public interface EntityAccess {
    UUID getUUID();
}
