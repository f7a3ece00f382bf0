// Stand-in for NeoForge / FML 21.1 (not the real loader), written from the mod's calls.
package net.neoforged.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Which mods are loaded: the launcher (or a test) declares them. */
public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = ConcurrentHashMap.newKeySet();

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }

    public void declare(String... modIds) { loaded.addAll(Set.of(modIds)); }
}
