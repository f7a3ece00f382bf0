// Stand-in for Sable 1.2 (not the real mod), written from the mod's calls.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.holding.SubLevelHoldingChunkMap;
import net.minecraft.server.level.ServerLevel;

public class ServerSubLevelContainer extends SubLevelContainer {
    private final SubLevelHoldingChunkMap holdingChunkMap;

    public ServerSubLevelContainer(ServerLevel level) {
        super(level);
        holdingChunkMap = new SubLevelHoldingChunkMap(level);
        level.getWorldBorder().sable$setLevel(level);
    }

    public SubLevelHoldingChunkMap getHoldingChunkMap() { return holdingChunkMap; }

    /** A new sub-level on the next plot, posed at the given world position. */
    public ServerSubLevel createSubLevel(String name, double x, double y, double z) {
        ServerSubLevel sub = new ServerSubLevel(level, nextPlot(), name);
        sub.logicalPose().position().set(x, y, z);
        subLevels.add(sub);
        holdingChunkMap.hold(sub);
        return sub;
    }

    @Override protected void onRemoved(SubLevel sub) { holdingChunkMap.release(sub); }
}
