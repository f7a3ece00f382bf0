// Stand-in for Sable 1.2 (not the real mod), written from the mod's calls.
package dev.ryanhcode.sable.companion.math;

import org.joml.Vector3d;

/** Where a sub-level's plot centre sits in the world. */
public class Pose3d {
    private final Vector3d position = new Vector3d();

    public Vector3d position() { return position; }
}
