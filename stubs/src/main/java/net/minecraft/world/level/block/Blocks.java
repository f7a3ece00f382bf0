// Stand-in for Minecraft 1.21.1 (not the real game), written from the mod's calls.
package net.minecraft.world.level.block;

public final class Blocks {
    private Blocks() {}

    public static final Block AIR = new Block("minecraft:air");
    public static final Block STONE = new Block("minecraft:stone");
    public static final Block CHEST = new Block("minecraft:chest");
    public static final Block HOPPER = new HopperBlock("minecraft:hopper");
}
