package com.example.createtickcontroller.mixin.client;

import com.example.createtickcontroller.client.BarrelCountCache;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Memoises {@code CountAbbreviator.abbreviate(int, int)} through {@link BarrelCountCache}. The
 * abbreviation depends only on these two arguments, so a cached value is returned at the head
 * and each computed result is stored on return.
 *
 * <p>{@code require = 0}: the target is string-referenced and may be absent.</p>
 */
@Mixin(targets = "net.p3pp3rf1y.sophisticatedcore.util.CountAbbreviator", remap = false)
public abstract class CountAbbreviatorCacheMixin {

    @Inject(method = "abbreviate(II)Ljava/lang/String;", at = @At("HEAD"), cancellable = true,
            require = 0)
    private static void createTickController$cached(int count, int maxNumberCharacters,
                                                   CallbackInfoReturnable<String> cir) {
        if (!BarrelCountCache.enabled) {
            return;
        }
        // A null result means a miss, so vanilla computes the string and the RETURN injector
        // stores it.
        String cached = BarrelCountCache.getAbbreviation(count, maxNumberCharacters);
        if (cached != null) {
            cir.setReturnValue(cached);
        }
    }

    /**
     * Also runs after a cache hit, where the value returned is the cached one, so storing it again
     * has no effect.
     */
    @Inject(method = "abbreviate(II)Ljava/lang/String;", at = @At("RETURN"),
            require = 0)
    private static void createTickController$store(int count, int maxNumberCharacters,
                                                   CallbackInfoReturnable<String> cir) {
        if (BarrelCountCache.enabled) {
            BarrelCountCache.putAbbreviation(count, maxNumberCharacters, cir.getReturnValue());
        }
    }
}
