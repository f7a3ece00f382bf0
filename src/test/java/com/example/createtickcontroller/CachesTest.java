/*
 * Loads the mod on the client side and checks that Bezier runtime keys built from equal curves
 * match and share a stored value. It then checks that turning the cache switch off in either
 * config clears the cache on reload. Finally, on a built server with a Sable sub-level, it checks
 * that coaster scan entries expire and are evicted with their sub-level.
 */
package com.example.createtickcontroller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.example.createtickcontroller.compat.BezierRuntimeCache;
import com.example.createtickcontroller.compat.CoasterScanCache;
import com.example.createtickcontroller.config.TickControllerConfig;
import com.simibubi.create.content.trains.track.BezierConnection;
import com.simibubi.create.content.trains.track.TrackMaterial;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.nio.file.Path;
import java.util.List;
import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.config.ModConfigs;
import net.neoforged.fml.event.config.ModConfigEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** The caches other mods' hooks call. */
class CachesTest {
    private static BezierConnection curve() {
        // Builds a fresh but identical curve on each call, so matching keys show equality by value
        // rather than by object identity.
        return new BezierConnection(Couple.create(new BlockPos(0, 64, 0), new BlockPos(20, 64, 10)),
                Couple.create(new Vec3(0.5, 64, 0.5), new Vec3(20.5, 64, 10.5)),
                Couple.create(new Vec3(1, 0, 0), new Vec3(-1, 0, 0)), TrackMaterial.ANDESITE);
    }

    @Test
    void cachesShareExpireAndClear(@TempDir Path dir) throws Exception {
        Launcher.LoadedMod mod = Launcher.load(Dist.CLIENT, dir);
        BezierRuntimeCache.Key key = BezierRuntimeCache.key(curve());
        assertEquals(key, BezierRuntimeCache.key(curve()));
        assertNotNull(key.canon(), "SimulatedCoasters' canonical lengths are part of the key");
        Object runtime = new Object();
        BezierRuntimeCache.put(key, runtime);
        assertSame(runtime, BezierRuntimeCache.get(BezierRuntimeCache.key(curve())));

        for (ModConfig config : ModConfigs.getModConfigs(mod.modId())) {
            // Stored again each round so the clear that follows has an entry to remove.
            BezierRuntimeCache.put(key, runtime);
            // The server config keeps the switch under compat, the other config under tracks.
            List<String> path = List.of(config.getType() == ModConfig.Type.SERVER ? "compat" : "tracks", "bezierRuntimeCache");
            config.getLoadedConfig().config().set(path, false);
            mod.modBus().post(new ModConfigEvent.Reloading(config));
            assertEquals(0, BezierRuntimeCache.size(), config.getType() + " switch clears the cache");
            // Switched back on and reloaded so the next round starts enabled.
            config.getLoadedConfig().config().set(path, true);
            mod.modBus().post(new ModConfigEvent.Reloading(config));
        }

        MinecraftServer server = Launcher.buildServer();
        ServerSubLevel ship = SubLevelContainer.getContainer(server.overworld()).createSubLevel("coaster", 0, 80, 0);
        // At 20 ticks a second, 2 ticks last 100 ms, so the 200 ms sleep below outlasts the entry
        // twice over.
        TickControllerConfig.coasterScanCacheTicks = 2;
        CoasterScanCache.put(ship.getPlot(), "track", "scan");
        assertEquals("scan", CoasterScanCache.get(ship.getPlot(), "track"));
        Thread.sleep(200);
        assertNull(CoasterScanCache.get(ship.getPlot(), "track"), "expired after 2 ticks");
        // A long lifetime means the null after eviction can only come from evictSubLevel, not from
        // expiry.
        TickControllerConfig.coasterScanCacheTicks = 1200;
        CoasterScanCache.put(ship.getPlot(), "track", "scan");
        CoasterScanCache.evictSubLevel(ship);
        assertNull(CoasterScanCache.get(ship.getPlot(), "track"));
    }
}
