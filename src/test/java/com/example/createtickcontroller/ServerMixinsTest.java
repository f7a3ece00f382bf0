/*
 * Builds one server and keeps its overworld for all tests, then calls the game directly to check
 * three mixins. The first is saving held sub-levels right after a removal in the same tick. The
 * second is an entity discarded by a join listener. The third is the trace written to standard
 * error for item entities removed before being added.
 */
package com.example.createtickcontroller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.createtickcontroller.config.TickControllerConfig;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** The server mixins acting on the game's calls. */
class ServerMixinsTest {
    @TempDir
    static Path dir;
    static ServerLevel level;

    @BeforeAll
    static void start() throws Exception {
        Launcher.load(Dist.CLIENT, dir);
        MinecraftServer server = Launcher.buildServer();
        level = server.overworld();
    }

    /**
     * Runs the same steps with the guard off, then on: create, process chunk changes so the wreck
     * is held, remove it, then save. With the guard off, the save throws IllegalStateException and
     * pending removals are processed so the next round starts clear. With it on, the save succeeds
     * and the wreck is no longer held.
     */
    @Test
    void saveAfterARemovalInTheSameTickSucceedsOnlyWithTheGuard() {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        for (boolean guard : new boolean[] {false, true}) {
            TickControllerConfig.sableSaveGuard = guard;
            ServerSubLevel wreck = container.createSubLevel("wreck", 0, 80, 0);
            container.getHoldingChunkMap().processChanges();
            container.removeSubLevel(wreck, SubLevelRemovalReason.REMOVED);
            if (guard) {
                container.getHoldingChunkMap().saveAll();
                assertFalse(container.getHoldingChunkMap().getHeldSubLevels().contains(wreck));
            } else {
                assertThrows(IllegalStateException.class, () -> container.getHoldingChunkMap().saveAll());
                container.processSubLevelRemovals();
            }
        }
    }

    @Test
    void entityRemovedByAJoinListenerIsNotAdded() {
        // The listener discards only empty item entities, so the full stack below is added.
        NeoForge.EVENT_BUS.addListener((EntityJoinLevelEvent e) -> {
            if (e.getEntity() instanceof ItemEntity item && item.getItem().isEmpty()) item.discard();
        });
        ItemEntity empty = new ItemEntity(level, 0, 70, 0, ItemStack.EMPTY);
        assertFalse(level.addFreshEntity(empty));
        assertNull(level.getEntity(empty.getUUID()));
        ItemEntity full = new ItemEntity(level, 0, 70, 0, new ItemStack(Items.IRON_INGOT, 3));
        assertTrue(level.addFreshEntity(full));
    }

    /**
     * Standard error is swapped for an in-memory stream and restored in finally. Two items removed
     * back to back fall within one interval, so only one trace is expected, and its stack names
     * this test class.
     */
    @Test
    void prematureItemRemovalIsTracedOncePerInterval() {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            new ItemEntity(level, 1, 70, 1, new ItemStack(Items.IRON_INGOT, 1)).remove(Entity.RemovalReason.DISCARDED);
            new ItemEntity(level, 2, 70, 2, new ItemStack(Items.IRON_INGOT, 1)).remove(Entity.RemovalReason.DISCARDED);
        } finally {
            System.setErr(err);
        }
        String log = out.toString();
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of times the message occurs.
        assertEquals(1, log.split("removed \\(DISCARDED\\) before being added", -1).length - 1, log);
        assertTrue(log.contains("at com.example.createtickcontroller.ServerMixinsTest"), log);
    }
}
