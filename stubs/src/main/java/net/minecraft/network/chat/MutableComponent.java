// Stand-in for Minecraft 1.21.1 (not the real game), written from the mod's calls.
package net.minecraft.network.chat;

public class MutableComponent implements Component {
    private final String text;

    MutableComponent(String text) { this.text = text; }

    @Override public String getString() { return text; }
}
