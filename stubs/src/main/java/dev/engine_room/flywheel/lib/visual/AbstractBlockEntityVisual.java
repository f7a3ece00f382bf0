// Stand-in for Flywheel 1.0 (not the real renderer), written from the mod's calls.
package dev.engine_room.flywheel.lib.visual;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.visual.BlockEntityVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.FlatLit;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractBlockEntityVisual<T extends BlockEntity> extends AbstractVisual implements BlockEntityVisual<T> {
    protected final T blockEntity;
    protected final BlockPos pos;
    protected final BlockPos visualPos;
    protected final BlockState blockState;

    public AbstractBlockEntityVisual(VisualizationContext ctx, T blockEntity, float partialTick) {
        super(ctx, blockEntity.getLevel(), partialTick);
        this.blockEntity = blockEntity;
        this.pos = blockEntity.getBlockPos();
        this.blockState = blockEntity.getBlockState();
        this.visualPos = pos.offset(-ctx.renderOrigin().getX(), -ctx.renderOrigin().getY(), -ctx.renderOrigin().getZ());
    }

    public BlockPos getVisualPosition() { return visualPos; }

    public abstract void collectCrumblingInstances(Consumer<Instance> consumer);

    /** Full-bright light for every instance given. */
    protected void relight(FlatLit... instances) {
        // This stub gives every instance full-bright light; Flywheel's relight instead uses the
        // packed light the level has at the block entity's position.
        for (FlatLit i : instances) i.light(0xF000F0);
    }
}
