// Stand-in for Sable 1.2 (not the real mod), written from the mod's calls.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class ServerSubLevel extends SubLevel {
    private final CompoundTag userData = new CompoundTag();

    public ServerSubLevel(Level level, LevelPlot plot, String name) { super(level, plot, name); }

    public CompoundTag getUserDataTag() { return userData; }
}
