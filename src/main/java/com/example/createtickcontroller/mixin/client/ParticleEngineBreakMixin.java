/*
 * Wraps destroy so a distance check runs first, then raises an instance flag for the length of the
 * original call. The add hook reads that flag to drop particles. The previous flag value is saved
 * and restored around each call, so a nested destroy leaves the outer value intact. The counter is
 * never reset, so its stride carries over from one burst to the next.
 */
package com.example.createtickcontroller.mixin.client;

import com.example.createtickcontroller.client.BreakEffectDistance;
import com.example.createtickcontroller.config.TickControllerClientConfig;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Limits block-break particle bursts from {@code destroy}: bursts beyond the configured distance
 * are skipped entirely, and within a burst only every n-th particle passed to {@code add} is kept.
 */
@Mixin(ParticleEngine.class)
public abstract class ParticleEngineBreakMixin {

    @Unique private boolean createTickController$inDestroy;
    @Unique private int createTickController$destroyCounter;

    @WrapMethod(method = "destroy")
    private void createTickController$burst(BlockPos pos, BlockState state,
                                            Operation<Void> original) {
        // A configured distance of 64 or more turns the distance check off.
        if (TickControllerClientConfig.breakParticleDistance < 64) {
            double dist2 = BreakEffectDistance.distSq(pos);
            if (dist2 > TickControllerClientConfig.breakParticleDistanceSq) return;
        }
        boolean previous = createTickController$inDestroy;
        // A thinning value of 1 or less leaves the flag false, so add keeps every particle.
        createTickController$inDestroy = TickControllerClientConfig.breakParticleThinning > 1;
        try {
            original.call(pos, state);
        } finally {
            // Restored in finally, so an exception inside destroy cannot leave thinning on for
            // later add calls.
            createTickController$inDestroy = previous;
        }
    }

    /**
     * With thinning 3, counter values 0, 3 and 6 pass the modulo test and are kept, while 1, 2, 4
     * and 5 are cancelled, so one particle in three survives.
     */
    @Inject(method = "add", at = @At("HEAD"), cancellable = true)
    private void createTickController$thin(Particle particle, CallbackInfo ci) {
        // Only particles added while inside destroy() are thinned.
        if (createTickController$inDestroy
                && createTickController$destroyCounter++
                % TickControllerClientConfig.breakParticleThinning != 0) {
            ci.cancel();
        }
    }
}
