// Stand-in for Minecraft 1.21.1 (not the real game), written from the mod's calls.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

/** Collects what the renderers draw. */
public class MultiBufferSource {
    private final List<String> drawn = new ArrayList<>();

    public void draw(String what) { drawn.add(what); }
    public List<String> getDrawn() { return drawn; }
}
