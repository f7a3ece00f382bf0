/*
 * Loads the mod, builds a client and registers a chest renderer that only draws a marker, so any
 * draw proves the dispatcher let the chest through. renders runs one block entity through the
 * dispatcher and reports whether anything was drawn. The culling test sets two distances and
 * checks presses and chests at several z positions, then lifts culling for presses with an
 * exclusion. The harvester test ticks the level, renders a frame and checks the blade pose its
 * Flywheel visual sets.
 */
package com.example.createtickcontroller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.createtickcontroller.client.CullingExclusions;
import com.example.createtickcontroller.client.HarvesterBladeVisual;
import com.example.createtickcontroller.config.TickControllerClientConfig;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.content.contraptions.actors.harvester.HarvesterBlockEntity;
import com.simibubi.create.content.kinetics.press.MechanicalPressBlockEntity;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.visualization.VisualizationHelper;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.api.distmarker.Dist;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** Block-entity render culling and the harvester's Flywheel visual in client frames. */
class ClientRenderTest {
    @TempDir
    static Path dir;
    static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        Launcher.load(Dist.CLIENT, dir);
        mc = Launcher.buildClient();
        mc.getBlockEntityRenderDispatcher().register(ChestBlockEntity.TYPE, (b, pt, ps, buf, l, o) -> buf.draw("chest"));
    }

    private static boolean renders(BlockEntity be) {
        be.setLevel(mc.level);
        MultiBufferSource buffer = new MultiBufferSource();
        // prepare sets the dispatcher camera that the cull mixin reads, so it must come before
        // render.
        mc.getBlockEntityRenderDispatcher().prepare(mc.level, mc.gameRenderer.getMainCamera());
        mc.getBlockEntityRenderDispatcher().render(be, 0, new PoseStack(), buffer);
        return !buffer.getDrawn().isEmpty();
    }

    private static BlockEntity press(int z) {
        // Placed at x 0, y 65 along z; a negative z lies behind the camera here.
        return new MechanicalPressBlockEntity(AllBlockEntityTypes.MECHANICAL_PRESS.get(), new BlockPos(0, 65, z), Blocks.STONE.defaultBlockState());
    }

    @Test
    void blockEntitiesAreCulledByDistanceAndBehindTheCamera() {
        // Create machines use the first distance and other block entities the second. A chest at
        // 30 is within 32 yet culled, because 30 exceeds 24.
        TickControllerClientConfig.setRenderDistance(32);
        TickControllerClientConfig.setOtherRenderDistance(24);
        assertEquals(List.of(true, false, false), List.of(renders(press(20)), renders(press(40)), renders(press(-10))));
        assertEquals(List.of(true, false), List.of(renders(new ChestBlockEntity(new BlockPos(0, 65, 20), Blocks.CHEST.defaultBlockState())),
                renders(new ChestBlockEntity(new BlockPos(0, 65, 30), Blocks.CHEST.defaultBlockState()))));
        // Matching the press class name turns off both the distance cull and the behind-camera
        // cull for presses.
        CullingExclusions.setPatterns(List.of("MechanicalPressBlockEntity"));
        assertTrue(renders(press(40)) && renders(press(-10)));
        CullingExclusions.setPatterns(List.of());
    }

    @Test
    void harvesterBladeIsPosedByItsVisualEachFrame() throws Exception {
        HarvesterBlockEntity harvester = null;
        for (BlockEntity be : mc.level.blockEntities()) if (be instanceof HarvesterBlockEntity h) harvester = h;
        // The expected angle below reads the game time after these ticks, so both sides agree on
        // it.
        for (int i = 0; i < 7; i++) mc.level.tick();
        MultiBufferSource frame = Launcher.renderFrame(mc, 0);
        HarvesterBladeVisual visual = assertInstanceOf(HarvesterBladeVisual.class, VisualizationHelper.visualFor(harvester, 0));
        assertTrue(frame.getDrawn().stream().noneMatch(d -> d.startsWith("harvester")), "vanilla renderer skipped");
        // The blade instance is private, so it is read by reflection.
        Field f = HarvesterBladeVisual.class.getDeclaredField("blade");
        f.setAccessible(true);
        TransformedInstance blade = (TransformedInstance) f.get(visual);
        // Facing north, the hinge sits at (3, 64.375, 4.4375); a point one block up the blade from
        // it turns with the blade angle, time in seconds times speed.
        double angle = Math.toRadians(mc.level.getGameTime() / 20.0 * harvester.getAnimatedSpeed() % 360);
        // The rotation turns about the x axis, so x stays 3 while y and z follow the cos and sin
        // of the angle; 1e-4 absorbs float error.
        Vector3f tip = blade.pose.transformPosition(new Vector3f(0, 1.375f, 0.5625f));
        assertEquals(3, tip.x, 1e-4);
        assertEquals(64.375 + Math.cos(angle), tip.y, 1e-4);
        assertEquals(4.4375 + Math.sin(angle), tip.z, 1e-4);
    }
}
