// Stand-in for Sable 1.2 (not the real mod), written from the mod's calls.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** A level's sub-levels, each on its own plot of a square plot region far from the world. */
public abstract class SubLevelContainer {
    private static final Map<Level, SubLevelContainer> CONTAINERS = new WeakHashMap<>();
    private final int originX = 2000, originZ = 2000, logPlotSize = 6, logSideLength = 4;
    protected final Level level;
    protected final List<SubLevel> subLevels = new ArrayList<>();
    private final List<SubLevel> removals = new ArrayList<>();

    protected SubLevelContainer(Level level) {
        this.level = level;
        CONTAINERS.put(level, this);
    }

    public static ServerSubLevelContainer getContainer(ServerLevel level) { return (ServerSubLevelContainer) CONTAINERS.get(level); }

    public static SubLevelContainer forLevel(Level level) { return CONTAINERS.get(level); }

    /** The next free plot of the region. */
    protected LevelPlot nextPlot() {
        int i = subLevels.size() + removals.size(), side = 1 << logSideLength, size = 1 << logPlotSize;
        return new LevelPlot((originX + i % side) * size, (originZ + i / side) * size, size);
    }

    public List<SubLevel> getAllSubLevels() { return subLevels; }

    public SubLevel getSubLevel(UUID id) {
        for (SubLevel s : subLevels) if (s.getUniqueId().equals(id)) return s;
        return null;
    }

    /** Flags the sub-level removed; it leaves the container at the next processSubLevelRemovals. */
    public void removeSubLevel(SubLevel sub, SubLevelRemovalReason reason) {
        if (sub.isRemoved()) return;
        sub.markRemoved();
        removals.add(sub);
    }

    public void processSubLevelRemovals() {
        subLevels.removeAll(removals);
        removals.forEach(this::onRemoved);
        removals.clear();
    }

    protected void onRemoved(SubLevel sub) {}
}
