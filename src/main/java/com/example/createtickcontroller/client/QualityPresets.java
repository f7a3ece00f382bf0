/*
 * Bundles tick-reduction, render-culling, sound and particle settings into named presets, each row
 * holding eighteen positional values. apply() pushes a preset's values into the client config
 * through several setter calls, and detect() maps the live config back to a preset. detect()
 * compares thirteen of the eighteen values; the Sable distances and the three sound-gate values
 * are written by apply() but never compared. CUSTOM is the all-zero fallback returned when no row
 * matches, and applying it changes nothing.
 */
package com.example.createtickcontroller.client;

import com.example.createtickcontroller.config.TickControllerClientConfig;

/**
 * One-click quality bundles: tick, render culling, sound and particle settings as a single enum.
 * apply() writes them through the client config setters; detect() finds the preset matching the
 * current config values, or CUSTOM if none does.
 */
public enum QualityPresets {
    /** Tick reduction and culling off. */
    VANILLA(false, 32, 64, 2, 4, 64, 64, false, false, 32, 64, 48, 2.0, 8, 0, 64, 1, 32),
    /**
     * Divisors of 1 for both mid and far range, with wider full and reduced rate distances (48 and
     * 96) than any other preset.
     */
    ULTRA(true, 48, 96, 1, 1, 64, 64, true, true, 48, 64, 48, 2.0, 16, 0, 64, 1, 32),
    NORMAL(true, 32, 64, 2, 4, 48, 64, true, true, 32, 48, 48, 2.0, 8, 0, 48, 1, 32),
    LIGHT(true, 24, 48, 2, 8, 32, 48, true, true, 24, 32, 32, 1.5, 6, 2, 32, 2, 24),
    /**
     * The only preset whose sound budget, 1.0 ms, falls below 2.0 together with quarter-rate
     * particle thinning (4).
     */
    POTATO(true, 4, 16, 4, 16, 16, 24, true, true, 16, 24, 24, 1.0, 4, 1, 16, 4, 12),
    /** Current config matches no preset; apply() does nothing. */
    CUSTOM(false, 0, 0, 0, 0, 0, 0, false, false, 0, 0, 0, 0, 0, 0, 0, 0, 0);

    /**
     * Field order matches the constructor's parameter order, which each enum row follows
     * positionally.
     */
    public final boolean tickEnabled;
    public final int fullRate;
    public final int reducedRate;
    public final int midDivisor;
    public final int farDivisor;
    public final int beRenderDistance;
    public final int otherBeRenderDistance;
    public final boolean behindCamera;
    public final boolean soundCulling;

    /**
     * Written by apply() but not compared in detect(), so presets differing only in these five
     * values cannot be told apart.
     */
    public final int sableFullRateDistance;
    public final int sableRenderDistance;
    public final int soundCullDistance;
    public final double soundBudgetMs;
    public final int soundProtectDistance;
    public final int itemStackCopies;
    public final int breakParticleDistance;
    public final int breakParticleThinning;
    public final int breakOverlayDistance;

    /**
     * Values are assigned as given, with no range checks.
     */
    QualityPresets(boolean tickEnabled, int fullRate, int reducedRate, int midDivisor, int farDivisor,
                   int beRenderDistance, int otherBeRenderDistance,
                   boolean behindCamera, boolean soundCulling,
                   int sableFullRateDistance, int sableRenderDistance, int soundCullDistance, double soundBudgetMs,
                   int soundProtectDistance,
                   int itemStackCopies, int breakParticleDistance, int breakParticleThinning, int breakOverlayDistance) {
        this.tickEnabled = tickEnabled;
        this.fullRate = fullRate;
        this.reducedRate = reducedRate;
        this.midDivisor = midDivisor;
        this.farDivisor = farDivisor;
        this.beRenderDistance = beRenderDistance;

        this.otherBeRenderDistance = otherBeRenderDistance;
        this.behindCamera = behindCamera;
        this.soundCulling = soundCulling;
        this.sableFullRateDistance = sableFullRateDistance;
        this.sableRenderDistance = sableRenderDistance;
        this.soundCullDistance = soundCullDistance;
        this.soundBudgetMs = soundBudgetMs;
        this.soundProtectDistance = soundProtectDistance;
        this.itemStackCopies = itemStackCopies;
        this.breakParticleDistance = breakParticleDistance;
        this.breakParticleThinning = breakParticleThinning;
        this.breakOverlayDistance = breakOverlayDistance;
    }

    /** Writes every value of this preset into the client config. CUSTOM is inert. */
    public void apply() {
        // Keeps the all-zero CUSTOM values from overwriting the user's settings.
        if (this == CUSTOM) return;

        // midDivisor goes through its own setter rather than setValues.
        TickControllerClientConfig.setValues(tickEnabled, fullRate, reducedRate, farDivisor, beRenderDistance);
        TickControllerClientConfig.setMidDivisor(midDivisor);
        TickControllerClientConfig.setOtherRenderDistance(otherBeRenderDistance);
        // soundCulling is written twice, once here and once to the local sound-culling setter
        // below.
        TickControllerClientConfig.setCullingFlags(behindCamera, soundCulling);
        TickControllerClientConfig.setSoundLocalCulling(soundCulling);
        // tickEnabled also switches Sable tick reduction; the current sableSoundProjection is
        // passed back so the preset leaves it unchanged.
        TickControllerClientConfig.setSableValues(tickEnabled, sableFullRateDistance, sableRenderDistance,
                TickControllerClientConfig.sableSoundProjection);
        TickControllerClientConfig.setSoundGate(soundCullDistance, soundBudgetMs, soundProtectDistance);
        TickControllerClientConfig.setRenderExtras(itemStackCopies, breakParticleDistance,
                breakParticleThinning, breakOverlayDistance);
    }

    /** The first preset whose values match the compared config fields exactly, else CUSTOM. */
    public static QualityPresets detect() {
        // values() yields declaration order, so if two presets ever matched on all compared fields
        // the earlier one would be returned.
        for (QualityPresets p : values()) {
            if (p == CUSTOM) continue;
            // Exact equality on every compared field; one hand-edited value makes the config
            // CUSTOM.
            if (TickControllerClientConfig.distanceTickReduction == p.tickEnabled
                    && TickControllerClientConfig.fullRateDistance == p.fullRate
                    && TickControllerClientConfig.reducedRateDistance == p.reducedRate
                    && TickControllerClientConfig.midDivisor == p.midDivisor
                    && TickControllerClientConfig.farDivisor == p.farDivisor
                    && TickControllerClientConfig.beRenderDistance == p.beRenderDistance
                    && TickControllerClientConfig.otherBeRenderDistance == p.otherBeRenderDistance
                    && TickControllerClientConfig.behindCameraCulling == p.behindCamera
                    && TickControllerClientConfig.soundDistanceCulling == p.soundCulling
                    && TickControllerClientConfig.itemStackCopies == p.itemStackCopies
                    && TickControllerClientConfig.breakParticleDistance == p.breakParticleDistance
                    && TickControllerClientConfig.breakParticleThinning == p.breakParticleThinning
                    && TickControllerClientConfig.breakOverlayDistance == p.breakOverlayDistance) {
                return p;
            }
        }
        // Reached when no preset matches, e.g. NORMAL with fullRateDistance changed from 32 to 33.
        return CUSTOM;
    }
}
