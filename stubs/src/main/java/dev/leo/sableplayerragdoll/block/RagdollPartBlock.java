// Stand-in for Sable Player Ragdoll (not the real mod), written from the mod's calls.
package dev.leo.sableplayerragdoll.block;

import net.minecraft.world.level.block.Block;

/** The block a ragdoll sub-level is built of. */
public class RagdollPartBlock extends Block {
    public static final RagdollPartBlock INSTANCE = new RagdollPartBlock();

    private RagdollPartBlock() { super("sable_player_ragdoll:ragdoll_part"); }
}
