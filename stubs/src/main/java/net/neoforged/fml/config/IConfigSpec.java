// Stand-in for NeoForge / FML 21.1 (not the real loader), written from the mod's calls.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

/** A config's shape: it can correct a file's contents and be bound to the loaded config. */
public interface IConfigSpec {
    /** Puts defaults in place of missing, wrong-typed or out-of-range values; returns how many it changed. */
    int correct(CommentedConfig config);

    void acceptConfig(ILoadedConfig config);

    interface ILoadedConfig {
        CommentedConfig config();

        void save();
    }
}
