// Stand-in for Minecraft 1.21.1 (not the real game), written from the mod's calls.
package net.minecraft.client.model.geom;

import java.util.Map;
import java.util.stream.Stream;

public class ModelPart {
    private final Map<String, ModelPart> children;

    public ModelPart(Map<String, ModelPart> children) { this.children = children; }

    public boolean hasChild(String name) { return children.containsKey(name); }
    public ModelPart getChild(String name) { return children.get(name); }

    /** This part and all its descendants. */
    public Stream<ModelPart> getAllParts() {
        return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::getAllParts));
    }
}
