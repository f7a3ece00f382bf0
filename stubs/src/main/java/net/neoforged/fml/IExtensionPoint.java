// Stand-in for NeoForge / FML 21.1 (not the real loader), written from the mod's calls.
package net.neoforged.fml;

public interface IExtensionPoint {
}
