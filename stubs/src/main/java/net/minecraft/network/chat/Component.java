// Stand-in for Minecraft 1.21.1 (not the real game), written from the mod's calls.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent literal(String text) { return new MutableComponent(text); }
}
