// Stand-in for Flywheel 1.0 (not the real renderer), written from the mod's calls.
package dev.engine_room.flywheel.lib.instance;

import dev.engine_room.flywheel.api.instance.Instance;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import org.joml.Matrix4f;

/** An instance drawn with a full pose matrix. */
public class TransformedInstance implements Instance, FlatLit {
    public final Matrix4f pose = new Matrix4f();
    public int light;
    public int changes;
    public boolean deleted;

    public TransformedInstance setIdentityTransform() { pose.identity(); return this; }
    public TransformedInstance translate(float x, float y, float z) { pose.translate(x, y, z); return this; }
    public TransformedInstance translate(Vec3i v) { return translate(v.getX(), v.getY(), v.getZ()); }
    public TransformedInstance center() { return translate(0.5f, 0.5f, 0.5f); }
    public TransformedInstance uncenter() { return translate(-0.5f, -0.5f, -0.5f); }

    /** Rotates about the axis the direction points along. */
    public TransformedInstance rotate(float radians, Direction axis) {
        pose.rotate(radians, axis.getStepX(), axis.getStepY(), axis.getStepZ());
        return this;
    }

    @Override public TransformedInstance light(int packedLight) { light = packedLight; return this; }
    public void setChanged() { changes++; }
    /**
     * Only sets a flag; Flywheel removes the instance from its instancer.
     */
    @Override public void delete() { deleted = true; }
}
