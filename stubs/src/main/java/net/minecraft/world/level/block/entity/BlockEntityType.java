// Stand-in for Minecraft 1.21.1 (not the real game), written from the mod's calls.
package net.minecraft.world.level.block.entity;

public class BlockEntityType<T extends BlockEntity> {
    private final String id;

    public BlockEntityType(String id) { this.id = id; }

    @Override public String toString() { return id; }
}
