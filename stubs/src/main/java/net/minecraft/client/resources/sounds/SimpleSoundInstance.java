// Stand-in for Minecraft 1.21.1 (not the real game), written from the mod's calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(ResourceLocation location, SoundSource source, float volume, double x, double y, double z, boolean relative) {
        super(location, source);
        this.volume = volume;
        this.x = x;
        this.y = y;
        this.z = z;
        this.relative = relative;
    }
}
