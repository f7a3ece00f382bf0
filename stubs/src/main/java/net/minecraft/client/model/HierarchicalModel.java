// Stand-in for Minecraft 1.21.1 (not the real game), written from the mod's calls.
package net.minecraft.client.model;

import java.util.Optional;
import net.minecraft.client.model.geom.ModelPart;

public abstract class HierarchicalModel<E> {
    /** How many times the part tree has been searched. */
    public int searches;

    public abstract ModelPart root();

    public Optional<ModelPart> getAnyDescendantWithName(String name) {
        searches++;
        return root().getAllParts().filter(p -> p.hasChild(name)).findFirst().map(p -> p.getChild(name));
    }
}
