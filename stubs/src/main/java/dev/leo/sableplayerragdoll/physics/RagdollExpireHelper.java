// Stand-in for Sable Player Ragdoll (not the real mod), written from the mod's calls.
package dev.leo.sableplayerragdoll.physics;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import net.minecraft.server.level.ServerLevel;

public final class RagdollExpireHelper {
    private RagdollExpireHelper() {}

    /** Ends a ragdoll at once: its body sub-level is removed and its part unregistered. */
    public static void expireImmediate(SubLevelPhysicsSystem system, ServerLevel level, ServerSubLevel body, String reason, boolean dropSeat) {
        SubLevelContainer.getContainer(level).removeSubLevel(body, SubLevelRemovalReason.REMOVED);
        RagdollAssemblyHelper.unregister(body.getUniqueId());
    }
}
