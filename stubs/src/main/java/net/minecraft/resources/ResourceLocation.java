// Stand-in for Minecraft 1.21.1 (not the real game), written from the mod's calls.
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    /**
     * No character check here; the game throws on an invalid namespace or path.
     */
    public static ResourceLocation parse(String id) {
        int i = id.indexOf(':');
        return i < 0 ? new ResourceLocation("minecraft", id) : new ResourceLocation(id.substring(0, i), id.substring(i + 1));
    }
    @Override public String toString() { return namespace + ":" + path; }
}
