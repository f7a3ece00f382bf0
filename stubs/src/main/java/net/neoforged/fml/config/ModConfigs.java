// Stand-in for NeoForge / FML 21.1 (not the real loader), written from the mod's calls.
package net.neoforged.fml.config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ModConfigs {
    private static final List<ModConfig> CONFIGS = new CopyOnWriteArrayList<>();

    private ModConfigs() {}

    public static void register(ModConfig config) { CONFIGS.add(config); }

    public static List<ModConfig> getModConfigs(String modId) {
        return CONFIGS.stream().filter(c -> c.getModId().equals(modId)).toList();
    }

    /** Forgets every registered config (a new game start). */
    public static void clear() { CONFIGS.clear(); }
}
