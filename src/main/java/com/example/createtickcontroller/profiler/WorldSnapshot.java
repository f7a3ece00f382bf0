package com.example.createtickcontroller.profiler;

import com.example.createtickcontroller.compat.SableCompat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Players and Sable ships for the report, captured on the server thread and published as whole
 * lists so the report thread never reads live game state.
 */
public final class WorldSnapshot {
    public record PlayerInfo(String name, String dim, double x, double z) {}

    /**
     * Each field is swapped whole and never mutated, so a reader sees either an old list or a new
     * one. The three fields are set one after another, so a single read of all three may mix two
     * captures.
     */
    public static volatile List<PlayerInfo> players = List.of();
    public static volatile List<SableCompat.ShipInfo> ships = List.of();
    public static volatile List<UUID> heldShips = List.of();

    private WorldSnapshot() {}

    /**
     * Must run on the server thread. Each list is built locally and then published as an immutable
     * copy.
     */
    public static void capture(MinecraftServer server) {
        List<PlayerInfo> ps = new ArrayList<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            ps.add(new PlayerInfo(p.getGameProfile().getName(),
                    p.level().dimension().location().toString(), p.getX(), p.getZ()));
        }
        players = List.copyOf(ps);
        ships = List.copyOf(SableCompat.ships(server));
        heldShips = List.copyOf(SableCompat.heldShips(server));
    }
}
