// Stand-in for Minecraft 1.21.1 (not the real game), written from the mod's calls.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    private final Item item;
    private int count;

    public ItemStack(Item item, int count) { this.item = item; this.count = count; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public boolean isEmpty() { return this == EMPTY || item == Items.AIR || count <= 0; }
    /**
     * Always 64 here; the game takes the limit from the item.
     */
    public int getMaxStackSize() { return 64; }
    public void grow(int n) { count += n; }
    public void shrink(int n) { count -= n; }

    /** Takes n items off this stack into a new one. */
    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack out = new ItemStack(item, taken);
        shrink(taken);
        return out;
    }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
