// Stand-in for Sable Player Ragdoll (not the real mod), written from the mod's calls.
package dev.leo.sableplayerragdoll.mob.client;

import com.mojang.blaze3d.vertex.PoseStack;
import dev.leo.sableplayerragdoll.mob.block.entity.MobRagdollPartBlockEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;

/** Draws a mob limb: the replay of the mob's own renderer, else the plain part. */
public class MobRagdollPartBlockEntityRenderer implements BlockEntityRenderer<MobRagdollPartBlockEntity> {
    @Override
    public void render(MobRagdollPartBlockEntity be, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int light, int overlay) {
        if (!renderReplay(be, partialTick, poseStack, buffer, light)) buffer.draw("mob part " + be.getBlockPos());
    }

    private boolean renderReplay(MobRagdollPartBlockEntity be, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int light) {
        buffer.draw("mob replay " + be.sourceEntityId());
        return true;
    }
}
