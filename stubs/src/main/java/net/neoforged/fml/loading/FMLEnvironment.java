// Stand-in for NeoForge / FML 21.1 (not the real loader), written from the mod's calls.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

/**
 * Writable here and defaulting to the dedicated server; NeoForge's is final, taken from the
 * loader.
 */
public final class FMLEnvironment {
    private FMLEnvironment() {}

    /** The side this game runs as; set by the launcher before any mod is constructed. */
    public static Dist dist = Dist.DEDICATED_SERVER;
}
