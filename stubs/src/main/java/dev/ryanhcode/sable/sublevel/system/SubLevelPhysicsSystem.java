// Stand-in for Sable 1.2 (not the real mod), written from the mod's calls.
package dev.ryanhcode.sable.sublevel.system;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.level.Level;

/** One physics system per level. */
public class SubLevelPhysicsSystem {
    private static final Map<Level, SubLevelPhysicsSystem> SYSTEMS = new WeakHashMap<>();

    public static SubLevelPhysicsSystem get(Level level) {
        return SYSTEMS.computeIfAbsent(level, l -> new SubLevelPhysicsSystem());
    }
}
