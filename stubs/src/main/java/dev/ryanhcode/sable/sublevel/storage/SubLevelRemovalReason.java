// Stand-in for Sable 1.2 (not the real mod), written from the mod's calls.
package dev.ryanhcode.sable.sublevel.storage;

public enum SubLevelRemovalReason { REMOVED, UNLOADED }
