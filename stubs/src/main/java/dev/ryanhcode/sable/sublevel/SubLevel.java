// Stand-in for Sable 1.2 (not the real mod), written from the mod's calls.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.UUID;
import net.minecraft.world.level.Level;

public class SubLevel {
    private final UUID id = UUID.randomUUID();
    private final Level level;
    private final LevelPlot plot;
    private final Pose3d pose = new Pose3d();
    private final String name;
    boolean removed;

    public SubLevel(Level level, LevelPlot plot, String name) {
        this.level = level;
        this.plot = plot;
        this.name = name;
    }

    public UUID getUniqueId() { return id; }
    public Level getLevel() { return level; }
    public LevelPlot getPlot() { return plot; }
    public Pose3d logicalPose() { return pose; }
    public String getName() { return name; }
    public boolean isRemoved() { return removed; }
    public void markRemoved() { removed = true; }
}
