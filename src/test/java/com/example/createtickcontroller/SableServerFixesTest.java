/*
 * Shares one server, its overworld and that level's Sable sub-level container across every test,
 * all built once before them. It checks what the server tick does to sub-levels and players: the
 * world-border fast path, the sweep of ragdolls no assembly is registered for, and the handling of
 * ragdolls dropped to y -80. A ragdoll is a new sub-level with a ragdoll part block at its plot
 * centre. Registering it with RagdollAssemblyHelper links it to an assembly id, and a playerId tag
 * ties it to a player.
 */
package com.example.createtickcontroller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.createtickcontroller.config.TickControllerConfig;
import com.mojang.authlib.GameProfile;
import dev.leo.sableplayerragdoll.block.RagdollPartBlock;
import dev.leo.sableplayerragdoll.entity.RagdollSeatEntity;
import dev.leo.sableplayerragdoll.mob.block.entity.MobRagdollPartBlockEntity;
import dev.leo.sableplayerragdoll.physics.RagdollAssemblyHelper;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.border.WorldBorder;
import net.neoforged.api.distmarker.Dist;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** The Sable and ragdoll fixes run by the server tick, with both mods loaded. */
class SableServerFixesTest {
    @TempDir
    static Path dir;
    static MinecraftServer server;
    static ServerLevel level;
    static ServerSubLevelContainer container;

    @BeforeAll
    static void start() throws Exception {
        Launcher.load(Dist.CLIENT, dir);
        server = Launcher.buildServer();
        level = server.overworld();
        container = SubLevelContainer.getContainer(level);
    }

    private static void tick(int n) {
        for (int i = 0; i < n; i++) server.tickServer();
    }

    /** A ragdoll sub-level: a ragdoll block at its plot centre, posed at the given spot. */
    private static ServerSubLevel ragdoll(double x, double y, double z) {
        ServerSubLevel sub = container.createSubLevel("ragdoll", x, y, z);
        level.setBlock(sub.getPlot().getCenterBlock(), RagdollPartBlock.INSTANCE.defaultBlockState());
        return sub;
    }

    /**
     * The border is re-read each tick. A 1000-wide border gets the level set on it, and the game's
     * default size clears it again. With the fast path turned off for one tick, the border holds
     * the level again even at the default size, and it keeps it after the flag is turned back on.
     */
    @Test
    void borderFastPathFollowsThePlotRegion() {
        WorldBorder border = level.getWorldBorder();
        tick(1);
        // At start the border has no level attached.
        assertNull(border.sable$getLevel());
        border.setSize(1000);
        tick(1);
        assertSame(level, border.sable$getLevel());
        border.setSize(5.9999968E7);
        tick(1);
        assertNull(border.sable$getLevel());
        TickControllerConfig.sableBorderFastPath = false;
        tick(1);
        TickControllerConfig.sableBorderFastPath = true;
        assertSame(level, border.sable$getLevel());
    }

    /**
     * The sweep period is ragdollOrphanSweepSeconds × 20 ticks. One period plus a tick covers the
     * first sweep, which only marks the unregistered ragdoll; the second period removes it, while
     * the registered one stays.
     */
    @Test
    void orphanedRagdollIsRemovedOnTheSecondSweep() {
        ServerSubLevel orphan = ragdoll(0.5, 80, 0.5), live = ragdoll(2.5, 80, 0.5);
        RagdollAssemblyHelper.register(live.getUniqueId(), live.getUniqueId());
        tick(TickControllerConfig.ragdollOrphanSweepSeconds * 20 + 1);
        assertFalse(orphan.isRemoved(), "one sweep only marks it");
        tick(TickControllerConfig.ragdollOrphanSweepSeconds * 20);
        assertTrue(orphan.isRemoved());
        assertFalse(live.isRemoved());
    }

    /**
     * Alex rides a ragdoll seat and is tied to the ragdoll at y 70 by the playerId tag. Once the
     * ragdoll is dropped to y -80, it is removed and Alex is placed at x 0.5, y 71.
     */
    @Test
    void fallenPlayerRagdollIsEndedAndThePlayerPulledBackThenWatchedOnce() {
        ServerPlayer alex = new ServerPlayer(level, new GameProfile(UUID.randomUUID(), "Alex"));
        level.addFreshEntity(alex);
        server.getPlayerList().placeNewPlayer(alex);
        alex.startRiding(new RagdollSeatEntity(level));
        ServerSubLevel body = ragdoll(0.5, 70, 0.5);
        RagdollAssemblyHelper.register(body.getUniqueId(), body.getUniqueId());
        body.getUserDataTag().putUUID("playerId", alex.getUUID());
        tick(6);
        body.logicalPose().position().y = -80;
        tick(6);
        assertTrue(body.isRemoved());
        assertEquals(0.5, alex.getX());
        assertEquals(71.0, alex.getY());

        // Released, the player falls below the floor over terrain: pulled back once, after the cooldown.
        alex.setPos(0.5, -70, 0.5);
        tick(100);
        assertEquals(71.0, alex.getY());
        alex.setPos(0.5, -70, 0.5);
        // Within these 110 ticks the second fall is left alone, so the player stays at y -70.
        tick(110);
        assertEquals(-70.0, alex.getY());
    }

    /**
     * Once all four sub-levels are at y -80, an excluded dimension leaves everything in place.
     * Otherwise, the player ragdoll at x 5000 and the limb linked to it are left to fall, the
     * zombie whose UUID the mob part carries is despawned, and the unlinked limb at x 3.5 is
     * removed.
     */
    @Test
    void voidMobAndExcludedDimensionCases() {
        ServerSubLevel overVoid = ragdoll(5000.5, 70, 0.5);
        overVoid.getUserDataTag().putUUID("playerId", UUID.randomUUID());
        ServerSubLevel voidLimb = ragdoll(5001.5, 70, 0.5);
        RagdollAssemblyHelper.register(voidLimb.getUniqueId(), overVoid.getUniqueId());
        LivingEntity zombie = new LivingEntity(EntityType.ZOMBIE, level);
        level.addFreshEntity(zombie);
        // The mob part's block entity carries the zombie's UUID, which ties that sub-level to the
        // mob.
        ServerSubLevel mobPart = container.createSubLevel("mob", 1.5, 70, 0.5);
        level.addBlockEntity(new MobRagdollPartBlockEntity(mobPart.getPlot().getCenterBlock(),
                RagdollPartBlock.INSTANCE.defaultBlockState(), zombie.getUUID()), null);
        ServerSubLevel limb = ragdoll(3.5, 70, 0.5);
        tick(6);
        for (ServerSubLevel s : new ServerSubLevel[] {overVoid, voidLimb, mobPart, limb}) s.logicalPose().position().y = -80;

        // Listing the overworld by its id stops any removal for these six ticks.
        TickControllerConfig.ragdollVoidRescueExcludedDimensions = Set.of("minecraft:overworld");
        tick(6);
        assertFalse(limb.isRemoved() || zombie.isRemoved());
        TickControllerConfig.ragdollVoidRescueExcludedDimensions = Set.of();
        tick(6);
        assertFalse(overVoid.isRemoved(), "left to fall over open void");
        assertTrue(zombie.isRemoved(), "mob despawned");
        assertTrue(limb.isRemoved(), "unowned limb removed");
        tick(6);
        assertFalse(overVoid.isRemoved() || voidLimb.isRemoved(), "still left to fall on the next scan");
    }
}
