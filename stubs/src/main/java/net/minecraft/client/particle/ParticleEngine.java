// Stand-in for Minecraft 1.21.1 (not the real game), written from the mod's calls.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ParticleEngine {
    private final List<Particle> particles = new ArrayList<>();

    public void add(Particle particle) { particles.add(particle); }

    /** The burst of a broken block: a 4 x 4 x 4 grid of particles over the block. */
    public void destroy(BlockPos pos, BlockState state) {
        if (state.isAir()) return;
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 4; j++)
                for (int k = 0; k < 4; k++)
                    add(new Particle(Minecraft.getInstance().level, pos.getX() + (i + 0.5) / 4,
                            pos.getY() + (j + 0.5) / 4, pos.getZ() + (k + 0.5) / 4));
    }

    public List<Particle> getParticles() { return particles; }
}
