// Stand-in for Minecraft 1.21.1 (not the real game), written from the mod's calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    enum Attenuation { NONE, LINEAR }

    ResourceLocation getLocation();
    SoundSource getSource();
    boolean isRelative();
    Attenuation getAttenuation();
    double getX();
    double getY();
    double getZ();
}
