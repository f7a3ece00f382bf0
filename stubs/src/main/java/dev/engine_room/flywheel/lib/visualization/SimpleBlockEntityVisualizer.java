// Stand-in for Flywheel 1.0 (not the real renderer), written from the mod's calls.
package dev.engine_room.flywheel.lib.visualization;

import dev.engine_room.flywheel.api.visual.BlockEntityVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import java.util.function.Predicate;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class SimpleBlockEntityVisualizer<T extends BlockEntity> {
    final Factory<T> factory;
    final Predicate<T> skipVanillaRender;

    private SimpleBlockEntityVisualizer(Factory<T> factory, Predicate<T> skipVanillaRender) {
        this.factory = factory;
        this.skipVanillaRender = skipVanillaRender;
    }

    @FunctionalInterface
    public interface Factory<T extends BlockEntity> {
        BlockEntityVisual<? super T> create(VisualizationContext ctx, T blockEntity, float partialTick);
    }

    public static <T extends BlockEntity> Builder<T> builder(BlockEntityType<T> type) { return new Builder<>(type); }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntityType<T> type;
        private Factory<T> factory;
        private Predicate<T> skipVanillaRender = be -> true;

        private Builder(BlockEntityType<T> type) { this.type = type; }

        public Builder<T> factory(Factory<T> factory) { this.factory = factory; return this; }
        public Builder<T> skipVanillaRender(Predicate<T> skip) { this.skipVanillaRender = skip; return this; }

        /** Registers the visualizer for the type. */
        public SimpleBlockEntityVisualizer<T> apply() {
            // A null factory is not rejected here, so a missing factory only fails once a visual
            // is made; Flywheel's builder throws in apply instead.
            SimpleBlockEntityVisualizer<T> v = new SimpleBlockEntityVisualizer<>(factory, skipVanillaRender);
            VisualizationHelper.VISUALIZERS.put(type, v);
            return v;
        }
    }
}
