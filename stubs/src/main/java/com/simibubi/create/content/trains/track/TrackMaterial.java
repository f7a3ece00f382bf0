// Stand-in for Create 6 (not the real mod), written from the mod's calls.
package com.simibubi.create.content.trains.track;

import net.minecraft.resources.ResourceLocation;

public class TrackMaterial {
    public static final TrackMaterial ANDESITE = new TrackMaterial(ResourceLocation.parse("create:andesite"));
    public final ResourceLocation id;

    public TrackMaterial(ResourceLocation id) { this.id = id; }
}
