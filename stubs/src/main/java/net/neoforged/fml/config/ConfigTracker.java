// Stand-in for NeoForge / FML 21.1 (not the real loader), written from the mod's calls.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.neoforged.fml.event.config.ModConfigEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Reads a config file (written with defaults when absent), corrects it, binds it and fires the event. */
public final class ConfigTracker {
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigTracker.class);

    static {
        // Files keep the order the spec defines, as NeoForge's do.
        com.electronwill.nightconfig.core.Config.setInsertionOrderPreserved(true);
    }

    private ConfigTracker() {}

    public static void loadConfig(ModConfig modConfig, Path dir) {
        Path file = dir.resolve(modConfig.getFileName());
        CommentedConfig config;
        try {
            Files.createDirectories(dir);
            if (Files.exists(file)) {
                try (Reader r = Files.newBufferedReader(file)) {
                    config = new TomlParser().parse(r);
                }
            } else {
                config = TomlFormat.newConfig();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        int fixed = modConfig.getSpec().correct(config);
        if (fixed > 0 && Files.exists(file)) LOGGER.warn("Corrected {} value(s) in {}", fixed, file);
        IConfigSpec.ILoadedConfig loaded = new IConfigSpec.ILoadedConfig() {
            @Override public CommentedConfig config() { return config; }

            private boolean reloading;

            // NeoForge's file watcher reloads a saved file and posts Reloading; the correction
            // written while loading (before the config is bound) and a save made by a Reloading
            // handler post none.
            @Override public void save() {
                new TomlWriter().write(config, file.toFile(), WritingMode.REPLACE);
                if (modConfig.loadedConfig != this || reloading) return;
                reloading = true;
                try {
                    modConfig.getContainer().getEventBus().post(new ModConfigEvent.Reloading(modConfig));
                } finally {
                    reloading = false;
                }
            }
        };
        // No backup is made before the corrected file is written; NeoForge copies the old file
        // aside first.
        if (fixed > 0) loaded.save();
        modConfig.loadedConfig = loaded;
        modConfig.getSpec().acceptConfig(loaded);
        modConfig.getContainer().getEventBus().post(new ModConfigEvent.Loading(modConfig));
    }
}
