// Stand-in for SimulatedCoasters (not the real mod), written from the mod's calls.
package dev.silvergold.simulatedcoasters.track;

import com.simibubi.create.content.trains.track.BezierConnection;
import net.createmod.catnip.data.Couple;
import net.minecraft.world.phys.Vec3;

public final class CoasterPeerCurveHandleLengths {
    private CoasterPeerCurveHandleLengths() {}

    /** Both handles a third of the distance between the curve's ends. */
    public static Couple getCanonicalLengths(BezierConnection bc) {
        Vec3 a = bc.starts.getFirst(), b = bc.starts.getSecond();
        double third = Math.sqrt((a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y) + (a.z - b.z) * (a.z - b.z)) / 3;
        return Couple.create(third, third);
    }
}
