// Stand-in for Sable 1.2 (not the real mod), written from the mod's calls.
package dev.ryanhcode.sable;

public final class Sable {
    private Sable() {}

    public static final ActiveSableCompanion HELPER = new ActiveSableCompanion();
}
