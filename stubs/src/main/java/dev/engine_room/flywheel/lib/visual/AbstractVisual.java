// Stand-in for Flywheel 1.0 (not the real renderer), written from the mod's calls.
package dev.engine_room.flywheel.lib.visual;

import dev.engine_room.flywheel.api.instance.InstancerProvider;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import net.minecraft.world.level.Level;

public abstract class AbstractVisual {
    protected final VisualizationContext visualizationContext;
    protected final Level level;
    protected boolean deleted;

    protected AbstractVisual(VisualizationContext ctx, Level level, float partialTick) {
        this.visualizationContext = ctx;
        this.level = level;
    }

    protected InstancerProvider instancerProvider() { return visualizationContext.instancerProvider(); }

    public abstract void updateLight(float partialTick);

    protected abstract void _delete();

    public void delete() {
        if (!deleted) _delete();
        deleted = true;
    }
}
