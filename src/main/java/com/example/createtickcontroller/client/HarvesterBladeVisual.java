package com.example.createtickcontroller.client;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.contraptions.actors.harvester.HarvesterBlock;
import com.simibubi.create.content.contraptions.actors.harvester.HarvesterBlockEntity;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.model.Models;
import dev.engine_room.flywheel.lib.visual.AbstractBlockEntityVisual;
import dev.engine_room.flywheel.lib.visual.SimpleDynamicVisual;
import dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer;

import java.util.function.Consumer;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.math.AngleHelper;
import net.minecraft.core.Direction;

/**
 * Flywheel visual for the placed mechanical harvester's spinning blade: a single transformed
 * instance posed each frame, replacing the vanilla block entity renderer (see {@link #register()}).
 *
 * <p>Transform chain: center -&gt; horizontal rotate -&gt; uncenter -&gt; translate to the pivot
 * -&gt; WEST rotate by the blade angle -&gt; translate back.
 */
public class HarvesterBladeVisual extends AbstractBlockEntityVisual<HarvesterBlockEntity> implements SimpleDynamicVisual {

    /** Pivot of the blade rotation, in block units. */
    private static final float PIVOT_Y = 0.375f;
    /**
     * Together with PIVOT_Y this is the hinge point in block units: 6/16 up and 9/16 along Z,
     * before the facing rotation.
     */
    private static final float PIVOT_Z = 0.5625f;

    /**
     * Created in the field initializer, which runs after the super constructor, so
     * instancerProvider() is available here.
     */
    private final TransformedInstance blade = instancerProvider()
            .instancer(InstanceTypes.TRANSFORMED, Models.partial(AllPartialModels.HARVESTER_BLADE))
            .createInstance();

    // Horizontal facing angle, read once from the block state.
    private final float horizontalAngle;

    /** True while the blade is posed at angle 0 - avoids re-posing every frame while stopped. */
    private boolean posedStatic;

    public HarvesterBladeVisual(VisualizationContext context, HarvesterBlockEntity blockEntity, float partialTick) {
        super(context, blockEntity, partialTick);
        // FACING is fixed for this block entity's lifetime; a new block state gets a new visual.
        horizontalAngle = AngleHelper.horizontalAngle(blockState.getValue(HarvesterBlock.FACING));
        // The constructor poses once at rest so the first frame is correct even if the blade never
        // spins.
        pose(0f);
        posedStatic = true;
    }

    // === Register ===
    public static void register() {
        SimpleBlockEntityVisualizer.builder(AllBlockEntityTypes.HARVESTER.get())
                .factory(HarvesterBladeVisual::new)
                // The vanilla renderer is always skipped while this visual is active.
                .skipVanillaRender(be -> true)
                .apply();
    }

    // === Frame tick ===
    @Override
    public void beginFrame(DynamicVisual.Context ctx) {
        float speed = blockEntity.getAnimatedSpeed();
        // A still blade needs one pose, not one per frame.
        if (speed == 0) {
            if (!posedStatic) {
                pose(0f);
                posedStatic = true;
            }
            return;
        }

        // Angle from the render time in seconds times the animated speed.
        float time = AnimationTickHolder.getRenderTime(level) / 20f;
        // Example: render time 100 ticks is 5 s; at speed 90 that is 450, wrapped to 90 degrees;
        // negative speeds give negative angles.
        pose(time * speed % 360f);
        // Cleared so the next stop re-poses the blade at 0 instead of freezing at its last angle.
        posedStatic = false;
    }

    /** Poses the blade at the given rotation angle in degrees. */
    private void pose(float angleDegrees) {
        // Starting from identity each call means the pose does not accumulate across frames.
        blade.setIdentityTransform()
                .translate(getVisualPosition())
                .center()
                .rotate(AngleHelper.rad(horizontalAngle), Direction.UP)
                .uncenter()
                .translate(0, PIVOT_Y, PIVOT_Z)
                .rotate(AngleHelper.rad(angleDegrees), Direction.WEST)
                .translate(0, -PIVOT_Y, -PIVOT_Z)
                .setChanged();
    }

    // === Paint ===
    @Override
    public void updateLight(float partialTick) {
        relight(blade);
    }

    @Override
    public void collectCrumblingInstances(Consumer<Instance> consumer) {
        consumer.accept(blade);
    }

    @Override
    protected void _delete() {
        blade.delete();
    }
}
