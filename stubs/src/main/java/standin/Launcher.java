// Stands in for the NeoForge loader and the Minecraft game (not the real ones): it loads the mod the
// way FML does (mod bus, @Mod and @EventBusSubscriber classes, configs, setup events), builds a small
// world and runs it at 20 ticks per second as a server, or as a client with its own level and frames.
package standin;

import com.mojang.authlib.GameProfile;
import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.content.contraptions.actors.harvester.HarvesterBlock;
import com.simibubi.create.content.contraptions.actors.harvester.HarvesterBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.press.MechanicalPressBlockEntity;
import com.simibubi.create.content.trains.station.StationBlockEntity;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import dev.engine_room.flywheel.lib.visualization.VisualizationHelper;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.config.ModConfigs;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.p3pp3rf1y.sophisticatedstorage.block.BarrelBlockEntity;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Launcher {
    private static final Logger LOGGER = LoggerFactory.getLogger("Launcher");
    /** The mods the stand-ins play, declared loaded beside the mod itself. */
    public static final String[] STAND_IN_MODS = {"minecraft", "neoforge", "create", "flywheel", "sable",
            "sable_player_ragdoll", "sophisticatedcore", "sophisticatedstorage"};

    private Launcher() {}

    /** The loaded mod: its container and mod bus. */
    public record LoadedMod(String modId, ModContainer container, IEventBus modBus, Object instance) {}

    // ===== The loader's part =====

    /** Loads the mod on the given side with its config files in {@code configDir}, as FML does. */
    public static LoadedMod load(Dist dist, Path configDir) throws Exception {
        FMLEnvironment.dist = dist;
        ModList.get().declare(STAND_IN_MODS);
        Path root = modRoot();
        String modClass = null;
        List<String[]> subscribers = new ArrayList<>();
        for (Path file : classFiles(root)) {
            Map<String, Object> mod = new java.util.HashMap<>(), sub = new java.util.HashMap<>();
            String name = scan(file, mod, sub);
            // The last class found with an @Mod value wins. NeoForge also reads @Mod's dist
            // attribute to pick a class for each side, and this stub ignores it.
            if (mod.containsKey("value")) modClass = name;
            if (sub.containsKey("present")) {
                subscribers.add(new String[] {name, String.valueOf(sub.getOrDefault("bus", "GAME"))});
            }
        }
        if (modClass == null) throw new IllegalStateException("No @Mod class under " + root);
        Class<?> type = Class.forName(modClass);
        String modId = type.getAnnotation(Mod.class).value();
        ModList.get().declare(modId);
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(modId, modBus);
        for (String[] s : subscribers) {
            Class<?> c = Class.forName(s[0]);
            // Only the mod id decides here. FML also skips a subscriber whose value() lists sides
            // other than the running one, and this stub never reads that attribute.
            if (!c.getAnnotation(EventBusSubscriber.class).modid().equals(modId)) continue;
            (EventBusSubscriber.Bus.valueOf(s[1]) == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
        }
        // FML accepts a constructor taking any of IEventBus, ModContainer and Dist. This stub
        // needs exactly (IEventBus, ModContainer) and fails on any other signature.
        Object instance = type.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        // Every config of the mod loads here, right after construction. NeoForge loads server
        // configs only when a server starts its world.
        for (ModConfig config : ModConfigs.getModConfigs(modId)) ConfigTracker.loadConfig(config, configDir);
        if (dist.isClient()) {
            // No FMLCommonSetupEvent is posted before this. FML fires common setup on both sides.
            FMLClientSetupEvent setup = modBus.post(new FMLClientSetupEvent());
            setup.runQueuedWork();
            container.getCustomExtension(IConfigScreenFactory.class)
                    .ifPresent(f -> LOGGER.info("Config screen registered for {}: {}", modId, f.createScreen(container, null).getClass().getName()));
        }
        LOGGER.info("Loaded {} ({}) on {}", modId, type.getName(), dist);
        return new LoadedMod(modId, container, modBus, instance);
    }

    /** The folder or jar holding the mod, found through its mods.toml. */
    private static Path modRoot() throws Exception {
        URI uri = Launcher.class.getClassLoader().getResource("META-INF/neoforge.mods.toml").toURI();
        if (uri.getScheme().equals("jar")) {
            FileSystem fs = FileSystems.newFileSystem(uri, Map.of());
            return fs.getPath("/");
        }
        return Path.of(uri).getParent().getParent();
    }

    private static List<Path> classFiles(Path root) throws IOException {
        try (Stream<Path> s = Files.walk(root)) {
            return s.filter(p -> p.toString().endsWith(".class")).toList();
        }
    }

    /** Reads a class's annotations without loading it; returns its name. */
    private static String scan(Path file, Map<String, Object> mod, Map<String, Object> sub) throws IOException {
        String[] name = new String[1];
        try (InputStream in = Files.newInputStream(file)) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override public void visit(int v, int a, String n, String sig, String sup, String[] itf) {
                    name[0] = n.replace('/', '.');
                }

                @Override public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                    Map<String, Object> target = desc.equals("Lnet/neoforged/fml/common/Mod;") ? mod
                            : desc.equals("Lnet/neoforged/fml/common/EventBusSubscriber;") ? sub : null;
                    if (target == null) return null;
                    target.put("present", true);
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override public void visit(String key, Object value) { target.put(key, value); }
                        @Override public void visitEnum(String key, String desc, String value) { target.put(key, value); }
                    };
                }
            }, ClassReader.SKIP_CODE);
        }
        return name[0];
    }

    // ===== The game's part =====

    /** A server with an overworld holding a few Create machines, a storage barrel, a hopper, a player and a Sable ship. */
    public static MinecraftServer buildServer() {
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.createLevel(Level.OVERWORLD);
        server.createLevel(Level.NETHER);
        for (int x = -8; x <= 8; x++) for (int z = -8; z <= 8; z++) level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
        addCreate(level, new MechanicalPressBlockEntity(AllBlockEntityTypes.MECHANICAL_PRESS.get(), new BlockPos(0, 64, 0), createBlock("mechanical_press")));
        addCreate(level, new MechanicalPressBlockEntity(AllBlockEntityTypes.MECHANICAL_PRESS.get(), new BlockPos(2, 64, 0), createBlock("mechanical_press")));
        for (int x = 0; x < 4; x++) {
            addCreate(level, new BeltBlockEntity(AllBlockEntityTypes.BELT.get(), new BlockPos(x, 64, 3), createBlock("belt")));
        }
        addCreate(level, new StationBlockEntity(AllBlockEntityTypes.TRACK_STATION.get(), new BlockPos(6, 64, 6), createBlock("track_station")));
        level.addBlockEntity(new BarrelBlockEntity(new BlockPos(-6, 64, 6), new Block("sophisticatedstorage:barrel").defaultBlockState()), BarrelBlockEntity::tick);
        // A hopper between an empty chest above and a full chest below: every transfer fails.
        BlockPos hopperPos = new BlockPos(-4, 65, -4);
        level.addBlockEntity(new ChestBlockEntity(hopperPos.above(), Blocks.CHEST.defaultBlockState()), null);
        ChestBlockEntity full = level.addBlockEntity(new ChestBlockEntity(hopperPos.below(), Blocks.CHEST.defaultBlockState()), null);
        for (int i = 0; i < full.getContainerSize(); i++) full.setItem(i, new ItemStack(Items.COBBLESTONE, 64));
        HopperBlockEntity hopper = level.addBlockEntity(new HopperBlockEntity(hopperPos, Blocks.HOPPER.defaultBlockState(), Direction.DOWN), HopperBlockEntity::pushItemsTick);
        hopper.setItem(0, new ItemStack(Items.IRON_INGOT, 1));
        ServerPlayer player = new ServerPlayer(level, new GameProfile(UUID.randomUUID(), "Steve"));
        player.setPos(1.5, 64, 5.5);
        level.addFreshEntity(player);
        server.getPlayerList().placeNewPlayer(player);
        if (ModList.get().isLoaded("sable")) {
            ServerSubLevelContainer ships = new ServerSubLevelContainer(level);
            ships.createSubLevel("Aurora", 120.5, 90, -40.5);
            ships.getHoldingChunkMap().processChanges();
        }
        return server;
    }

    private static net.minecraft.world.level.block.state.BlockState createBlock(String id) {
        return new Block("create:" + id).defaultBlockState();
    }

    private static void addCreate(Level level, SmartBlockEntity be) {
        level.addBlockEntity(be, SmartBlockEntity::tick);
    }

    /** The client's view: a level with Create machines around the player and a harvester. */
    public static Minecraft buildClient() {
        Minecraft mc = Minecraft.start();
        ClientLevel level = new ClientLevel(Level.OVERWORLD);
        mc.level = level;
        mc.player = new LocalPlayer(level);
        mc.player.setPos(0.5, 64, 0.5);
        mc.gameRenderer.getMainCamera().setup(new Vec3(0.5, 65.62, 0.5), 0, 0);
        for (int d : new int[] {10, 50, 100}) {
            addCreate(level, new MechanicalPressBlockEntity(AllBlockEntityTypes.MECHANICAL_PRESS.get(), new BlockPos(0, 65, d), createBlock("mechanical_press")));
        }
        HarvesterBlock harvester = new HarvesterBlock("create:mechanical_harvester");
        HarvesterBlockEntity be = level.addBlockEntity(new HarvesterBlockEntity(AllBlockEntityTypes.HARVESTER.get(), new BlockPos(2, 64, 4),
                harvester.defaultBlockState().setValue(HarvesterBlock.FACING, Direction.NORTH)), null);
        be.setAnimatedSpeed(64);
        BlockEntityRenderDispatcher dispatcher = mc.getBlockEntityRenderDispatcher();
        dispatcher.register(AllBlockEntityTypes.MECHANICAL_PRESS.get(), (b, pt, ps, buf, l, o) -> buf.draw("press " + b.getBlockPos()));
        dispatcher.register(AllBlockEntityTypes.HARVESTER.get(), (b, pt, ps, buf, l, o) -> buf.draw("harvester " + b.getBlockPos()));
        return mc;
    }

    /** One client frame: block entities rendered through the dispatcher, then Flywheel's frame. */
    public static MultiBufferSource renderFrame(Minecraft mc, float partialTick) {
        MultiBufferSource buffer = new MultiBufferSource();
        BlockEntityRenderDispatcher dispatcher = mc.getBlockEntityRenderDispatcher();
        dispatcher.prepare(mc.level, mc.gameRenderer.getMainCamera());
        for (BlockEntity be : mc.level.blockEntities()) dispatcher.render(be, partialTick, new PoseStack(), buffer);
        VisualizationHelper.beginFrame(mc.level, partialTick);
        return buffer;
    }

    // ===== Start =====

    /** {@code server|client [--ticks N]}: config files under run/config. */
    public static void main(String[] args) throws Exception {
        boolean client = args.length > 0 && args[0].equals("client");
        long ticks = Long.MAX_VALUE;
        for (int i = 1; i + 1 < args.length; i++) if (args[i].equals("--ticks")) ticks = Long.parseLong(args[i + 1]);
        load(client ? Dist.CLIENT : Dist.DEDICATED_SERVER, Path.of("run", "config"));
        MinecraftServer server = buildServer();
        Minecraft mc = client ? buildClient() : null;
        CountDownLatch stopped = new CountDownLatch(1);
        running = true;
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            running = false;
            try { stopped.await(); } catch (InterruptedException ignored) { }
        }));
        // Only ServerStartedEvent and ServerStoppingEvent are posted. The real server also fires
        // the about-to-start, starting and stopped events.
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        LOGGER.info("Server started; Ctrl-C stops it{}", ticks == Long.MAX_VALUE ? "" : ", or tick " + ticks);
        long next = System.nanoTime();
        long lastCreateTicks = 0, lastBarrelTicks = 0;
        int frames = 0;
        while (running && server.getTickCount() < ticks) {
            server.tickServer();
            if (mc != null) {
                mc.level.tick();
                frames++;
                // This client renders exactly one frame per server tick with a partial tick of 0.
                // The game draws frames at its own rate, with partial ticks between 0 and 1.
                renderFrame(mc, 0f);
            }
            if (server.getTickCount() % 100 == 0) {
                long createTicks = createTicks(server.overworld()), barrelTicks = barrelTicks(server.overworld());
                LOGGER.info("tick {}: MSPT {} | in the last 100 ticks, Create block-entity ticks: {}, storage barrel ticks: {}{}", server.getTickCount(),
                        String.format(java.util.Locale.ROOT, "%.1f", server.getAverageTickTimeNanos() / 1e6),
                        createTicks - lastCreateTicks, barrelTicks - lastBarrelTicks, mc != null ? " | client frames " + frames : "");
                lastCreateTicks = createTicks;
                lastBarrelTicks = barrelTicks;
            }
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
            else next = System.nanoTime();
        }
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        LOGGER.info("Server stopped after {} ticks", server.getTickCount());
        stopped.countDown();
    }

    private static volatile boolean running;

    private static long createTicks(Level level) {
        long n = 0;
        for (BlockEntity be : level.blockEntities()) if (be instanceof SmartBlockEntity s) n += s.ticks;
        return n;
    }

    /** How many times the storage barrels of a level have ticked. */
    public static long barrelTicks(Level level) {
        long n = 0;
        for (BlockEntity be : level.blockEntities()) if (be instanceof BarrelBlockEntity b) n += b.ticks;
        return n;
    }
}
