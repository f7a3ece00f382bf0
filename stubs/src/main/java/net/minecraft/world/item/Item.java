// Stand-in for Minecraft 1.21.1 (not the real game), written from the mod's calls.
package net.minecraft.world.item;

public class Item {
    private final String id;

    public Item(String id) { this.id = id; }

    /** NeoForge's IItemExtension: whether the item replaces its dropped entity with its own. */
    public boolean hasCustomEntity(ItemStack stack) { return false; }

    @Override public String toString() { return id; }
}
