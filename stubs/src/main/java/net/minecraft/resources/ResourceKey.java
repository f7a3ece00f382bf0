// Stand-in for Minecraft 1.21.1 (not the real game), written from the mod's calls.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
    public static <T> ResourceKey<T> create(String id) { return new ResourceKey<>(ResourceLocation.parse(id)); }
    @Override public String toString() { return "ResourceKey[" + location + "]"; }
}
