// Stand-in for Minecraft 1.21.1 (not the real game), written from the mod's calls.
package net.minecraft.sounds;

public enum SoundSource { MASTER, MUSIC, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT }
