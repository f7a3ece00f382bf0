/*
 * Cancels the dispatcher's render call at its start whenever BeRenderCull, given the block entity,
 * the dispatcher and the dispatcher's camera, says to cull, so a culled block entity reaches no
 * renderer and draws nothing.
 */
package com.example.createtickcontroller.mixin.client;

import com.example.createtickcontroller.client.BeRenderCull;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips rendering a block entity that {@link BeRenderCull} culls, by distance or behind the camera.
 */
@Mixin(BlockEntityRenderDispatcher.class)
public abstract class BlockEntityRenderDispatcherCullMixin {

    /**
     * The dispatcher's own camera, which prepare sets before render is called; the cull check
     * reads it from here.
     */
    @Shadow public Camera camera;

    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private <E extends BlockEntity> void createTickController$cull(E blockEntity, float partialTick, PoseStack poseStack,
                                                                  MultiBufferSource buffer, CallbackInfo ci) {
        // Returning without cancel lets the normal render go on unchanged.
        if (BeRenderCull.cullAtDispatcher(blockEntity, this, camera)) ci.cancel();
    }
}
