package com.example.createtickcontroller.mixin;

import com.example.createtickcontroller.config.TickControllerConfig;
import com.example.createtickcontroller.util.HopperBackoffAccess;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Wakes a backed-off hopper when the block directly above it changes, so it does not wait out
 * its backoff before pulling from a new source.
 */
@Mixin(HopperBlock.class)
public abstract class HopperBackoffWakeMixin {

    /**
     * Runs before vanilla's own neighbour handling, so the hopper is awake by the time anything
     * else reacts to the change. Only server-side calls with backoff enabled do anything.
     */
    @Inject(method = "neighborChanged", at = @At("HEAD"))
    private void createTickController$wakeOnBlockAbove(BlockState state, Level level, BlockPos pos,
                                                       Block block, BlockPos neighbourPos, boolean moved,
                                                       CallbackInfo ci) {
        if (level.isClientSide || !TickControllerConfig.vanillaHopperBackoff) return;
        // Changes to the sides or below are ignored; only the block above can become a new source
        // to pull from.
        if (!neighbourPos.equals(pos.above())) return;
        // The hopper block entity implements HopperBackoffAccess through its own mixin.
        if (level.getBlockEntity(pos) instanceof HopperBackoffAccess access) access.createTickController$wakeNow();
    }
}
