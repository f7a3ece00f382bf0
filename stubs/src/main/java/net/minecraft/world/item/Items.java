// Stand-in for Minecraft 1.21.1 (not the real game), written from the mod's calls.
package net.minecraft.world.item;

public final class Items {
    private Items() {}

    public static final Item AIR = new Item("minecraft:air");
    public static final Item IRON_INGOT = new Item("minecraft:iron_ingot");
    public static final Item COBBLESTONE = new Item("minecraft:cobblestone");
}
