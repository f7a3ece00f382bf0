// Stand-in for Sable Player Ragdoll (not the real mod), written from the mod's calls.
package dev.leo.sableplayerragdoll.neoforge.client;

import com.mojang.blaze3d.vertex.PoseStack;
import dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Draws the items stored on a ragdoll limb. */
public final class CuriosRenderHelper {
    private CuriosRenderHelper() {}

    public static void renderFromStored(RagdollPartBlockEntity bodyPart, Map<String, List<ItemStack>> items, LivingEntity body,
                                        RenderLayerParent<?, ?> parent, PoseStack poseStack, MultiBufferSource buffer,
                                        int packedLight, float partialTick) {
        items.forEach((slot, stacks) -> stacks.forEach(s -> buffer.draw("CuriosRenderHelper " + slot + " " + s)));
    }
}
