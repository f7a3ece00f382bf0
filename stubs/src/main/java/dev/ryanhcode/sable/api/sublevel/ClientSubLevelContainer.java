// Stand-in for Sable 1.2 (not the real mod), written from the mod's calls.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.client.multiplayer.ClientLevel;

/** The sub-levels the client knows of. */
public class ClientSubLevelContainer extends SubLevelContainer {
    public ClientSubLevelContainer(ClientLevel level) { super(level); }

    /** A sub-level on the next plot, posed at the given world position. */
    public SubLevel createSubLevel(String name, double x, double y, double z) {
        SubLevel sub = new SubLevel(level, nextPlot(), name);
        sub.logicalPose().position().set(x, y, z);
        subLevels.add(sub);
        return sub;
    }
}
