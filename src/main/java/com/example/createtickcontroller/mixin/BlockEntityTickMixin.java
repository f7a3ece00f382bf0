package com.example.createtickcontroller.mixin;

import com.example.createtickcontroller.TickControllerManager;
import com.example.createtickcontroller.client.ClientTickBands;
import com.example.createtickcontroller.profiler.TickProfiler;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * The block-entity ticker: on the server a block entity ticks only when the global divisor lets
 * it, and its tick is timed while the profiler samples; on the client Create block entities follow
 * the distance bands of {@link ClientTickBands}.
 */
@Mixin(targets = "net.minecraft.world.level.chunk.LevelChunk$BoundTickingBlockEntity")
public abstract class BlockEntityTickMixin {

    @Shadow @Final private BlockEntity blockEntity;

    /**
     * The whole tick call is wrapped, so not calling original skips that tick entirely.
     */
    @WrapMethod(method = "tick")
    private void createTickController$throttleAndTime(Operation<Void> original) {
        Level level = blockEntity.getLevel();
        // A block entity with no level ticks unchanged.
        if (level == null) {
            original.call();
        } else if (level.isClientSide) {
            if (ClientTickBands.shouldTick(blockEntity, level)) original.call();
        } else if (TickControllerManager.shouldTick(blockEntity, level.getGameTime())) {
            // The clock is read only while sampling. A throttled tick is neither run nor recorded.
            if (TickProfiler.active) {
                long start = System.nanoTime();
                original.call();
                // If the tick throws, nothing is recorded for it.
                TickProfiler.record(blockEntity, System.nanoTime() - start);
            } else {
                original.call();
            }
        }
    }
}
