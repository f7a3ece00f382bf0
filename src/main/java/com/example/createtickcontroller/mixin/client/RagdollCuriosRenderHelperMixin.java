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

/**
 * When lightweight ragdoll player limbs are enabled, skip rendering the stored
 * Curios items on ragdoll parts entirely.
 */
@Mixin(targets = "dev.leo.sableplayerragdoll.neoforge.client.CuriosRenderHelper", remap = false)
public abstract class RagdollCuriosRenderHelperMixin {

    /**
     * require = 0 lets the mixin apply silently when the target method is missing, so the game
     * still loads without this hook.
     */
    @Inject(method = "renderFromStored", at = @At("HEAD"), cancellable = true, require = 0)
    private static void createTickController$skipStored(
            @Coerce Object bodyPart,
            Map<?, ?> curioItems,
            LivingEntity entity,
            RenderLayerParent<?, ?> parent,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            float partialTick,
            CallbackInfo ci) {
        // The flag is read on every call, so toggling the config takes effect on the next render
        // without a reload.
        if (TickControllerClientConfig.ragdollLightPlayerLimbs) {
            ci.cancel();
        }
    }
}
