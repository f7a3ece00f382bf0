// Stand-in for Minecraft 1.21.1 (not the real game), written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class HopperBlock extends Block {
    public HopperBlock(String id) { super(id); }

    /**
     * Empty here; the game's hopper rechecks its redstone power.
     */
    @Override
    public void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
    }
}
