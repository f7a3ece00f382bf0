// Stand-in for Minecraft 1.21.1 (not the real game), written from the mod's calls.
package net.minecraft.world.level.block.entity;

import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Pulls one item from the container above and pushes one into the container it faces. */
public class HopperBlockEntity extends BaseContainerBlockEntity {
    public static final BlockEntityType<HopperBlockEntity> TYPE = new BlockEntityType<>("minecraft:hopper");
    public static final int MOVE_ITEM_SPEED = 8;
    private final Direction facing;
    private int cooldownTime = -1;

    public HopperBlockEntity(BlockPos pos, BlockState state, Direction facing) {
        super(TYPE, pos, state, 5);
        this.facing = facing;
    }

    public static void pushItemsTick(Level level, BlockPos pos, BlockState state, HopperBlockEntity be) {
        --be.cooldownTime;
        if (!be.isOnCooldown()) {
            be.setCooldown(0);
            tryMoveItems(level, pos, state, be, () -> suckInItems(level, be));
        }
    }

    private static boolean tryMoveItems(Level level, BlockPos pos, BlockState state, HopperBlockEntity be, BooleanSupplier validator) {
        // The state is ignored here: a hopper whose ENABLED property is false, as when powered,
        // still moves items, unlike the game.
        if (level.isClientSide || be.isOnCooldown()) return false;
        boolean moved = false;
        if (!be.isEmpty()) moved = ejectItems(level, be);
        if (!be.isFull()) moved |= validator.getAsBoolean();
        if (moved) {
            be.setCooldown(MOVE_ITEM_SPEED);
            be.setChanged();
            return true;
        }
        return false;
    }

    private static boolean ejectItems(Level level, HopperBlockEntity be) {
        Container target = getContainerAt(level, be.getBlockPos().relative(be.facing));
        if (target == null || target.isFull()) return false;
        return moveOne(be, target);
    }

    /** Pulls one item from the container above, if there is one. */
    public static boolean suckInItems(Level level, HopperBlockEntity be) {
        // The game also picks up dropped item entities above when no container is there; here
        // items come only from a container block entity.
        Container source = getContainerAt(level, be.getBlockPos().above());
        return source != null && !source.isEmpty() && moveOne(source, be);
    }

    private static boolean moveOne(Container from, Container to) {
        for (int i = 0; i < from.getContainerSize(); i++) {
            ItemStack s = from.getItem(i);
            if (!s.isEmpty()) {
                ItemStack rest = addItem(from, to, s.split(1));
                if (rest.isEmpty()) return true;
                s.grow(rest.getCount());
            }
        }
        return false;
    }

    /** Puts the stack into the first slot that takes it; returns what is left. */
    public static ItemStack addItem(Container source, Container destination, ItemStack stack) {
        boolean wasEmpty = destination.isEmpty();
        for (int i = 0; i < destination.getContainerSize() && !stack.isEmpty(); i++) {
            ItemStack d = destination.getItem(i);
            if (d.isEmpty()) {
                destination.setItem(i, stack);
                stack = ItemStack.EMPTY;
            } else if (d.getItem() == stack.getItem() && d.getCount() < d.getMaxStackSize()) {
                int n = Math.min(stack.getCount(), d.getMaxStackSize() - d.getCount());
                d.grow(n);
                stack.shrink(n);
            }
        }
        // The game shortens this cooldown by one when the source is a hopper that ticked no
        // earlier than the receiver; here it is always MOVE_ITEM_SPEED.
        if (stack.isEmpty() && wasEmpty && destination instanceof HopperBlockEntity receiver && !receiver.isOnCooldown()) {
            receiver.setCooldown(MOVE_ITEM_SPEED);
        }
        return stack.isEmpty() ? ItemStack.EMPTY : stack;
    }

    private static Container getContainerAt(Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof Container c ? c : null;
    }

    public void setCooldown(int ticks) { cooldownTime = ticks; }
    public boolean isOnCooldown() { return cooldownTime > 0; }
}
