// Stand-in for Sable 1.2 (not the real mod), written from the mod's calls.
package dev.ryanhcode.sable.sublevel.storage.holding;

import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerLevel;

/** The sub-levels a level keeps for saving; saveAll serializes every one of them. */
public class SubLevelHoldingChunkMap {
    private final ServerLevel level;
    private final List<SubLevel> held = new ArrayList<>();
    private final List<SubLevel> pending = new ArrayList<>();
    /** How many sub-levels the last save wrote. */
    public int saved;

    public SubLevelHoldingChunkMap(ServerLevel level) { this.level = level; }

    public void hold(SubLevel sub) { pending.add(sub); }
    public void release(SubLevel sub) { held.remove(sub); pending.remove(sub); }
    public List<SubLevel> getHeldSubLevels() { return held; }

    /** Moves newly held sub-levels in. */
    public void processChanges() {
        held.addAll(pending);
        pending.clear();
    }

    public void saveAll() {
        processChanges();
        int n = 0;
        for (SubLevel sub : held) {
            if (sub.isRemoved()) throw new IllegalStateException("Cannot serialize removed sub-level " + sub.getUniqueId() + " in " + level.dimension().location());
            n++;
        }
        saved = n;
    }
}
