// Stand-in for Flywheel 1.0 (not the real renderer), written from the mod's calls.
package dev.engine_room.flywheel.lib.instance;

public interface FlatLit {
    FlatLit light(int packedLight);
}
