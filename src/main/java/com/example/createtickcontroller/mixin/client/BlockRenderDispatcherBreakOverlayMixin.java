package com.example.createtickcontroller.mixin.client;

import com.example.createtickcontroller.client.BreakEffectDistance;
import com.example.createtickcontroller.config.TickControllerClientConfig;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Culls the block-breaking overlay by distance. Uncapped it matches vanilla.
 */
@Mixin(BlockRenderDispatcher.class)
public abstract class BlockRenderDispatcherBreakOverlayMixin {

    /**
     * With require = 0, a missing target leaves the overlay unculled and does not fail loading.
     */
    @Inject(method = "renderBreakingTexture", at = @At("HEAD"), cancellable = true, require = 0)
    private void createTickController$cullOverlay(CallbackInfo ci,
                                                  @Local(argsOnly = true) BlockPos pos) {
        // @Local picks the BlockPos argument without spelling out the full parameter list.
        if (TickControllerClientConfig.breakOverlayDistance >= 32) return; // distance >= 32 means no cap
        // Compares squared distances against a precomputed squared limit, which avoids a square
        // root per overlay.
        if (BreakEffectDistance.distSq(pos) > TickControllerClientConfig.breakOverlayDistanceSq) {
            ci.cancel();
        }
    }
}
