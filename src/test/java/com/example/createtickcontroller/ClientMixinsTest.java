/*
 * Loads the mod, builds one client shared by every test, then drives the game's own paths. These
 * are level ticks for Create machines, the sound manager, particle break effects, the breaking
 * overlay, depot item rendering, model part lookups, barrel count labels and ragdoll renderers.
 * The tests change static config fields directly and put most of them back afterwards. Sound tests
 * start with nextWindow so plays from earlier tests do not count against the caps.
 */
package com.example.createtickcontroller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.createtickcontroller.client.BarrelCountCache;
import com.example.createtickcontroller.client.CullingExclusions;
import com.example.createtickcontroller.config.TickControllerClientConfig;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.logistics.depot.DepotRenderer;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity;
import dev.leo.sableplayerragdoll.mob.block.entity.MobRagdollPartBlockEntity;
import dev.leo.sableplayerragdoll.mob.client.MobRagdollPartBlockEntityRenderer;
import dev.leo.sableplayerragdoll.neoforge.client.AccessoriesRenderHelper;
import dev.leo.sableplayerragdoll.neoforge.client.CuriosRenderHelper;
import dev.leo.sableplayerragdoll.neoforge.client.RagdollPartBlockEntityRenderer;
import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.stream.IntStream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.p3pp3rf1y.sophisticatedcore.util.CountAbbreviator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** The client mixins acting on the game's calls. */
class ClientMixinsTest {
    /**
     * Static, so JUnit fills it before the BeforeAll method that loads the mod into it.
     */
    @TempDir
    static Path dir;
    static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        Launcher.load(Dist.CLIENT, dir);
        mc = Launcher.buildClient();
    }

    /** Plays the sound and says whether the engine started it. */
    private static boolean play(SoundInstance sound) {
        // The time budget follows this machine's speed (a slow run spends it in a few plays), so it is off here.
        TickControllerClientConfig.soundBudgetNanos = 0;
        // A sound the mixins drop never joins the playing list, so growth in its size tells a
        // started sound apart.
        int before = mc.getSoundManager().getPlaying().size();
        mc.getSoundManager().play(sound);
        return mc.getSoundManager().getPlaying().size() > before;
    }

    /**
     * The sound sits distance blocks along x from (0.5, 64, 0.5) and is not relative.
     */
    private static SoundInstance block(String id, float volume, double distance) {
        return new SimpleSoundInstance(ResourceLocation.parse(id), SoundSource.BLOCKS, volume, 0.5 + distance, 64, 0.5, false);
    }

    /** Moves the client on by a full 20-tick window, so the per-tick and per-second counts start over. */
    private static void nextWindow() {
        for (int i = 0; i < 20; i++) mc.level.tick();
    }

    @Test
    void createClientTicksFollowTheDistanceBands() {
        // Block entities are taken in level order; the checks below rely on the first three being
        // the machines at 10, 50 and 100 blocks.
        List<SmartBlockEntity> machines = new ArrayList<>();
        for (BlockEntity be : mc.level.blockEntities()) if (be instanceof SmartBlockEntity s) machines.add(s);
        long[] before = machines.stream().mapToLong(s -> s.ticks).toArray();
        nextWindow();
        // Two windows are 40 ticks: 40 at full rate, 20 at half and 10 at a quarter.
        nextWindow();
        // Machines 10, 50 and 100 blocks in front of the camera: full, mid (1/2) and far (1/4) rate.
        assertArrayEquals(new long[] {40, 20, 10}, IntStream.range(0, 3).mapToLong(i -> machines.get(i).ticks - before[i]).toArray());
        // Excluding the press class lifts throttling for one window.
        CullingExclusions.setPatterns(List.of("MechanicalPressBlockEntity"));
        nextWindow();
        // Patterns are cleared before the switch is turned off, so the next window's full rate
        // comes from the switch alone.
        CullingExclusions.setPatterns(List.of());
        TickControllerClientConfig.setEnabled(false);
        nextWindow();
        TickControllerClientConfig.setEnabled(true);
        // Each of the last two windows adds a full 20 to every machine: 40+20+20 = 80, 20+20+20 =
        // 60, 10+20+20 = 50.
        assertArrayEquals(new long[] {80, 60, 50}, IntStream.range(0, 3).mapToLong(i -> machines.get(i).ticks - before[i]).toArray());
    }

    @Test
    void farBlockSoundsAreDroppedUnlessLoud() {
        nextWindow();
        assertFalse(play(block("create:cog", 1f, 60)));
        // Only the volume differs, so a drop at 1 and a start at 2 show that loudness lets a far
        // sound through.
        assertTrue(play(block("create:cog", 2f, 60)));
    }

    @Test
    void soundOnASubLevelIsMeasuredWhereItIsSeen() {
        nextWindow();
        // A ship posed 20 blocks from the player: its plot is far away, its sounds are heard near.
        SubLevel ship = new ClientSubLevelContainer(mc.level).createSubLevel("ship", 20.5, 64, 0.5);
        // The sound is placed at the plot's centre, where it is stored, while the ship is seen 20
        // blocks away.
        BlockPos c = ship.getPlot().getCenterBlock();
        SoundInstance onShip = new SimpleSoundInstance(ResourceLocation.parse("create:cog"), SoundSource.BLOCKS, 1f, c.getX(), c.getY(), c.getZ(), false);
        assertTrue(play(onShip));
        // With the last Sable value false the same sound is dropped; the next line sets it back to
        // true for the other tests.
        TickControllerClientConfig.setSableValues(true, 32, 48, false);
        assertFalse(play(onShip));
        TickControllerClientConfig.setSableValues(true, 32, 48, true);
    }

    @Test
    void soundCapsCutSpamAndFloods() {
        nextWindow();
        int started = 0;
        // Replays one id nine times within a window; every start beyond soundSpamCap is refused.
        for (int i = 0; i < 9; i++) if (play(block("create:spam", 1f, 20))) started++;
        assertEquals(TickControllerClientConfig.soundSpamCap, started);

        // A new window resets the counts, and twenty distinct ids keep the per-id spam cap out of
        // play, so only soundMaxPerTick limits the starts.
        nextWindow();
        started = 0;
        for (int i = 0; i < 20; i++) if (play(block("create:flood" + i, 1f, 20))) started++;
        assertEquals(TickControllerClientConfig.soundMaxPerTick, started);
        // Past the caps: protected distance, relative and tickable sounds still start.
        assertTrue(play(block("create:near", 1f, 4)));
        // A relative sound 90 blocks out starts despite its distance and both caps.
        assertTrue(play(new SimpleSoundInstance(ResourceLocation.parse("ui:click"), SoundSource.BLOCKS, 1f, 90, 64, 0, true)));
        assertTrue(play(new Tickable()));
    }

    /**
     * A tickable sound that never stops and does nothing when ticked, placed 100 blocks out and
     * not relative.
     */
    private static final class Tickable extends SimpleSoundInstance implements TickableSoundInstance {
        Tickable() { super(ResourceLocation.parse("create:whistle"), SoundSource.BLOCKS, 1f, 100, 64, 0, false); }
        @Override public boolean isStopped() { return false; }
        @Override public void tick() {}
    }

    @Test
    void breakParticlesFollowDistanceAndThinning() {
        TickControllerClientConfig.setRenderExtras(0, 48, 4, 32);
        List<?> particles = mc.particleEngine.getParticles();
        // The engine's live list is cleared so the sizes below count only these breaks. A full
        // stone cube breaks into 4×4×4 = 64 particles in the game, and 16 is one in four of them.
        particles.clear();
        mc.particleEngine.destroy(new BlockPos(60, 64, 0), Blocks.STONE.defaultBlockState());
        assertEquals(0, particles.size());
        mc.particleEngine.destroy(new BlockPos(5, 64, 0), Blocks.STONE.defaultBlockState());
        assertEquals(16, particles.size());
    }

    @Test
    void breakOverlayIsCutBeyondItsDistance() {
        // The overlay at z 20 lies past the last value 16 and draws nothing; at z 10 it draws
        // once.
        TickControllerClientConfig.setRenderExtras(0, 48, 1, 16);
        MultiBufferSource buffer = new MultiBufferSource();
        mc.getBlockRenderer().renderBreakingTexture(Blocks.STONE.defaultBlockState(), new BlockPos(0, 65, 20), new PoseStack(), buffer);
        assertEquals(0, buffer.getDrawn().size());
        mc.getBlockRenderer().renderBreakingTexture(Blocks.STONE.defaultBlockState(), new BlockPos(0, 65, 10), new PoseStack(), buffer);
        assertEquals(1, buffer.getDrawn().size());
    }

    /**
     * Renders one stack on a depot with a fixed Random(1), so the copy count depends only on the
     * stack and config. Returns how many draws it made.
     */
    private static int depotCopies(ItemStack stack) {
        MultiBufferSource buffer = new MultiBufferSource();
        DepotRenderer.renderItem(mc.level, new PoseStack(), buffer, 0, 0, stack, 0, new Random(1), Vec3.ZERO, false);
        return buffer.getDrawn().size();
    }

    @Test
    void depotItemCopiesAreCapped() {
        // A cap of 2 limits a 64-stack to 2 copies; with 0 the same stack draws 4.
        TickControllerClientConfig.setRenderExtras(2, 48, 1, 32);
        assertEquals(2, depotCopies(new ItemStack(Items.IRON_INGOT, 64)));
        TickControllerClientConfig.setRenderExtras(0, 48, 1, 32);
        assertEquals(4, depotCopies(new ItemStack(Items.IRON_INGOT, 64)));
    }

    @Test
    void modelPartLookupsAreCachedWhileEnabled() {
        // arm sits two levels below the root, under body, so finding it needs a recursive search.
        ModelPart arm = new ModelPart(Map.of());
        ModelPart root = new ModelPart(Map.of("body", new ModelPart(Map.of("arm", arm))));
        HierarchicalModel<Object> model = new HierarchicalModel<>() {
            @Override public ModelPart root() { return root; }
        };
        assertEquals(arm, model.getAnyDescendantWithName("arm").orElseThrow());
        assertEquals(arm, model.getAnyDescendantWithName("arm").orElseThrow());
        // searches counts real tree walks, so a count of 1 means the second lookup came from the
        // cache.
        assertEquals(1, model.searches);
        // With the cache off the lookup walks the tree again, raising the count to 2; the cache is
        // then switched back on.
        TickControllerClientConfig.modelPartLookupCache = false;
        model.getAnyDescendantWithName("arm");
        TickControllerClientConfig.modelPartLookupCache = true;
        assertEquals(2, model.searches);
    }

    @Test
    void barrelCountLabelsAreServedFromTheCache() {
        // computed counts real abbreviations; two equal calls raising it by one mean the second
        // was served from BarrelCountCache.
        int before = CountAbbreviator.computed;
        assertEquals("12k", CountAbbreviator.abbreviate(12_345, 4));
        assertEquals("12k", CountAbbreviator.abbreviate(12_345, 4));
        assertEquals(before + 1, CountAbbreviator.computed);
        assertNotNull(BarrelCountCache.getAbbreviation(12_345, 4));
    }

    @Test
    void ragdollRenderShortcutsFollowTheirOptions() {
        MobRagdollPartBlockEntity mobPart = new MobRagdollPartBlockEntity(BlockPos.containing(0, 0, 0), Blocks.STONE.defaultBlockState(), UUID.randomUUID());
        RagdollPartBlockEntity limb = new RagdollPartBlockEntity(new BlockPos(1, 0, 0), Blocks.STONE.defaultBlockState());
        Map<String, List<ItemStack>> stored = Map.of("head", List.of(new ItemStack(Items.IRON_INGOT, 1)));
        LivingEntity body = new LivingEntity(EntityType.ZOMBIE, mc.level);
        // Each round sets all three ragdoll options to the same value, first on and then off.
        for (boolean on : new boolean[] {true, false}) {
            TickControllerClientConfig.setRagdollValues(on, on, on);
            // One buffer per round collects the mob part, accessories and curios draws together.
            MultiBufferSource buffer = new MultiBufferSource();
            new MobRagdollPartBlockEntityRenderer().render(mobPart, 0, new PoseStack(), buffer, 0, 0);
            assertEquals(on, buffer.getDrawn().get(0).startsWith("mob part"));
            AccessoriesRenderHelper.renderFromStored(limb, stored, body, null, new PoseStack(), buffer, 0, 0);
            CuriosRenderHelper.renderFromStored(limb, stored, body, null, new PoseStack(), buffer, 0, 0);
            // With the options on only the mob part draws, 1 in all; off, each helper adds one
            // draw, 3 in all.
            assertEquals(on ? 1 : 3, buffer.getDrawn().size());
            // A new renderer each round, so skinLookups counts only this round's two renders: 1
            // when on, 2 when off.
            RagdollPartBlockEntityRenderer limbRenderer = new RagdollPartBlockEntityRenderer();
            limbRenderer.render(limb, 0, new PoseStack(), buffer, 0, 0);
            limbRenderer.render(limb, 0, new PoseStack(), buffer, 0, 0);
            assertEquals(on ? 1 : 2, limbRenderer.skinLookups);
        }
    }
}
