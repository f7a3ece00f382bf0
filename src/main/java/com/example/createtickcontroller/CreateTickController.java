package com.example.createtickcontroller;

import com.example.createtickcontroller.client.ClientSetup;
import com.example.createtickcontroller.compat.RagdollOrphanSweeper;
import com.example.createtickcontroller.compat.RagdollVoidRescue;
import com.example.createtickcontroller.compat.SableBorderCompat;
import com.example.createtickcontroller.config.TickControllerClientConfig;
import com.example.createtickcontroller.config.TickControllerConfig;
import com.example.createtickcontroller.profiler.TickProfiler;
import com.example.createtickcontroller.profiler.WorldSnapshot;
import com.example.createtickcontroller.web.ReportServer;
import com.mojang.logging.LogUtils;
import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.config.ModConfigs;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.slf4j.Logger;

/**
 * Mod entry point: registers both configs, the client wiring, and the per-tick server work
 * (profiler, emergency MSPT protection, Sable and ragdoll fixes) and the text report server.
 */
@Mod(CreateTickController.MODID)
public class CreateTickController {
    public static final String MODID = "createtickcontroller";
    public static final Logger LOGGER = LogUtils.getLogger();

    public CreateTickController(IEventBus modEventBus, ModContainer modContainer) {
        // The SERVER config holds the toggles the server tick paths read: emergency protection,
        // the web report and the compat switches. The CLIENT config holds the distance bands.
        modContainer.registerConfig(ModConfig.Type.SERVER, TickControllerConfig.SPEC);
        modContainer.registerConfig(ModConfig.Type.CLIENT, TickControllerClientConfig.SPEC);
        // Client wiring is registered only on a physical client, so a dedicated server never calls
        // into the client package.
        if (FMLEnvironment.dist.isClient()) {
            ClientSetup.register(modContainer, modEventBus);
        }
        // The profiler decides at the start of a tick whether the block-entity ticks of that tick
        // are sampled; everything else looks at the tick once it is done.
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Pre event) -> TickProfiler.serverTick());
        NeoForge.EVENT_BUS.addListener(CreateTickController::onServerTick);
        NeoForge.EVENT_BUS.addListener(CreateTickController::onServerStarted);
        NeoForge.EVENT_BUS.addListener(CreateTickController::onServerStopping);
    }

    private static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // The emergency divisor set here governs block-entity ticks from the next tick on. The
        // fixes below run every tick, whether or not the profiler is active.
        DynamicTickController.serverTick(server);
        // Players and ships for the report are read here on the server thread, only while someone
        // is looking at the profiler.
        if (TickProfiler.isActive()) {
            WorldSnapshot.capture(server);
        }
        SableBorderCompat.serverTick(server);
        RagdollOrphanSweeper.serverTick(server);
        RagdollVoidRescue.serverTick(server);
    }

    private static void onServerStarted(ServerStartedEvent event) {
        if (TickControllerConfig.webEnabled) {
            // The web toggle is read once, when the server has started.
            ReportServer.start();
        }
    }

    private static void onServerStopping(ServerStoppingEvent event) {
        // The report server stops first. The resets then leave no throttling, counters or samples
        // behind for the next server started in the same game session.
        ReportServer.stop();
        DynamicTickController.reset();
        RagdollOrphanSweeper.reset();
        RagdollVoidRescue.reset();
        TickProfiler.clear();
    }

    /**
     * Writes the SERVER config of this mod to disk, as TickControllerClientConfig does for the
     * client one. Best-effort: a failed write leaves the values in effect.
     */
    public static void saveServerConfig() {
        try {
            // The method returns on the first SERVER config found, so any other SERVER entry is
            // not saved.
            for (ModConfig config : ModConfigs.getModConfigs(MODID)) {
                if (config.getType() == ModConfig.Type.SERVER) {
                    IConfigSpec.ILoadedConfig loaded = config.getLoadedConfig();
                    // Null while no server config is loaded; nothing is written then.
                    if (loaded != null) {
                        loaded.save();
                    }
                    return;
                }
            }
        } catch (Exception e) {
            // The error is logged and not rethrown, so callers carry on with the values in memory.
            LOGGER.warn("Could not save the server config", e);
        }
    }
}
