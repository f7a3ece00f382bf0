// Stand-in for Catnip (Create's library; not the real one), written from the mod's calls.
package net.createmod.catnip.animation;

import net.minecraft.world.level.LevelAccessor;

public final class AnimationTickHolder {
    private static float partialTicks;

    private AnimationTickHolder() {}

    public static void setPartialTicks(float partial) { partialTicks = partial; }

    /** Ticks of the level plus the partial tick of the frame. */
    public static float getRenderTime(LevelAccessor level) { return level.getGameTime() + partialTicks; }
}
