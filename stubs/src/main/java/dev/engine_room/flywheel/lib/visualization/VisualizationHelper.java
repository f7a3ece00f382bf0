// Stand-in for Flywheel 1.0 (not the real renderer), written from the mod's calls.
package dev.engine_room.flywheel.lib.visualization;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.instance.InstanceType;
import dev.engine_room.flywheel.api.instance.Instancer;
import dev.engine_room.flywheel.api.instance.InstancerProvider;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.api.visual.BlockEntityVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.visual.SimpleDynamicVisual;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Holds the registered visualizers, makes visuals for the block entities of their types and runs their frames. */
public final class VisualizationHelper {
    static final Map<BlockEntityType<?>, SimpleBlockEntityVisualizer<?>> VISUALIZERS = new ConcurrentHashMap<>();
    private static final Map<BlockEntity, BlockEntityVisual<?>> VISUALS = new WeakHashMap<>();
    private static final VisualizationContext CONTEXT = new VisualizationContext() {
        @Override public InstancerProvider instancerProvider() {
            return new InstancerProvider() {
                @Override public <I extends Instance> Instancer<I> instancer(InstanceType<I> type, Model model) {
                    // Ignores the model; Flywheel draws it and reuses one instancer per type and
                    // model.
                    return type::create;
                }
            };
        }

        // Fixed at zero, unlike Flywheel, which moves the origin with the camera.
        @Override public Vec3i renderOrigin() { return new Vec3i(0, 0, 0); }
    };

    private VisualizationHelper() {}

    public static boolean hasVisualizer(BlockEntityType<?> type) { return VISUALIZERS.containsKey(type); }

    @SuppressWarnings("unchecked")
    public static <T extends BlockEntity> boolean skipVanillaRender(T be) {
        SimpleBlockEntityVisualizer<T> v = (SimpleBlockEntityVisualizer<T>) VISUALIZERS.get(be.getType());
        return v != null && v.skipVanillaRender.test(be);
    }

    /** The visual of a block entity, made on first use; null when its type has no visualizer. */
    @SuppressWarnings("unchecked")
    public static <T extends BlockEntity> BlockEntityVisual<?> visualFor(T be, float partialTick) {
        SimpleBlockEntityVisualizer<T> v = (SimpleBlockEntityVisualizer<T>) VISUALIZERS.get(be.getType());
        if (v == null) return null;
        return VISUALS.computeIfAbsent(be, b -> v.factory.create(CONTEXT, (T) b, partialTick));
    }

    /** One frame: every block entity with a visualizer gets its visual, and dynamic visuals begin the frame. */
    public static void beginFrame(Level level, float partialTick) {
        DynamicContext ctx = new DynamicContext(partialTick);
        for (BlockEntity be : level.blockEntities()) {
            if (visualFor(be, partialTick) instanceof SimpleDynamicVisual d) d.beginFrame(ctx);
        }
    }

    private record DynamicContext(float partialTick) implements dev.engine_room.flywheel.api.visual.DynamicVisual.Context {}
}
