// Stand-in for Sable Player Ragdoll (not the real mod), written from the mod's calls.
package dev.leo.sableplayerragdoll.mob;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/** The registry of mob ragdoll parts. */
public final class MobRagdollAssembly {
    private static final Set<UUID> PARTS = ConcurrentHashMap.newKeySet();

    private MobRagdollAssembly() {}

    public static void register(UUID part) { PARTS.add(part); }
    public static boolean isRagdollPart(UUID id) { return PARTS.contains(id); }

    /** Ends a mob's ragdoll by removing the mob. */
    public static void despawn(ServerLevel level, LivingEntity mob) { mob.discard(); }
}
