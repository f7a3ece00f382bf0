package com.example.createtickcontroller.compat;

import com.example.createtickcontroller.config.TickControllerConfig;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Removes orphaned ragdoll sub-levels: ragdoll sub-levels whose UUID is no
 * longer registered as a player or mob ragdoll part.
 *
 * <p>The sweep runs periodically and removes only sub-levels that were
 * already flagged as orphans on the previous sweep, giving a grace window
 * for transient states.
 *
 * <p>All access goes through reflection so this class loads fine if either
 * mod is absent.
 */
public final class RagdollOrphanSweeper {

    private static final Logger LOGGER = LoggerFactory.getLogger("CreateTickController/RagdollSweep");

    /** 0 = not probed, 1 = ready, -1 = unavailable. */
    private static int state = 0;

    /**
     * All handles are null until resolve succeeds; sweep runs only when state is 1.
     */
    private static MethodHandle getContainer;   // (Level)->container|null
    private static MethodHandle getAllSubLevels; // (container)->List<SubLevel>
    private static MethodHandle removeSubLevel;  // (container, subLevel, reason)
    private static MethodHandle getUniqueId;     // (SubLevel)->UUID
    private static MethodHandle isRemoved;       // (SubLevel)->boolean — skip already-removed sub-levels
    private static MethodHandle playerPart;      // (UUID)->boolean  player pieces registry
    private static MethodHandle mobPart;         // (UUID)->boolean  mob pieces registry
    private static Object removedReason;         // SubLevelRemovalReason.REMOVED

    /** UUIDs that were orphaned during the PREVIOUS sweep. A sub-level is only
     *  removed if it shows up here AND is still an orphan now (two consecutive
     *  observations). Replaced every sweep by the set of orphans seen in it. */
    private static final Set<UUID> SUSPECTS = new HashSet<>();

    /**
     * Zero makes the first tick after start or reset sweep immediately.
     */
    private static long nextSweepTick = 0L;

    private RagdollOrphanSweeper() {}

    /** Call once per server tick (cheap O(1) when not due). */
    public static void serverTick(MinecraftServer server) {
        if (!TickControllerConfig.ragdollOrphanSweep) return;
        long tick = server.getTickCount();
        if (tick < nextSweepTick) return;
        // floors the interval at 200t (10s)
        nextSweepTick = tick + Math.max(200L, TickControllerConfig.ragdollOrphanSweepSeconds * 20L);
        // Resolution happens after the next sweep is scheduled, so an unavailable API is checked
        // at most once.
        if (!resolve()) return;
        try {
            sweep(server);
        } catch (Throwable t) {
            // Any failure mid-sweep disables sweeping for good; suspects from this sweep are not
            // carried over.
            state = -1; // API mismatch: never retry, never crash
            LOGGER.warn("[CTC] ragdoll orphan sweep disabled (API mismatch): {}", t.toString());
        }
    }

    @SuppressWarnings("unchecked")
    private static void sweep(MinecraftServer server) throws Throwable {
        Set<UUID> seenNow = new HashSet<>();
        int removed = 0;
        // A single suspect set spans all levels, keyed only by sub-level UUID.
        for (ServerLevel level : server.getAllLevels()) {
            Object container = getContainer.invoke(level);
            if (container == null) continue;
            // snapshot: removeSubLevel mutates the underlying list
            List<Object> subLevels = new ArrayList<>((List<Object>) getAllSubLevels.invoke(container));
            for (Object sub : subLevels) {
                if ((boolean) isRemoved.invoke(sub)) continue; // stale reference, already gone
                if (!RagdollSubLevelCompat.isRagdollSubLevel(sub)) continue;
                UUID id = (UUID) getUniqueId.invoke(sub);
                // still registered as a live ragdoll part -> not an orphan
                if ((boolean) playerPart.invoke(id) || (boolean) mobPart.invoke(id)) continue;
                seenNow.add(id);
                // First sighting only records the UUID; removal needs it to be orphaned in two
                // sweeps in a row, at least one interval apart.
                if (SUSPECTS.contains(id)) {
                    // second consecutive orphan observation -> remove
                    removeSubLevel.invoke(container, sub, removedReason);
                    removed++;
                    LOGGER.info("[CTC] removed orphan ragdoll sub-level {} in {}", id, level.dimension().location());
                }
            }
        }
        // Replacing rather than merging means a UUID that was registered again in between must
        // start over with two new sightings.
        SUSPECTS.clear();
        SUSPECTS.addAll(seenNow);
        if (removed > 0) LOGGER.info("[CTC] ragdoll orphan sweep removed {} sub-level(s)", removed);
    }

    @SuppressWarnings("unchecked")
    private static boolean resolve() {
        if (state != 0) return state == 1;
        // Both mods are needed: sable for the sub-levels and the ragdoll mod for the part
        // registries and block check.
        if (!ModList.get().isLoaded("sable") || !ModList.get().isLoaded("sable_player_ragdoll")) {
            state = -1; // either mod absent -> nothing to sweep, forever
            return false;
        }
        try {
            MethodHandles.Lookup lookup = MethodHandles.publicLookup();
            Class<?> containerClass = Class.forName("dev.ryanhcode.sable.api.sublevel.SubLevelContainer");
            Class<?> serverContainerClass = Class.forName("dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer");
            Class<?> subLevelClass = Class.forName("dev.ryanhcode.sable.sublevel.SubLevel");
            Class<?> reasonClass = Class.forName("dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason");

            // getContainer is declared on the base container type but returns the server
            // container, so that is the return type looked up.
            getContainer = lookup.findStatic(containerClass, "getContainer",
                    MethodType.methodType(serverContainerClass, ServerLevel.class));
            getAllSubLevels = lookup.findVirtual(containerClass, "getAllSubLevels",
                    MethodType.methodType(List.class));
            removeSubLevel = lookup.findVirtual(containerClass, "removeSubLevel",
                    MethodType.methodType(void.class, subLevelClass, reasonClass));
            getUniqueId = lookup.findVirtual(subLevelClass, "getUniqueId",
                    MethodType.methodType(UUID.class));
            isRemoved = lookup.findVirtual(subLevelClass, "isRemoved",
                    MethodType.methodType(boolean.class));
            // The raw Enum cast is needed because the enum type is only known at run time.
            removedReason = Enum.valueOf((Class<Enum>) reasonClass, "REMOVED");

            Class<?> helper = Class.forName("dev.leo.sableplayerragdoll.physics.RagdollAssemblyHelper");
            Class<?> mob = Class.forName("dev.leo.sableplayerragdoll.mob.MobRagdollAssembly");
            playerPart = lookup.findStatic(helper, "isRagdollPart", MethodType.methodType(boolean.class, UUID.class));
            mobPart = lookup.findStatic(mob, "isRagdollPart", MethodType.methodType(boolean.class, UUID.class));
            // State becomes ready only after every handle resolved, so sweep never sees a partly
            // filled set.
            state = 1;
            LOGGER.info("[CTC] ragdoll orphan sweep armed (every {} s)", TickControllerConfig.ragdollOrphanSweepSeconds);
        } catch (Throwable t) {
            state = -1;
            LOGGER.warn("[CTC] ragdoll orphan sweep unavailable (API mismatch): {}", t.toString());
        }
        return state == 1;
    }

    /** Drop tracking state. */
    public static void reset() {
        // State is left alone, so a disabled sweeper stays disabled after reset.
        SUSPECTS.clear();
        nextSweepTick = 0L;
    }
}
