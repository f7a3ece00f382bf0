package com.example.createtickcontroller.mixin.client;

import com.example.createtickcontroller.config.TickControllerClientConfig;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.simibubi.create.content.logistics.depot.DepotRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Caps how many item copies Create's depot renderer draws for a stack. The renderer derives the
 * copy count from {@code Mth.log2} of the stack size; that value is clamped when a cap is set.
 */
@Mixin(value = DepotRenderer.class, remap = false)
public abstract class DepotRendererItemCopiesMixin {

    @ModifyExpressionValue(
            method = "renderItem",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/util/Mth;log2(I)I"),
            require = 0
    )
    private static int createTickController$capCopies(int log2Count) {
        // A cap of 0 or below leaves vanilla's count alone. Otherwise the log2 is clamped to 2 *
        // copies - 1, for example copies = 2 gives at most 3.
        int copies = TickControllerClientConfig.itemStackCopies;
        return copies > 0 ? Math.min(log2Count, 2 * copies - 1) : log2Count;
    }
}
