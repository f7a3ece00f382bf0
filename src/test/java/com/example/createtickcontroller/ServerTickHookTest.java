/*
 * Builds one server with an emergency config: a 20 ms threshold, a step of 3 re-evaluated every
 * tick, and a cap of 4. On that running server it checks how the ticker hook spreads block-entity
 * ticks under the divisor, that the profiler fills its snapshots only after touch(), and how a
 * hopper's backoff grows and is reset. Tick counts come from the ticks counter of
 * SmartBlockEntity, summed by simple class name over the level's block entities.
 */
package com.example.createtickcontroller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.createtickcontroller.profiler.TickProfiler;
import com.example.createtickcontroller.util.HopperBackoffAccess;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.neoforged.api.distmarker.Dist;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** The block-entity ticker hook and the hopper backoff on a running server. */
class ServerTickHookTest {
    @TempDir
    static Path dir;
    static MinecraftServer server;
    static ServerLevel level;

    @BeforeAll
    static void start() throws Exception {
        Files.writeString(dir.resolve("createtickcontroller-server.toml"), """
                [emergency]
                msptThreshold = 20.0
                recoveryMspt = 10.0
                increment = 3
                updateInterval = 1
                maxDivisor = 4
                """);
        Launcher.load(Dist.CLIENT, dir);
        server = Launcher.buildServer();
        level = server.overworld();
    }

    /**
     * Sums the counters of every SmartBlockEntity whose simple class name matches. Vanilla block
     * entities carry no counter and are skipped.
     */
    private static long ticksOf(String simpleName) {
        long n = 0;
        for (BlockEntity be : level.blockEntities()) {
            if (be instanceof SmartBlockEntity s && be.getClass().getSimpleName().equals(simpleName)) n += s.ticks;
        }
        return n;
    }

    @Test
    void createBlockEntitiesFollowTheDivisorExceptBlacklistedAndVanillaOnes() {
        long[] vanilla = new long[1];
        // The chest's ticker is a lambda that counts its calls, which shows whether vanilla
        // tickers still run every tick.
        level.addBlockEntity(new ChestBlockEntity(new BlockPos(20, 64, 20), Blocks.CHEST.defaultBlockState()), (l, p, s, be) -> vanilla[0]++);
        // The station is blacklisted and always ticks, so its load keeps MSPT up and the divisor at 4.
        System.setProperty(SmartBlockEntity.LOAD_PROPERTY, "12000");
        try {
            while (TickControllerManager.getEffectiveGlobalTickDivisor() < 4) server.tickServer();
            long press = ticksOf("MechanicalPressBlockEntity"), station = ticksOf("StationBlockEntity"), barrel = Launcher.barrelTicks(level);
            vanilla[0] = 0;
            for (int i = 0; i < 40; i++) server.tickServer();
            assertEquals(4, TickControllerManager.getEffectiveGlobalTickDivisor());
            // At divisor 4, each press ticks on 40 / 4 = 10 of the 40 ticks, and 2 * 10 expects
            // two presses.
            assertEquals(2 * 10, ticksOf("MechanicalPressBlockEntity") - press);
            // The blacklisted station and the vanilla chest both tick on all 40.
            assertEquals(40, ticksOf("StationBlockEntity") - station);
            assertEquals(40, vanilla[0]);
            assertEquals(10, Launcher.barrelTicks(level) - barrel, "Sophisticated Storage follows the divisor with its compat on");
        } finally {
            // The property is JVM-wide, so it is reset to zero even when an assertion fails.
            System.setProperty(SmartBlockEntity.LOAD_PROPERTY, "0");
        }
    }

    @Test
    void profilerRecordsOnlyWhileWatched() {
        // A full window plus ten ticks without touch() leaves the type snapshot empty. After
        // touch(), the same run fills the type, chunk and position snapshots, including the
        // station at 6, 64, 6 in chunk 0, 0.
        for (int i = 0; i < TickProfiler.WINDOW_TICKS + 10; i++) server.tickServer();
        assertTrue(TickProfiler.typeSnapshot.isEmpty());
        TickProfiler.touch();
        for (int i = 0; i < TickProfiler.WINDOW_TICKS + 10; i++) server.tickServer();
        List<String> types = new ArrayList<>();
        TickProfiler.typeSnapshot.forEach(t -> types.add(t.type()));
        assertTrue(types.containsAll(List.of("MechanicalPressBlockEntity", "BeltBlockEntity", "StationBlockEntity", "HopperBlockEntity")), types.toString());
        assertTrue(TickProfiler.chunkSnapshot.stream().anyMatch(c -> c.dim().equals("minecraft:overworld") && c.cx() == 0 && c.cz() == 0));
        assertTrue(TickProfiler.posSnapshot.stream().anyMatch(p -> p.x() == 6 && p.y() == 64 && p.z() == 6 && p.type().equals("StationBlockEntity")));
    }

    /** Lengths of the runs of ticks the hopper spends backed off. */
    private static List<Integer> waits(HopperBackoffAccess hopper, int ticks) {
        List<Integer> runs = new ArrayList<>();
        int run = 0;
        // A run closes at the first tick the hopper is not cooling down. A run still open when the
        // ticks end is not counted.
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            if (hopper.createTickController$isBackoffCooldown()) run++;
            else if (run > 0) { runs.add(run); run = 0; }
        }
        return runs;
    }

    @Test
    void hopperBacksOffAndWakes() {
        BlockPos pos = new BlockPos(30, 65, 30);
        ChestBlockEntity chest = level.addBlockEntity(new ChestBlockEntity(pos.above(), Blocks.CHEST.defaultBlockState()), null);
        HopperBlockEntity hopper = level.addBlockEntity(new HopperBlockEntity(pos, Blocks.HOPPER.defaultBlockState(), Direction.DOWN), HopperBlockEntity::pushItemsTick);
        HopperBackoffAccess access = (HopperBackoffAccess) hopper;
        // An empty hopper under an empty chest waits 2, 4, 8 and 16 ticks, doubling each time, and
        // is then held at 20. The six extra ticks cover the ticks between runs, so the fifth run
        // closes and is counted.
        assertEquals(List.of(2, 4, 8, 16, 20), waits(access, 2 + 4 + 8 + 16 + 20 + 6));

        chest.setItem(0, new ItemStack(Items.IRON_INGOT, 2));
        while (!access.createTickController$isBackoffCooldown()) server.tickServer();
        // Setting the chest block above while the hopper cools down wakes it at once, and the next
        // tick pulls one of the two ingots.
        level.setBlock(pos.above(), Blocks.CHEST.defaultBlockState());
        assertFalse(access.createTickController$isBackoffCooldown());
        server.tickServer();
        assertEquals(1, hopper.getItem(0).getCount());

        // A hopper under an empty hopper backs off to the cap; the item the upper one pushes in
        // wakes it, so its next wait starts over at 2.
        BlockPos lowerPos = new BlockPos(40, 64, 40);
        HopperBlockEntity upper = level.addBlockEntity(new HopperBlockEntity(lowerPos.above(), Blocks.HOPPER.defaultBlockState(), Direction.DOWN), HopperBlockEntity::pushItemsTick);
        HopperBlockEntity lower = level.addBlockEntity(new HopperBlockEntity(lowerPos, Blocks.HOPPER.defaultBlockState(), Direction.DOWN), HopperBlockEntity::pushItemsTick);
        HopperBackoffAccess lowerAccess = (HopperBackoffAccess) lower;
        waits(lowerAccess, 60);
        upper.setItem(0, new ItemStack(Items.IRON_INGOT, 1));
        // The loop is bounded at 40 ticks, so a hopper that never receives the item ends the loop
        // and the assertion after it fails.
        for (int i = 0; i < 40 && lower.getItem(0).isEmpty(); i++) server.tickServer();
        assertEquals(1, lower.getItem(0).getCount());
        assertEquals(2, waits(lowerAccess, 20).get(0));
    }
}
