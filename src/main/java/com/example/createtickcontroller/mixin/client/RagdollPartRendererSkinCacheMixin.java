package com.example.createtickcontroller.mixin.client;

import com.example.createtickcontroller.client.RagdollSkinCache;
import com.example.createtickcontroller.config.TickControllerClientConfig;

import net.minecraft.client.resources.PlayerSkin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Skin-resolution cache for ragdoll part renderers, keyed by block entity.
 *
 * <p>Returns a cached skin when one is present and stores whatever the original method resolved.
 * Everything is gated behind the {@code ragdollSkinCache} config flag.</p>
 */
@Mixin(targets = "dev.leo.sableplayerragdoll.neoforge.client.RagdollPartBlockEntityRenderer", remap = false)
public abstract class RagdollPartRendererSkinCacheMixin {

    /**
     * On a cache hit the original method is cancelled, so the RETURN injector below does not run
     * for that call and the cached value is not rewritten.
     */
    @Inject(method = "skin", at = @At("HEAD"), cancellable = true, require = 0)
    private void createTickController$cachedSkin(@Coerce Object blockEntity,
                                                 CallbackInfoReturnable<PlayerSkin> cir) {
        // With the flag off neither injector touches the cache, so entries stored earlier stay in
        // it untouched.
        if (!TickControllerClientConfig.ragdollSkinCache) return;
        PlayerSkin cached = RagdollSkinCache.get(blockEntity);
        if (cached != null) cir.setReturnValue(cached);
    }

    /**
     * Runs only when the original method completes, storing whatever it returned, including null,
     * under the same block entity key.
     */
    @Inject(method = "skin", at = @At("RETURN"), require = 0)
    private void createTickController$storeSkin(@Coerce Object blockEntity,
                                                CallbackInfoReturnable<PlayerSkin> cir) {
        if (TickControllerClientConfig.ragdollSkinCache) {
            RagdollSkinCache.put(blockEntity, cir.getReturnValue());
        }
    }
}
