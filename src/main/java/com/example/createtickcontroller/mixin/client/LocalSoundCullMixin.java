package com.example.createtickcontroller.mixin.client;

import com.example.createtickcontroller.client.SableClientCompat;
import com.example.createtickcontroller.config.TickControllerClientConfig;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Culls positioned, non-tickable sounds on the client. See
 * {@link TickControllerClientConfig#soundMaxPerTick}.
 *
 * <p>Any such sound beyond the hearing distance is dropped. Block sounds outside the protected
 * radius are further limited by a total per-tick cap, per-sound caps per tick and per second, and
 * a time budget measured from the cost of previous {@code play()} calls.</p>
 */
@Mixin(SoundEngine.class)
public abstract class LocalSoundCullMixin {

    @Unique private long createTickController$tickKey = Long.MIN_VALUE;
    @Unique private int createTickController$totalThisTick = 0;
    @Unique private final Map<ResourceLocation, Integer> createTickController$startsThisTick = new HashMap<>();

    @Unique private long createTickController$windowKey = Long.MIN_VALUE;
    @Unique private final Map<ResourceLocation, Integer> createTickController$startsThisWindow = new HashMap<>();

    @Unique private long createTickController$budgetSpentNanos = 0L;
    @Unique private long createTickController$playStartNanos = 0L;

    @Inject(method = "play(Lnet/minecraft/client/resources/sounds/SoundInstance;)V", at = @At("HEAD"), cancellable = true)
    private void createTickController$cullLocalSound(SoundInstance sound, CallbackInfo ci) {
        // Recorded before any cull check. A cancelled play still reaches the RETURN injector, so
        // its cost counts toward the budget too.
        createTickController$playStartNanos = System.nanoTime();

        double dist2 = 0.0;
        if (TickControllerClientConfig.soundLocalCulling && sound != null
                && !sound.isRelative() // relative sounds play at the listener and are never culled
                && sound.getAttenuation() != SoundInstance.Attenuation.NONE
                && !(sound instanceof TickableSoundInstance)) {
            Minecraft mc = Minecraft.getInstance();
            // Only count and cull calls made on the client thread.
            if (mc.isSameThread()) {
                LocalPlayer listener = mc.player;
                if (listener != null && mc.level != null) {
                    // With Sable present, the distance is computed through its projection.
                    if (TickControllerClientConfig.sableSoundProjection && SableClientCompat.present()) {
                        dist2 = SableClientCompat.soundDistSq(mc.level, sound.getX(), sound.getY(), sound.getZ(),
                                listener.getX(), listener.getY(), listener.getZ());
                    } else {
                        double dx = listener.getX() - sound.getX();
                        double dy = listener.getY() - sound.getY();
                        double dz = listener.getZ() - sound.getZ();
                        dist2 = dx * dx + dy * dy + dz * dz;
                    }

                    // --- Hearing gate: applies to every source; reach scales with volume above 1 ---
                    if (TickControllerClientConfig.soundDistanceCulling
                            && sound instanceof AbstractSoundInstanceAccessor a) {
                        // Volume below 1 does not shrink the reach. For example, a distance of 16
                        // at volume 2 gives a reach of 32, compared as 1024 against the squared
                        // distance.
                        double vol = Math.max(1.0F, a.createTickController$rawVolume());
                        double reach = TickControllerClientConfig.soundCullDistance * vol;
                        if (dist2 > reach * reach) {
                            ci.cancel();
                            return;
                        }
                    }

                    // The limits below apply to block sounds only.
                    if (sound.getSource() != SoundSource.BLOCKS) return;

                    // Sounds inside the protected radius are never limited.
                    if (dist2 <= TickControllerClientConfig.soundProtectDistanceSq) return;

                    // Counters are keyed by the level's game time, so several play() calls in one
                    // tick share one set of tick limits.
                    long now = mc.level.getGameTime();
                    if (now != createTickController$tickKey) {
                        // The spent budget drains by one tick's budget per elapsed tick; a backwards
                        // or very large gap resets it to zero.
                        long elapsed = now - createTickController$tickKey;
                        createTickController$tickKey = now;
                        createTickController$totalThisTick = 0;
                        createTickController$startsThisTick.clear();
                        long rate = TickControllerClientConfig.soundBudgetNanos;
                        // Example: with a 1,000,000 ns budget, 2,500,000 ns spent and 2 ticks
                        // elapsed, 500,000 ns remain. On the first tick, elapsed is huge, which
                        // resets it to 0.
                        createTickController$budgetSpentNanos =
                                (elapsed < 0 || elapsed > 1000 || rate <= 0)
                                        ? 0 : Math.max(0, createTickController$budgetSpentNanos - rate * elapsed);
                    }
                    // 20 ticks make a window, which is one second at the normal tick rate. Window
                    // edges fall on game-time multiples of 20, not on a sliding span.
                    long window = now / 20L;
                    if (window != createTickController$windowKey) {
                        createTickController$windowKey = window;
                        createTickController$startsThisWindow.clear();
                    }

                    // Total cap on block sounds per tick.
                    int totalCap = TickControllerClientConfig.soundMaxPerTick;
                    // The counter goes up before the check, so sounds that get rejected still
                    // count toward this tick's total.
                    if (totalCap > 0 && ++createTickController$totalThisTick > totalCap) {
                        ci.cancel();
                        return;
                    }

                    // Per-sound caps, per tick and per 20-tick window.
                    int spam = TickControllerClientConfig.soundSpamCap;
                    if (spam > 0) {
                        int spammed = createTickController$startsThisTick.merge(sound.getLocation(), 1, Integer::sum);
                        if (spammed > spam) { ci.cancel(); return; }
                    }
                    int per1s = TickControllerClientConfig.soundSpamCapPerSecond;
                    if (per1s > 0) {
                        // This runs even when the per-tick cap just rejected the sound. A rejected
                        // sound never reaches here, so it is not counted in the window.
                        int rate = createTickController$startsThisWindow.merge(sound.getLocation(), 1, Integer::sum);
                        if (rate > per1s) { ci.cancel(); return; }
                    }

                    long budget = TickControllerClientConfig.soundBudgetNanos;
                    // The budget is measured after the fact: the play that first goes over it
                    // still happens, and the plays after it are blocked until the drain brings the
                    // spent amount back below the budget.
                    if (budget > 0 && createTickController$budgetSpentNanos >= budget) {
                        ci.cancel();
                        return;
                    }
                }
            }
        }
    }

    @Inject(method = "play(Lnet/minecraft/client/resources/sounds/SoundInstance;)V", at = @At("RETURN"))
    private void createTickController$recordPlayCost(SoundInstance sound, CallbackInfo ci) {
        // A start time of 0 means no HEAD was recorded, which keeps a single start from being
        // counted twice.
        if (createTickController$playStartNanos != 0L) {
            createTickController$budgetSpentNanos += System.nanoTime() - createTickController$playStartNanos;
            createTickController$playStartNanos = 0L;
        }
    }
}
