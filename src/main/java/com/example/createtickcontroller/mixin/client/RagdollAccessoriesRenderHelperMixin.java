/*
 * When ragdollLightPlayerLimbs is on, this cancels the ragdoll mod's static renderFromStored
 * helper at its head; with the flag off the helper runs normally. The body part parameter is
 * matched as Object through @Coerce. require = 0 lets loading go on when the helper class is
 * missing.
 */
package com.example.createtickcontroller.mixin.client;

import com.example.createtickcontroller.config.TickControllerClientConfig;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "dev.leo.sableplayerragdoll.neoforge.client.AccessoriesRenderHelper", remap = false)
public abstract class RagdollAccessoriesRenderHelperMixin {

    @Inject(method = "renderFromStored", at = @At("HEAD"), cancellable = true, require = 0)
    private static void createTickController$skipStored(@Coerce Object bodyPart, Map<?, ?> accessoriesItems,
                                                        LivingEntity body, RenderLayerParent<?, ?> renderLayerParent,
                                                        PoseStack poseStack, MultiBufferSource bufferSource,
                                                        int packedLight, float partialTick, CallbackInfo ci) {
        if (TickControllerClientConfig.ragdollLightPlayerLimbs) {
            // Cancelling this void method at its head skips its entire body for this call.
            ci.cancel();
        }
    }
}
