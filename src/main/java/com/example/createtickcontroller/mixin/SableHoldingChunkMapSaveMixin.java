package com.example.createtickcontroller.mixin;

import com.example.createtickcontroller.compat.SableSaveGuard;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Runs {@link SableSaveGuard#beforeSave} during Sable's holding chunk map {@code saveAll}, right
 * after its {@code processChanges()} call. String-targeted and optional, so it does nothing when
 * Sable is absent.
 */
@Mixin(targets = "dev.ryanhcode.sable.sublevel.storage.holding.SubLevelHoldingChunkMap", remap = false)
public abstract class SableHoldingChunkMapSaveMixin {

    /**
     * Sable's own level field, shadowed so the guard is given the level this map saves.
     */
    @Shadow @Final private ServerLevel level;

    /**
     * Placed after processChanges() so the guard sees the map after its pending changes are
     * applied and before saving goes on. With require = 0, a missing target or call site just
     * leaves the injector unapplied.
     */
    @Inject(method = "saveAll",
            at = @At(value = "INVOKE",
                     target = "Ldev/ryanhcode/sable/sublevel/storage/holding/SubLevelHoldingChunkMap;processChanges()V",
                     shift = At.Shift.AFTER),
            require = 0)
    private void createTickController$purgeRemovedBeforeSave(CallbackInfo ci) {
        SableSaveGuard.beforeSave(level);
    }
}
