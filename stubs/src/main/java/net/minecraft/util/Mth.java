// Stand-in for Minecraft 1.21.1 (not the real game), written from the mod's calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    /** Floor of the base-2 logarithm, 0 for values below 2. */
    public static int log2(int value) { return value < 2 ? 0 : 31 - Integer.numberOfLeadingZeros(value); }
}
