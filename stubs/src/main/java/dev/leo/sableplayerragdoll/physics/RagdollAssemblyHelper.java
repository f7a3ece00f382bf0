// Stand-in for Sable Player Ragdoll (not the real mod), written from the mod's calls.
package dev.leo.sableplayerragdoll.physics;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The registry of player ragdoll parts: each part's sub-level UUID mapped to its root part's. */
public final class RagdollAssemblyHelper {
    private static final Map<UUID, UUID> PARTS = new ConcurrentHashMap<>();

    private RagdollAssemblyHelper() {}

    public static void register(UUID part, UUID root) { PARTS.put(part, root); }
    public static void unregister(UUID part) { PARTS.remove(part); }
    public static boolean isRagdollPart(UUID id) { return PARTS.containsKey(id); }
    public static UUID linkedRoot(UUID id) { return PARTS.get(id); }
}
