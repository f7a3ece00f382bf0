package com.example.createtickcontroller.mixin.client;

import net.minecraft.client.resources.sounds.AbstractSoundInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads a sound's raw volume field, before any attenuation the getter applies.
 */
@Mixin(AbstractSoundInstance.class)
public interface AbstractSoundInstanceAccessor {
    /**
     * Mixin generates the body. The prefix keeps the name from clashing with other members added
     * to the target class.
     */
    @Accessor("volume")
    float createTickController$rawVolume();
}
