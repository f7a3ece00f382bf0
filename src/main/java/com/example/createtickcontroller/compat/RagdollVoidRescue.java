package com.example.createtickcontroller.compat;

import com.example.createtickcontroller.config.TickControllerConfig;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

import org.joml.Vector3dc;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Safety net for ragdoll sub-levels that fall below the world.
 *
 * <p>All Sable and Sable-Player-Ragdoll access is reflective/MethodHandle-based
 * so the mod still loads when either is absent.</p>
 *
 * <p>Per ragdoll sub-level that falls more than {@link #TRIGGER_BELOW_MIN_Y}
 * blocks below the build floor:<ul>
 *   <li><b>Owned by a player</b> (userdata {@code playerId}, not {@code nonPlayer}):
 *       if there was terrain under it, the ragdoll is expired and the player, when
 *       still riding a ragdoll seat, is teleported back to a safe site; otherwise
 *       the ghost sub-level is removed. Over open void it is left to fall.</li>
 *   <li><b>Linked to a player-owned root:</b> the same handling, applied to the root.</li>
 *   <li><b>Mob ragdoll part:</b> the source mob is despawned.</li>
 *   <li><b>Anything else:</b> the sub-level is removed.</li>
 * </ul>
 *
 * <p>Players released from a ragdoll are additionally watched for a short grace
 * period and pulled back to their last anchor if they fall below the world over
 * terrain. A per-player cooldown throttles repeated teleports.</p>
 */
public final class RagdollVoidRescue {

    private static final Logger LOGGER = LoggerFactory.getLogger("CreateTickController/RagdollVoidRescue");
    /** Scan cadence; each pass is only a few reflective calls per sub-level. */
    private static final int CHECK_INTERVAL_TICKS = 5;
    /** Must fall at least this far below {@code minBuildHeight} before it is handled. */
    private static final int TRIGGER_BELOW_MIN_Y = 8;
    /** Tracks an anchor only while the body is at or above {@code minBuildHeight + 1}. */
    private static final int SAFE_ABOVE_MIN_Y = 1;

    private static final int STATE_UNRESOLVED = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_DISABLED = -1;
    private static int state = STATE_UNRESOLVED;

    // Sable API handles.
    private static MethodHandle getContainer;          // SubLevelContainer.getContainer(ServerLevel) -> ServerSubLevelContainer
    private static MethodHandle getAllSubLevels;       // container.getAllSubLevels() -> List
    private static MethodHandle removeSubLevel;        // container.removeSubLevel(SubLevel, SubLevelRemovalReason)
    private static MethodHandle getSubLevelById;       // container.getSubLevel(UUID) -> SubLevel
    private static MethodHandle getUniqueId;           // sub.getUniqueId() -> UUID
    private static MethodHandle isRemoved;             // sub.isRemoved() -> boolean
    private static MethodHandle getUserDataTag;        // sub.getUserDataTag() -> CompoundTag
    private static Method logicalPose;                  // SubLevel.logicalPose() -> pose

    // Ragdoll-mod handles.
    private static MethodHandle physicsSystemGet;       // SubLevelPhysicsSystem.get(Level) -> system
    private static MethodHandle expireImmediate;       // RagdollExpireHelper.expireImmediate(system, level, sub, reason, boolean)
    private static MethodHandle mobDespawn;            // MobRagdollAssembly.despawn(ServerLevel, LivingEntity)
    private static MethodHandle linkedRoot;            // RagdollAssemblyHelper.linkedRoot(UUID) -> UUID

    /** Resolved {@code SubLevelRemovalReason.REMOVED} constant. */
    private static Object removedReason;
    /** Reflective {@code position()} accessor on the pose, resolved on first use. */
    private static Method posePosition;

    /** First position recorded per ragdoll sub-level (UUID) while it was above the world floor. */
    private static final Map<UUID, Vec3> ANCHORS = new HashMap<>();
    /** Whether the column under a sub-level had terrain at its last position above the floor. */
    private static final Map<UUID, Boolean> OVER_TERRAIN = new HashMap<>();
    /**
     * A player seen on a ragdoll recently and the spot to return them to.
     * Keyed by player UUID so a fall past the world is caught after the ragdoll
     * is released. Expires after {@link #GRACE_TICKS}.
     */
    private record PlayerWatch(Vec3 anchor, ResourceKey<Level> dim, long expiresAt) {}
    private static final Map<UUID, PlayerWatch> PLAYER_GRACE = new HashMap<>();
    private static final int GRACE_TICKS = 20 * 15; // 15 s
    /** Per-player rescue cooldown (ticks) so a stuck handoff cannot loop-teleport. */
    private static final int RESCUE_COOLDOWN_TICKS = 100;
    private static final Map<UUID, Long> LAST_RESCUE = new HashMap<>();
    /** Class name of the ragdoll seat entity a player rides while ragdolled. */
    private static final String RAGDOLL_SEAT =
            "dev.leo.sableplayerragdoll.entity.RagdollSeatEntity";
    private static long nextCheckTick = 0;
    private static long nextPruneTick = 0;
    /** UUIDs seen during the current prune window; used to bound the maps. */
    private static final Set<UUID> SEEN_THIS_PRUNE = new HashSet<>();

    private RagdollVoidRescue() {
    }

    public static void serverTick(MinecraftServer server) {
        if (!TickControllerConfig.ragdollVoidRescue) return;
        // The check cadence is keyed to the server tick count; a tick count below nextCheckTick,
        // including right after reset sets it to 0, means a scan runs on the first tick seen.
        long tick = server.getTickCount();
        if (tick < nextCheckTick) return;
        nextCheckTick = tick + CHECK_INTERVAL_TICKS;
        // resolve runs after the cadence gate, so a missing or mismatched API is probed at most
        // once and then every later call returns here.
        if (!resolve()) return;
        // Periodic hygiene: drop old cooldowns and anchors of ragdolls not seen
        // in any level during the last window.
        boolean prune = tick >= nextPruneTick;
        if (prune) {
            // The prune window is 600 ticks; SEEN_THIS_PRUNE is cleared at its start, so after the
            // levels are scanned it holds exactly the sub-levels present on this pass.
            nextPruneTick = tick + 600; // ~30s
            SEEN_THIS_PRUNE.clear();
        }
        try {
            for (ServerLevel level : server.getAllLevels()) {
                checkLevel(level);
            }
            checkReleasedPlayers(server, tick);
            if (prune) {
                // Cooldown entries older than 6000 ticks (20 * 300) are dropped; they are far past
                // RESCUE_COOLDOWN_TICKS and no longer throttle anything.
                LAST_RESCUE.values().removeIf(t -> tick - t > 20 * 300L);
                // Anchors and terrain flags survive only for sub-levels seen on this pass, which
                // bounds both maps by the live ragdoll count.
                ANCHORS.keySet().retainAll(SEEN_THIS_PRUNE);
                OVER_TERRAIN.keySet().retainAll(SEEN_THIS_PRUNE);
            }
        } catch (Throwable t) {
            // Any failure inside the scan turns the feature off for good until state is reset, so
            // one API mismatch cannot throw every tick.
            state = STATE_DISABLED;
            LOGGER.warn("[CTC] ragdoll void rescue disabled (API mismatch): {}", t.toString());
        }
    }

    private static void checkLevel(ServerLevel level) throws Throwable {
        if (TickControllerConfig.ragdollVoidRescueExcludedDimensions
                .contains(level.dimension().location().toString())) {
            return;
        }
        Object container = getContainer.invoke(level);
        if (container == null) return;
        List<?> subLevels = (List<?>) getAllSubLevels.invoke(container);
        // Iterates a copy because removeSubLevel and expireImmediate may change the container's
        // list during the loop.
        for (Object sub : new ArrayList<>(subLevels)) {
            if ((boolean) isRemoved.invoke(sub)) continue;
            if (!RagdollSubLevelCompat.isRagdollSubLevel(sub)) continue;
            Object pose = logicalPose.invoke(sub);
            if (pose == null) continue;
            if (posePosition == null) {
                // The pose type is only known at run time, so its position accessor is looked up
                // from the first pose seen and cached; reset clears it.
                posePosition = pose.getClass().getMethod("position");
                posePosition.setAccessible(true);
            }
            Vector3dc pos = (Vector3dc) posePosition.invoke(pose);
            UUID id = (UUID) getUniqueId.invoke(sub);
            SEEN_THIS_PRUNE.add(id);
            double y = pos.y();

            // The ragdoll's owning player from its sub-level userdata. Only counts
            // for a real player ragdoll: a mob-ragdoll sub-level also carries
            // userdata, flagged with nonPlayer.
            CompoundTag userTag = (CompoundTag) getUserDataTag.invoke(sub);
            // A sub-level counts as player-owned only when it has a playerId and is not flagged
            // nonPlayer; mob ragdolls carry userdata too.
            UUID userPlayer = (userTag != null && userTag.hasUUID("playerId")
                    && !userTag.getBoolean("nonPlayer"))
                    ? userTag.getUUID("playerId") : null;

            // Track an anchor while the body is above the floor, and whether the
            // column beneath it has terrain. Anchors are taken for every sub-level.
            if (y >= level.getMinBuildHeight() + SAFE_ABOVE_MIN_Y) {
                // putIfAbsent keeps the first position above the floor, so the anchor stays at
                // where the body was before it began to sink.
                ANCHORS.putIfAbsent(id, new Vec3(pos.x(), pos.y(), pos.z()));
                BlockPos top = level.getHeightmapPos(
                        Heightmap.Types.MOTION_BLOCKING,
                        BlockPos.containing(pos.x(), 0, pos.z()));
                // Terrain means the heightmap top is above minBuildHeight + 1; a column whose top
                // sits at the floor is treated as open void.
                OVER_TERRAIN.put(id, top.getY() > level.getMinBuildHeight() + 1);
            }

            // Remember each player ragdoll's whereabouts so a fall past the world
            // after release is still caught (keyed by player UUID).
            if (userPlayer != null) {
                // Anchor if we have one, else the current position lifted to the floor.
                Vec3 graceAnchor = ANCHORS.getOrDefault(id,
                        new Vec3(pos.x(), Math.max(pos.y(), level.getMinBuildHeight() + SAFE_ABOVE_MIN_Y), pos.z()));
                // Refreshed on every scan while the ragdoll exists, so the grace window runs
                // GRACE_TICKS from the last pass on which it was seen.
                PLAYER_GRACE.put(userPlayer, new PlayerWatch(graceAnchor, level.dimension(),
                        level.getServer().getTickCount() + GRACE_TICKS));
            }

            // Only intervene once the body is well below the world floor.
            if (y >= level.getMinBuildHeight() + SAFE_ABOVE_MIN_Y
                    || y >= level.getMinBuildHeight() - TRIGGER_BELOW_MIN_Y) continue;

            // The trigger is y below minBuildHeight - 8; the first clause of the skip test above
            // is implied by the second and adds nothing.
            if (userPlayer != null) {
                // Rescue only when there was terrain under the ragdoll; over open
                // void it is left to fall.
                if (OVER_TERRAIN.getOrDefault(id, true)) {
                    // A missing terrain flag defaults to true, so a sub-level never seen above the
                    // floor is still rescued.
                    rescuePlayer(level, sub, id, userPlayer, pos);
                } else {
                    // The terrain flag stays so later scans leave it falling too; the anchor goes
                    // on the first, so the message is logged once.
                    if (ANCHORS.remove(id) != null) {
                        LOGGER.info("[CTC] ragdoll of {} fell into open void (no terrain above) - letting it fall",
                                userPlayer);
                    }
                    continue;
                }
            } else if (!rescueViaRoot(level, container, id, pos) && !rescueMob(level, sub)) {
                // No owning player, no player-owned root and no matching mob: remove it.
                removeSubLevel.invoke(container, sub, removedReason);
                LOGGER.info("[CTC] removed ragdoll limb {} fallen below the world in {}",
                        id, level.dimension().location());
            }
            // Tracking is dropped after handling, so a sub-level that survives is re-anchored only
            // once it is back above the floor.
            ANCHORS.remove(id);
            OVER_TERRAIN.remove(id);
        }
    }

    /**
     * Expires the ragdoll sub-level, then, if the player is riding a ragdoll seat,
     * teleports them to the recorded anchor (or the surface of the column, or the
     * world spawn). Otherwise the ghost sub-level is just removed.
     */
    private static void rescuePlayer(ServerLevel level, Object sub, UUID torsoId, UUID playerId, Vector3dc pos) throws Throwable {
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(playerId);
        // The seat is matched by class name because the ragdoll mod is only reached reflectively.
        boolean onRagdoll = player != null && player.getVehicle() != null
                && player.getVehicle().getClass().getName().equals(RAGDOLL_SEAT);

        Object physics = physicsSystemGet.invoke(level);
        // The sub-level is expired before the cooldown check, so even a throttled rescue still
        // ends the fallen ragdoll.
        if (physics != null) {
            expireImmediate.invoke(physics, level, sub,
                    "fell below the world (CTC void rescue)", false);
        }

        if (onRagdoll) {
            long now = level.getServer().getTickCount();
            Long last = LAST_RESCUE.get(playerId);
            // The cooldown blocks a second teleport within 100 ticks; the expire above has already
            // run by this point.
            if (last != null && now - last < RESCUE_COOLDOWN_TICKS) return;
            LAST_RESCUE.put(playerId, now);

            Vec3 safe = ANCHORS.get(torsoId);
            if (safe == null) {
                BlockPos top = level.getHeightmapPos(
                        Heightmap.Types.MOTION_BLOCKING,
                        BlockPos.containing(pos.x(), 0, pos.z()));
                // Fallback order is anchor, then the surface of the current column, then the world
                // spawn when that column is void.
                safe = top.getY() > level.getMinBuildHeight() + 1
                        ? Vec3.atBottomCenterOf(top.above())
                        : Vec3.atBottomCenterOf(level.getSharedSpawnPos());
            }
            // Lifted one block above the anchor; zeroing velocity and fall distance keeps the
            // player from dying of the fall just stopped.
            player.teleportTo(level, safe.x, safe.y + 1.0, safe.z, player.getYRot(), player.getXRot());
            player.setDeltaMovement(Vec3.ZERO);
            player.fallDistance = 0.0F;
            LOGGER.info("[CTC] void rescue: {} pulled back to {} {} {} in {}",
                    player.getGameProfile().getName(), (int) safe.x, (int) safe.y, (int) safe.z,
                    level.dimension().location());
            return;
        }

        // Not on a ragdoll: just remove the ghost.
        if (!(boolean) isRemoved.invoke(sub)) {
            Object container = getContainer.invoke(level);
            if (container != null) removeSubLevel.invoke(container, sub, removedReason);
        }
        LOGGER.info("[CTC] removed ghost ragdoll torso {} of {} below the world in {} (player not on a ragdoll, not teleported)",
                torsoId, player != null ? player.getGameProfile().getName() : playerId, level.dimension().location());
    }

    /**
     * After a ragdoll is released the player may fall below the world with no
     * sub-level left to detect. While the grace window lasts and the player is
     * still in the recorded dimension, bring them back to the recorded anchor if
     * they fall below the floor over terrain.
     */
    private static void checkReleasedPlayers(MinecraftServer server, long tick) {
        if (PLAYER_GRACE.isEmpty()) return;
        Iterator<Map.Entry<UUID, PlayerWatch>> it = PLAYER_GRACE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, PlayerWatch> e = it.next();
            // Expired watches are dropped first, even for offline players.
            if (tick > e.getValue().expiresAt()) { it.remove(); continue; }
            ServerPlayer player = server.getPlayerList().getPlayer(e.getKey());
            // An offline player keeps the watch until it expires, so rejoining within the window
            // can still trigger a rescue.
            if (player == null) continue;
            // Still riding its ragdoll -> the sub-level path owns it.
            if (player.getVehicle() != null
                    && player.getVehicle().getClass().getName().equals(RAGDOLL_SEAT)) continue;
            ServerLevel level = server.getLevel(e.getValue().dim());
            // A dimension change or missing level ends the watch; the anchor is only valid in the
            // dimension it came from.
            if (level == null || player.level() != level) { it.remove(); continue; }
            if (TickControllerConfig.ragdollVoidRescueExcludedDimensions
                    .contains(level.dimension().location().toString())) { it.remove(); continue; }
            // Post-release rescue triggers at 2 blocks below the floor, sooner than the sub-level
            // trigger of 8.
            if (player.getY() >= level.getMinBuildHeight() - 2) continue;

            // A column with no solid ground is open void: stop watching.
            BlockPos top = level.getHeightmapPos(
                    Heightmap.Types.MOTION_BLOCKING, player.blockPosition());
            // Uses the player's current column, not the anchor's, to decide whether they fell over
            // void.
            if (top.getY() <= level.getMinBuildHeight() + 1) { it.remove(); continue; }

            Long last = LAST_RESCUE.get(e.getKey());
            if (last != null && tick - last < RESCUE_COOLDOWN_TICKS) continue;
            LAST_RESCUE.put(e.getKey(), tick);
            Vec3 safe = e.getValue().anchor();
            player.teleportTo(level, safe.x, safe.y + 1.0, safe.z, player.getYRot(), player.getXRot());
            player.setDeltaMovement(Vec3.ZERO);
            player.fallDistance = 0.0F;
            it.remove(); // one teleport per release; a fresh ragdoll re-arms it
            LOGGER.info("[CTC] post-ragdoll void rescue: {} released below the world, pulled back to {} {} {} in {}",
                    player.getGameProfile().getName(), (int) safe.x, (int) safe.y, (int) safe.z,
                    level.dimension().location());
        }
    }

    /**
     * Resolves a limb sub-level without an owning player to its linked root. If the
     * root belongs to a player, the player is rescued through the root (when the
     * root was over terrain) and {@code true} is returned.
     */
    private static boolean rescueViaRoot(ServerLevel level, Object container, UUID limbId, Vector3dc pos) throws Throwable {
        UUID rootId = (UUID) linkedRoot.invoke(limbId);
        // A root equal to the limb itself means the limb is its own root and has no separate
        // owner.
        if (rootId == null || rootId.equals(limbId)) return false; // no linked root
        Object root = getSubLevelById.invoke(container, rootId);
        if (root == null || (boolean) isRemoved.invoke(root)) return false;
        CompoundTag rootTag = (CompoundTag) getUserDataTag.invoke(root);
        UUID playerId = (rootTag != null && rootTag.hasUUID("playerId") && !rootTag.getBoolean("nonPlayer"))
                ? rootTag.getUUID("playerId") : null;
        if (playerId == null) return false;

        // Uses the root's terrain flag, not the limb's; the root's tracking is cleared only when
        // it is rescued, so a root left to fall stays left, and true stops the caller removing the limb.
        if (OVER_TERRAIN.getOrDefault(rootId, true)) {
            rescuePlayer(level, root, rootId, playerId, pos);
            ANCHORS.remove(rootId);
            OVER_TERRAIN.remove(rootId);
        }
        return true;
    }

    /**
     * If the sub-level holds a {@code MobRagdollPartBlockEntity}, despawns the
     * source mob entity. Returns {@code true} if a mob was despawned.
     */
    private static boolean rescueMob(ServerLevel level, Object sub) throws Throwable {
        BlockPos center = RagdollSubLevelCompat.plotCenterBlock(sub);
        Level subLevelLevel = RagdollSubLevelCompat.level(sub);
        if (center == null || subLevelLevel == null) return false;
        BlockEntity be = subLevelLevel.getBlockEntity(center);
        if (be == null || !be.getClass().getName()
                .equals("dev.leo.sableplayerragdoll.mob.block.entity.MobRagdollPartBlockEntity")) {
            return false;
        }
        Object sourceId = be.getClass().getMethod("sourceEntityId").invoke(be);
        // Only a UUID source id identifies the mob; anything else sends the sub-level to plain
        // removal.
        if (!(sourceId instanceof UUID uuid)) return false;
        Object entity = level.getEntity(uuid);
        if (!(entity instanceof LivingEntity living)) return false;
        mobDespawn.invoke(level, living);
        LOGGER.info("[CTC] void rescue: mob ragdoll of {} despawned below the world in {}",
                living.getType().builtInRegistryHolder().key().location(), level.dimension().location());
        return true;
    }

    private static boolean resolve() {
        if (state != STATE_UNRESOLVED) return state == STATE_READY;
        // Both mods must be loaded; otherwise the feature stays disabled without trying any
        // lookups.
        if (!ModList.get().isLoaded("sable") || !ModList.get().isLoaded("sable_player_ragdoll")) {
            state = STATE_DISABLED;
            return false;
        }
        try {
            MethodHandles.Lookup lk = MethodHandles.publicLookup();
            Class<?> containerCls = Class.forName("dev.ryanhcode.sable.api.sublevel.SubLevelContainer");
            Class<?> serverContainerCls = Class.forName("dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer");
            Class<?> subLevelCls = Class.forName("dev.ryanhcode.sable.sublevel.SubLevel");
            Class<?> serverSubLevelCls = Class.forName("dev.ryanhcode.sable.sublevel.ServerSubLevel");
            Class<?> reasonCls = Class.forName("dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason");
            Class<?> physicsCls = Class.forName("dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem");

            // publicLookup only reaches public members, so a non-public target ends in the catch
            // and disables the feature.
            getContainer = lk.findStatic(containerCls, "getContainer",
                    MethodType.methodType(serverContainerCls, ServerLevel.class));
            getAllSubLevels = lk.findVirtual(containerCls, "getAllSubLevels", MethodType.methodType(List.class));
            removeSubLevel = lk.findVirtual(containerCls, "removeSubLevel",
                    MethodType.methodType(void.class, subLevelCls, reasonCls));
            getUniqueId = lk.findVirtual(subLevelCls, "getUniqueId", MethodType.methodType(UUID.class));
            isRemoved = lk.findVirtual(subLevelCls, "isRemoved", MethodType.methodType(boolean.class));
            getUserDataTag = lk.findVirtual(serverSubLevelCls, "getUserDataTag", MethodType.methodType(CompoundTag.class));
            logicalPose = subLevelCls.getMethod("logicalPose");
            logicalPose.setAccessible(true);
            physicsSystemGet = lk.findStatic(physicsCls, "get", MethodType.methodType(physicsCls, Level.class));

            // The raw cast lets Enum.valueOf take a class known only at run time.
            @SuppressWarnings({"unchecked", "rawtypes"})
            Object reason = Enum.valueOf((Class) reasonCls, "REMOVED");
            removedReason = reason;

            Class<?> expireCls = Class.forName("dev.leo.sableplayerragdoll.physics.RagdollExpireHelper");
            expireImmediate = lk.findStatic(expireCls, "expireImmediate",
                    MethodType.methodType(void.class, physicsCls, ServerLevel.class, serverSubLevelCls, String.class, boolean.class));
            Class<?> mobCls = Class.forName("dev.leo.sableplayerragdoll.mob.MobRagdollAssembly");
            mobDespawn = lk.findStatic(mobCls, "despawn", MethodType.methodType(void.class, ServerLevel.class, LivingEntity.class));
            // Load the assembly helper from the classloader that loaded the expire helper.
            linkedRoot = lk.findStatic(expireCls.getClassLoader()
                            .loadClass("dev.leo.sableplayerragdoll.physics.RagdollAssemblyHelper"), "linkedRoot",
                    MethodType.methodType(UUID.class, UUID.class));
            getSubLevelById = lk.findVirtual(containerCls, "getSubLevel",
                    MethodType.methodType(subLevelCls, UUID.class));
            // state becomes READY only after every handle resolved; a partial resolve leaves it
            // DISABLED.
            state = STATE_READY;
            LOGGER.info("[CTC] ragdoll void rescue armed");
        } catch (Throwable t) {
            state = STATE_DISABLED;
            LOGGER.warn("[CTC] ragdoll void rescue unavailable (API mismatch): {}", t.toString());
        }
        return state == STATE_READY;
    }

    /**
     * Clears all tracking and timers but not state, so a resolved or disabled API stays that way.
     */
    public static void reset() {
        ANCHORS.clear();
        OVER_TERRAIN.clear();
        PLAYER_GRACE.clear();
        LAST_RESCUE.clear();
        SEEN_THIS_PRUNE.clear();
        nextCheckTick = 0;
        nextPruneTick = 0;
        posePosition = null;
    }
}
