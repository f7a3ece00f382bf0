// Stand-in for NeoForge 21.1 (not the real loader), written from the mod's calls.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;

/** NeoForge's generic config screen: here only which mod it edits and the screen it returns to. */
public class ConfigurationScreen extends Screen {
    private final ModContainer mod;
    private final Screen parent;

    /**
     * Unlike NeoForge's screen, this one builds no config entries.
     */
    public ConfigurationScreen(ModContainer mod, Screen parent) {
        this.mod = mod;
        this.parent = parent;
    }

    public ModContainer getMod() { return mod; }
    public Screen getParent() { return parent; }
}
