package com.example.createtickcontroller.mixin;

import com.example.createtickcontroller.config.TickControllerConfig;
import com.example.createtickcontroller.util.HopperBackoffAccess;

import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Vanilla hopper backoff: a transfer attempt that moved nothing while a container was involved
 * (a full destination or an empty source) makes the hopper skip its next 2, 4, 8... attempts,
 * capped at {@link TickControllerConfig#vanillaHopperBackoffMaxTicks}. A success ends it, and so
 * does an item pushed in by another hopper or a change of the block above.
 */
@Mixin(HopperBlockEntity.class)
public abstract class HopperBlockEntityBackoffMixin implements HopperBackoffAccess {

    @Shadow private int cooldownTime;
    @Shadow @Final private Direction facing;

    /** Length of the current wait in attempts, 0 when not backing off. */
    @Unique private int createTickController$backoff;
    /** Attempts still to skip. */
    @Unique private int createTickController$skip;

    @Inject(method = "tryMoveItems", at = @At("HEAD"), cancellable = true)
    private static void createTickController$skipWhileBackedOff(Level level, BlockPos pos, BlockState state,
                                                                HopperBlockEntity hopper, BooleanSupplier validator,
                                                                CallbackInfoReturnable<Boolean> cir) {
        // Client-side hoppers, and all hoppers while the toggle is off, behave as in vanilla.
        if (level.isClientSide || !TickControllerConfig.vanillaHopperBackoff) return;
        HopperBlockEntityBackoffMixin self = (HopperBlockEntityBackoffMixin) (Object) hopper;
        if (self.createTickController$skip > 0) {
            self.createTickController$skip--;
            // The attempt is spent before vanilla runs and reads as a failed move; no items move.
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "tryMoveItems", at = @At("RETURN"))
    private static void createTickController$afterAttempt(Level level, BlockPos pos, BlockState state,
                                                          HopperBlockEntity hopper, BooleanSupplier validator,
                                                          CallbackInfoReturnable<Boolean> cir) {
        if (level.isClientSide || !TickControllerConfig.vanillaHopperBackoff) return;
        // A skipped attempt returns from the HEAD injector and never reaches this point.
        HopperBlockEntityBackoffMixin self = (HopperBlockEntityBackoffMixin) (Object) hopper;
        // The block above is the source and the facing block is the destination. A failure with
        // neither being a container block entity does not count toward backoff.
        boolean container = level.getBlockEntity(pos.above()) instanceof Container
                || level.getBlockEntity(pos.relative(self.facing)) instanceof Container;
        self.createTickController$afterTryMove(cir.getReturnValueZ(), container);
    }

    /** An item a hopper pushes into a hopper wakes the receiver. */
    @Inject(method = "addItem", at = @At("RETURN"))
    private static void createTickController$wakeReceiver(Container source, Container destination, ItemStack stack,
                                                         CallbackInfoReturnable<ItemStack> cir) {
        // addItem returns what did not fit, so an empty result means the whole stack arrived. Only
        // hopper sources wake the receiver.
        if (source instanceof HopperBlockEntity && destination instanceof HopperBackoffAccess receiver
                && cir.getReturnValue().isEmpty()) {
            receiver.createTickController$wake();
        }
    }

    @Override
    public boolean createTickController$isBackoffCooldown() {
        return createTickController$skip > 0;
    }

    @Override
    public void createTickController$afterTryMove(boolean success, boolean container) {
        // A success, or a failure with no container involved, ends any backoff.
        if (success || !container) {
            createTickController$wake();
            return;
        }
        // Waits double: 2, 4, 8 and so on. With a maximum of 10 they run 2, 4, 8, 10, 10. The
        // first wait is 2 even when the maximum is lower.
        createTickController$backoff = createTickController$backoff == 0 ? 2
                : Math.min(createTickController$backoff * 2, TickControllerConfig.vanillaHopperBackoffMaxTicks);
        createTickController$skip = createTickController$backoff;
    }

    @Override
    public void createTickController$wake() {
        createTickController$backoff = 0;
        createTickController$skip = 0;
    }

    @Override
    public void createTickController$wakeNow() {
        // This clears both the wait length and the remaining skips.
        createTickController$wake();
        // Also drop the transfer cooldown, so the hopper tries on its next tick.
        cooldownTime = 0;
    }
}
