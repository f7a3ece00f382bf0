// Stand-in for Minecraft 1.21.1 (not the real game), written from the mod's calls.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final Vector3f forwards = new Vector3f(0, 0, 1);

    /** Places the camera; yaw and pitch in degrees as the game uses them (yaw 0 looks to +Z). */
    public void setup(Vec3 position, float yRot, float xRot) {
        this.position = position;
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        forwards.set((float) (-Math.sin(yaw) * Math.cos(pitch)), (float) -Math.sin(pitch), (float) (Math.cos(yaw) * Math.cos(pitch)));
    }

    public Vec3 getPosition() { return position; }
    public Vector3f getLookVector() { return forwards; }
}
