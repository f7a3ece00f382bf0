/*
 * Keeps an already-removed entity out of a section manager. The hook sits in addEntity just before
 * its addEntityWithoutEvent call. When the config flag is on and the entity is an Entity marked
 * removed, it makes addEntity return false. A static tally counts these drops, and a static
 * timestamp limits the warning to one line per 30 seconds. Both statics are shared by every
 * manager instance.
 */
package com.example.createtickcontroller.mixin;

import com.example.createtickcontroller.CreateTickController;
import com.example.createtickcontroller.config.TickControllerConfig;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.EntityAccess;
import net.minecraft.world.level.entity.PersistentEntitySectionManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Refuses to add an entity that is already removed.
 *
 * <p>An {@code EntityJoinLevelEvent} listener can remove an entity before it is ever added. Right
 * before {@code addEntityWithoutEvent} such an entity is dropped and {@code addEntity} returns
 * false. Drops are counted and reported in throttled log lines.</p>
 */
@Mixin(PersistentEntitySectionManager.class)
public abstract class RemovedEntityJoinGuardMixin<T extends EntityAccess> {

    @Unique
    private static final long LOG_INTERVAL_MS = 30_000L;

    /**
     * Starts at zero, so the first drop is logged at once, because the current epoch millis are
     * far past 30 seconds.
     */
    @Unique
    private static long createTickController$lastLog = 0L;

    /**
     * Counts every drop since the last warning, including the drop that triggers it.
     */
    @Unique
    private static long createTickController$droppedSinceLog = 0L;

    @Inject(method = "addEntity(Lnet/minecraft/world/level/entity/EntityAccess;Z)Z",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/entity/PersistentEntitySectionManager;addEntityWithoutEvent(Lnet/minecraft/world/level/entity/EntityAccess;Z)Z"),
            cancellable = true)
    private void createTickController$dropRemovedOnJoin(T access, boolean fromDisk, CallbackInfoReturnable<Boolean> cir) {
        if (!TickControllerConfig.blockEmptyItemEntities) return;
        // Accesses that are not an Entity, and entities not yet removed, fall through to the
        // normal add.
        if (!(access instanceof Entity e) || !e.isRemoved()) return;

        // Setting a return value cancels here, so addEntityWithoutEvent is skipped and addEntity
        // returns false.
        cir.setReturnValue(false);
        createTickController$droppedSinceLog++;

        long now = System.currentTimeMillis();
        // With a report at 0 ms, a drop at 10,000 ms is counted but not logged; a drop at 31,000
        // ms logs the accumulated count.
        if (now - createTickController$lastLog < LOG_INTERVAL_MS) return;
        createTickController$lastLog = now;

        CreateTickController.LOGGER.warn(
                "Entity {} was removed by an EntityJoinLevelEvent listener before entering the world at [{} {} {}] - not added ({} dropped since last report). See the 'removed before being added' trace above for the listener.",
                e, e.getBlockX(), e.getBlockY(), e.getBlockZ(), createTickController$droppedSinceLog);
        // Reset after the report, so the next report counts only later drops.
        createTickController$droppedSinceLog = 0L;
    }
}
