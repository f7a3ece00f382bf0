/*
 * Drives a built server tick by tick while a system property sets how long each Create
 * block-entity tick spins, and reads the emergency overlay after every tick. A config with a 20 ms
 * threshold, a step of 2 checked every second tick and a cap of 5 is written before loading, so
 * the loaded config carries those values. Load is then raised, dropped, and raised again with the
 * emergency turned off.
 */
package com.example.createtickcontroller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.createtickcontroller.config.TickControllerConfig;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.server.MinecraftServer;
import net.neoforged.api.distmarker.Dist;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** The emergency divisor follows the server's MSPT. */
class EmergencyControllerTest {
    @Test
    void divisorClimbsToTheCapUnderLoadAndFallsBackWithout(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("createtickcontroller-server.toml"), """
                [emergency]
                msptThreshold = 20.0
                recoveryMspt = 10.0
                increment = 2
                decrement = 1
                updateInterval = 2
                maxDivisor = 5
                """);
        Launcher.load(Dist.CLIENT, dir);
        MinecraftServer server = Launcher.buildServer();

        // 25000 microseconds is 25 ms per Create block-entity tick, which keeps MSPT above the 20
        // ms threshold.
        System.setProperty(SmartBlockEntity.LOAD_PROPERTY, "25000");
        int[] seen = new int[12];
        for (int i = 0; i < seen.length; i++) {
            server.tickServer();
            seen[i] = TickControllerManager.getEmergencyOverlay();
        }
        // Checked every second tick: 1, 3 after the 2nd tick, 5 after the 4th, then held at the cap.
        assertEquals(1, seen[0]);
        assertEquals(3, seen[1]);
        assertEquals(5, seen[3]);
        assertEquals(5, seen[11]);
        assertTrue(DynamicTickController.isEmergencyActive());
        // The overlay is carried into the effective global divisor, which also reads 5.
        assertEquals(5, TickControllerManager.getEffectiveGlobalTickDivisor());

        System.setProperty(SmartBlockEntity.LOAD_PROPERTY, "0");
        int previous = 5;
        // With a decrement of 1, each tick may lower the overlay by at most one. The 400-tick
        // bound only keeps the loop finite; if the overlay never reaches 1, the assertion after
        // the loop fails.
        for (int i = 0; i < 400 && previous > 1; i++) {
            server.tickServer();
            int now = TickControllerManager.getEmergencyOverlay();
            assertTrue(now == previous || now == previous - 1, "falls one step at a time");
            previous = now;
        }
        assertEquals(1, previous);

        // With the emergency off, six ticks over the threshold must leave the overlay at 1.
        TickControllerConfig.emergencyEnabled = false;
        System.setProperty(SmartBlockEntity.LOAD_PROPERTY, "25000");
        for (int i = 0; i < 6; i++) server.tickServer();
        System.setProperty(SmartBlockEntity.LOAD_PROPERTY, "0");
        assertEquals(1, TickControllerManager.getEmergencyOverlay());
    }
}
