// Stand-in for Sable Player Ragdoll (not the real mod), written from the mod's calls.
package dev.leo.sableplayerragdoll.neoforge.client;

import com.mojang.blaze3d.vertex.PoseStack;
import dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;

/** Draws a player limb with the player's skin. */
public class RagdollPartBlockEntityRenderer implements BlockEntityRenderer<RagdollPartBlockEntity> {
    /** How many times a skin has been resolved. */
    public int skinLookups;

    @Override
    public void render(RagdollPartBlockEntity be, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int light, int overlay) {
        buffer.draw("limb " + skin(be).texture());
    }

    private PlayerSkin skin(RagdollPartBlockEntity be) {
        skinLookups++;
        return new PlayerSkin(ResourceLocation.parse("skins:" + be.playerId));
    }
}
