package com.example.createtickcontroller.mixin;

import com.example.createtickcontroller.CreateTickController;
import com.example.createtickcontroller.config.TickControllerConfig;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Traces ItemEntities removed before they were ever added to the world.
 *
 * <p>Runs at the top of {@code Entity.remove()} and, only when a server-side ItemEntity that is
 * not yet added and not yet removed is being removed, logs a stack trace so the calling mod can
 * be identified. Reports are throttled.</p>
 */
@Mixin(Entity.class)
public abstract class ItemEntityPrematureRemoveTraceMixin {

    @Unique
    private static final long LOG_INTERVAL_MS = 30_000L;

    @Unique
    private static long createTickController$lastLog = 0L;

    /**
     * Injected at the head, so the added and removed flags still show the state before this
     * removal.
     */
    @Inject(method = "remove", at = @At("HEAD"))
    private void createTickController$tracePrematureRemove(Entity.RemovalReason reason, CallbackInfo ci) {
        if (!TickControllerConfig.blockEmptyItemEntities) return;
        Entity self = (Entity) (Object) this;
        if (!(self instanceof ItemEntity ie)) return;
        // An entity already in the level is a normal removal, and one already removed would be
        // reported twice; only the not-added, not-removed case is traced.
        if (self.isAddedToLevel() || self.isRemoved()) return;
        if (self.level() == null || self.level().isClientSide) return;
        // Items with a custom entity are expected to be replaced this way; don't report them.
        if (ie.getItem().getItem().hasCustomEntity(ie.getItem())) {
            return;
        }

        // The throttle state is static and shared by every entity, so at most one trace is logged
        // per 30 seconds across the whole server.
        long now = System.currentTimeMillis();
        if (now - createTickController$lastLog < LOG_INTERVAL_MS) return;
        createTickController$lastLog = now;

        // Passing a Throwable as the last argument makes the logger print its stack trace, which
        // shows the caller of remove().
        CreateTickController.LOGGER.warn(
                "ItemEntity {} (stack: {}) removed ({}) before being added to the world at [{} {} {}] - the mod in this stack trace is the culprit:",
                self.getId(), ie.getItem(), reason,
                self.getBlockX(), self.getBlockY(), self.getBlockZ(),
                new Throwable("removed before being added"));
    }
}
