// Stand-in for Create 6 (not the real mod), written from the mod's calls.
package com.simibubi.create.content.trains.track;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class BezierConnection {
    public Couple<BlockPos> bePositions;
    public Couple<Vec3> starts;
    public Couple<Vec3> axes;
    private final TrackMaterial material;

    public BezierConnection(Couple<BlockPos> positions, Couple<Vec3> starts, Couple<Vec3> axes, TrackMaterial material) {
        this.bePositions = positions;
        this.starts = starts;
        this.axes = axes;
        this.material = material;
    }

    public TrackMaterial getMaterial() { return material; }
}
