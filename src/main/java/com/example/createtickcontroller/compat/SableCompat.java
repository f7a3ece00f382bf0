package com.example.createtickcontroller.compat;

import com.mojang.logging.LogUtils;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import org.joml.Vector3dc;
import org.slf4j.Logger;

/**
 * Reflective listing of the Sable ships (sub-levels that are not ragdolls) of every level, for the
 * report. Without Sable the lists are empty.
 */
public final class SableCompat {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** A loaded ship: its name (or UUID), dimension and world position. */
    public record ShipInfo(String name, String dim, double x, double z) {}

    /**
     * Once set to 1 or -1, resolve does not run again.
     */
    private static int state = 0; // 0=not tried, 1=ready, -1=unavailable
    private static MethodHandle getContainer;    // SubLevelContainer.getContainer(ServerLevel)
    private static MethodHandle getAllSubLevels; // container.getAllSubLevels() -> List
    private static MethodHandle getUniqueId;     // sub.getUniqueId() -> UUID
    private static MethodHandle isRemoved;       // sub.isRemoved() -> boolean
    private static MethodHandle logicalPose;     // sub.logicalPose() -> pose
    private static MethodHandle getName;         // sub.getName() -> String, null on older Sable
    private static MethodHandle getHoldingChunkMap; // serverContainer.getHoldingChunkMap(), null if absent
    private static MethodHandle getHeldSubLevels;   // holdingMap.getHeldSubLevels() -> List
    /** The pose type is only known at run time; its position() accessor is cached from the first pose. */
    private static Method posePosition;

    private SableCompat() {}

    /** The live, non-ragdoll sub-levels of every level. */
    public static List<ShipInfo> ships(MinecraftServer server) {
        List<ShipInfo> out = new ArrayList<>();
        // If Sable is missing or resolution failed, the list is empty.
        if (!resolve()) return out;
        try {
            for (ServerLevel level : server.getAllLevels()) {
                Object container = getContainer.invoke(level);
                // Levels without a sub-level container are skipped.
                if (container == null) continue;
                String dim = level.dimension().location().toString();
                // The list is copied first, so the loop never iterates the container's own list.
                for (Object sub : new ArrayList<>((List<?>) getAllSubLevels.invoke(container))) {
                    // Removed sub-levels and ragdolls are not ships and never appear in the
                    // report.
                    if ((boolean) isRemoved.invoke(sub) || RagdollSubLevelCompat.isRagdollSubLevel(sub)) continue;
                    Vector3dc p = position(sub);
                    // A sub-level without a pose is reported at 0, 0.
                    out.add(new ShipInfo(name(sub), dim, p == null ? 0 : p.x(), p == null ? 0 : p.z()));
                }
            }
        } catch (Throwable t) {
            // Any error turns listing off for the rest of the run; entries gathered before the
            // error are still returned.
            state = -1;
            LOGGER.warn("Sable ship listing disabled after error", t);
        }
        return out;
    }

    /** The sub-levels each level's container keeps in its holding chunk map; empty when unreadable. */
    public static List<UUID> heldShips(MinecraftServer server) {
        List<UUID> out = new ArrayList<>();
        // Without getHoldingChunkMap on this Sable version the list is always empty.
        if (!resolve() || getHoldingChunkMap == null) return out;
        try {
            for (ServerLevel level : server.getAllLevels()) {
                Object container = getContainer.invoke(level);
                if (container == null) continue;
                Object map = getHoldingChunkMap.invoke(container);
                for (Object sub : (List<?>) getHeldSubLevels.invoke(map)) {
                    out.add((UUID) getUniqueId.invoke(sub));
                }
            }
        } catch (Throwable t) {
            // An error discards the partial list, but state is left alone, so the next call tries
            // again.
            return new ArrayList<>();
        }
        return out;
    }

    /** The sub-level's name, or its UUID when it has none. */
    private static String name(Object sub) throws Throwable {
        Object n = getName == null ? null : getName.invoke(sub);
        return n != null ? n.toString() : getUniqueId.invoke(sub).toString();
    }

    private static Vector3dc position(Object sub) throws Throwable {
        Object p = logicalPose.invoke(sub);
        if (p == null) return null;
        // The accessor is taken from the first pose's run-time class and reused for every later
        // pose.
        if (posePosition == null) posePosition = p.getClass().getMethod("position");
        return (Vector3dc) posePosition.invoke(p);
    }

    /** A public no-argument method, or null when this Sable version lacks it. */
    private static MethodHandle optional(Class<?> owner, String name) throws IllegalAccessException {
        try {
            // getMethod also finds inherited public methods.
            return MethodHandles.publicLookup().unreflect(owner.getMethod(name));
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static boolean resolve() {
        if (state != 0) return state == 1;
        try {
            MethodHandles.Lookup lookup = MethodHandles.publicLookup();
            Class<?> container = Class.forName("dev.ryanhcode.sable.api.sublevel.SubLevelContainer");
            Class<?> serverContainer = Class.forName("dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer");
            Class<?> subLevel = Class.forName("dev.ryanhcode.sable.sublevel.SubLevel");
            getContainer = lookup.findStatic(container, "getContainer",
                    MethodType.methodType(serverContainer, ServerLevel.class));
            getAllSubLevels = lookup.findVirtual(container, "getAllSubLevels", MethodType.methodType(List.class));
            getUniqueId = lookup.findVirtual(subLevel, "getUniqueId", MethodType.methodType(UUID.class));
            isRemoved = lookup.findVirtual(subLevel, "isRemoved", MethodType.methodType(boolean.class));
            // logicalPose is looked up by name alone because its return type is not known at
            // compile time.
            logicalPose = lookup.unreflect(subLevel.getMethod("logicalPose"));
            getName = optional(subLevel, "getName");
            getHoldingChunkMap = optional(serverContainer, "getHoldingChunkMap");
            if (getHoldingChunkMap != null) {
                // The held-sub-levels accessor is found on the declared return type of
                // getHoldingChunkMap.
                getHeldSubLevels = lookup.unreflect(getHoldingChunkMap.type().returnType().getMethod("getHeldSubLevels"));
            }
            state = 1;
        } catch (ClassNotFoundException e) {
            state = -1; // Sable not present
        } catch (Throwable t) {
            state = -1;
            LOGGER.warn("Sable ship listing unavailable (API mismatch)", t);
        }
        return state == 1;
    }
}
