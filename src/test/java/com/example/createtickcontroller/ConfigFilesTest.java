/*
 * Writes a server config before loading the mod, then checks the values the mod took from it and
 * the blacklist it saves. It also checks a client setter's fields and file, and quality preset
 * detection. read parses a file fresh from disk, so assertions see what was actually written.
 */
package com.example.createtickcontroller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlParser;
import com.example.createtickcontroller.client.QualityPresets;
import com.example.createtickcontroller.config.TickControllerClientConfig;
import com.example.createtickcontroller.config.TickControllerConfig;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.neoforged.api.distmarker.Dist;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** The config files as the loader reads them and the mod writes them. */
class ConfigFilesTest {
    @TempDir
    static Path dir;

    @BeforeAll
    static void start() throws Exception {
        // maxDivisor 999 is an invalid value here and increment is left out; the threshold and
        // blacklist are valid.
        Files.writeString(dir.resolve("createtickcontroller-server.toml"), """
                [emergency]
                msptThreshold = 80.0
                maxDivisor = 999
                [blacklist]
                types = ["MechanicalPressBlockEntity"]
                """);
        Launcher.load(Dist.CLIENT, dir);
    }

    private static CommentedConfig read(String file) throws Exception {
        try (Reader r = Files.newBufferedReader(dir.resolve(file))) {
            return new TomlParser().parse(r);
        }
    }

    @Test
    void serverFileIsLoadedAndItsBadValueFallsBack() throws Exception {
        assertEquals(80.0, TickControllerConfig.emergencyMsptThreshold);
        // The invalid 999 falls back to 100 and the missing increment to 2.
        assertEquals(100, TickControllerConfig.emergencyMaxDivisor);
        assertEquals(2, TickControllerConfig.emergencyIncrement);
        assertTrue(TickControllerManager.isBlacklisted("MechanicalPressBlockEntity"));
        assertFalse(TickControllerManager.isBlacklisted("StationBlockEntity"));
        // The file on disk is rewritten with the corrected 100, not left at 999.
        assertEquals(100, read("createtickcontroller-server.toml").<Integer>get("emergency.maxDivisor"));
    }

    @Test
    void savedBlacklistIsWrittenToTheServerFileAndTakesEffect() throws Exception {
        // Saving writes the list to the server file and updates the manager's blacklist at once.
        TickControllerConfig.saveBlacklistToConfig(List.of("BeltBlockEntity", "StationBlockEntity"));
        assertEquals(List.of("BeltBlockEntity", "StationBlockEntity"),
                read("createtickcontroller-server.toml").get("blacklist.types"));
        assertTrue(TickControllerManager.isBlacklisted("StationBlockEntity"));
        assertFalse(TickControllerManager.isBlacklisted("MechanicalPressBlockEntity"));
        // Back to the loaded list, which the other tests read.
        TickControllerConfig.saveBlacklistToConfig(List.of("MechanicalPressBlockEntity"));
    }

    @Test
    void clientSetterUpdatesFieldsAndFile() throws Exception {
        TickControllerClientConfig.setRenderDistance(40);
        assertEquals(40, TickControllerClientConfig.beRenderDistance);
        // The squared distance is kept alongside: 40 × 40 = 1600.
        assertEquals(1600.0, TickControllerClientConfig.beRenderDistanceSq);
        assertTrue(TickControllerClientConfig.beRenderCullingActive);
        assertEquals(40, read("createtickcontroller-client.toml").<Integer>get("clientTicks.beRenderDistance"));
    }

    @Test
    void presetsAreDetectedAfterApplyAndAChangeGivesCustom() {
        // CUSTOM is what detect returns when no preset matches, so it is skipped here.
        for (QualityPresets p : QualityPresets.values()) {
            if (p == QualityPresets.CUSTOM) continue;
            p.apply();
            assertEquals(p, QualityPresets.detect());
        }
        // A mid divisor of 3 after the last preset leaves the values matching no preset.
        TickControllerClientConfig.setMidDivisor(3);
        assertEquals(QualityPresets.CUSTOM, QualityPresets.detect());
    }
}
