// Stand-in for Minecraft 1.21.1 (not the real game), written from the mod's calls.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import dev.engine_room.flywheel.lib.visualization.VisualizationHelper;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

/** Renders block entities through the renderer registered for their type. */
public class BlockEntityRenderDispatcher {
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();
    public Level level;
    public Camera camera;
    /** Added by Sable's mixin: the camera position while a sub-level renders (null otherwise). */
    private Vec3 sable$cameraPos;

    public <T extends BlockEntity> void register(BlockEntityType<T> type, BlockEntityRenderer<T> renderer) {
        renderers.put(type, renderer);
    }

    /** Set by the game each frame. */
    public void prepare(Level level, Camera camera) {
        this.level = level;
        this.camera = camera;
    }

    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> void render(E blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffer) {
        BlockEntityRenderer<E> renderer = (BlockEntityRenderer<E>) renderers.get(blockEntity.getType());
        if (renderer != null && !VisualizationHelper.skipVanillaRender(blockEntity)) {
            // Light is fixed at full brightness here; the game reads the light at the block from
            // the level.
            renderer.render(blockEntity, partialTick, poseStack, buffer, 0xF000F0, 0);
        }
    }
}
