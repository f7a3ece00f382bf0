/*
 * Writes a client config turning the harvester Flywheel visual off before loading the mod. It then
 * checks that no harvester visualizer was registered, and that the config screen extension builds
 * a ConfigurationScreen bound to the mod's container and the given parent screen.
 */
package com.example.createtickcontroller;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.simibubi.create.AllBlockEntityTypes;
import dev.engine_room.flywheel.lib.visualization.VisualizationHelper;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** Client setup registers the config screen, and no harvester visual when it is off. */
class ClientSetupTest {
    @Test
    void configScreenIsRegisteredAndTheVisualFollowsItsSwitch(@TempDir Path dir) throws Exception {
        // The file is written before load so setup reads the switch as false; its name must match
        // the client config the loader reads from dir.
        Files.writeString(dir.resolve("createtickcontroller-client.toml"), "[render]\nharvesterFlywheelVisual = false\n");
        Launcher.LoadedMod mod = Launcher.load(Dist.CLIENT, dir);
        assertFalse(VisualizationHelper.hasVisualizer(AllBlockEntityTypes.HARVESTER.get()));
        Screen parent = new Screen();
        ConfigurationScreen screen = assertInstanceOf(ConfigurationScreen.class,
                mod.container().getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(mod.container(), parent));
        assertSame(mod.container(), screen.getMod());
        assertSame(parent, screen.getParent());
    }
}
