// Stand-in for Minecraft 1.21.1 (not the real game), written from the mod's calls.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    /** Draws the crack overlay of a block being broken. */
    public void renderBreakingTexture(BlockState state, BlockPos pos, PoseStack poseStack, MultiBufferSource buffer) {
        // Only records a label with the position; the game draws the block model with the crack
        // texture.
        buffer.draw("breaking " + pos);
    }
}
