/*
 * When ragdollFastMobRender is on, this cancels renderReplay on the optional ragdoll mob part
 * renderer at its head and returns false; with the flag off it runs unchanged. The block entity is
 * matched as Object through @Coerce, and require = 0 lets loading go on when the target is
 * missing.
 */
package com.example.createtickcontroller.mixin.client;

import com.example.createtickcontroller.config.TickControllerClientConfig;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "dev.leo.sableplayerragdoll.mob.client.MobRagdollPartBlockEntityRenderer", remap = false)
public abstract class MobRagdollPartRendererFastPathMixin {

    @Inject(method = "renderReplay", at = @At("HEAD"), cancellable = true, require = 0)
    private void createTickController$skipReplay(@Coerce Object blockEntity, float partialTick, PoseStack poseStack,
                                                 MultiBufferSource bufferSource, int packedLight,
                                                 CallbackInfoReturnable<Boolean> cir) {
        if (TickControllerClientConfig.ragdollFastMobRender) {
            // Returning false here ends renderReplay before any of its own body runs.
            cir.setReturnValue(false);
        }
    }
}
