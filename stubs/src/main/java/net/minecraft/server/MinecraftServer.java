// Stand-in for Minecraft 1.21.1 (not the real game), written from the mod's calls.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Ticks its levels between the tick events and keeps the time of its last 100 ticks. */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final long[] tickTimesNanos = new long[100];
    private long aggregatedTickTimesNanos;
    private int tickCount;

    /**
     * The game has no such public method; it builds its levels itself at startup.
     */
    public ServerLevel createLevel(ResourceKey<Level> dimension) {
        ServerLevel level = new ServerLevel(this, dimension);
        levels.put(dimension, level);
        return level;
    }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public PlayerList getPlayerList() { return playerList; }
    public int getTickCount() { return tickCount; }

    /**
     * Ticks only the levels between the two events; the game's tick also handles connections,
     * players and autosaves.
     */
    public void tickServer() {
        long start = System.nanoTime();
        ++tickCount;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : levels.values()) level.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        long spent = System.nanoTime() - start;
        int slot = tickCount % tickTimesNanos.length;
        aggregatedTickTimesNanos += spent - tickTimesNanos[slot];
        tickTimesNanos[slot] = spent;
    }

    /** Mean time of the recent ticks (up to the last 100). */
    public long getAverageTickTimeNanos() {
        return aggregatedTickTimesNanos / Math.min(tickTimesNanos.length, Math.max(tickCount, 1));
    }
}
