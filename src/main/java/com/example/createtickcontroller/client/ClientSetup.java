package com.example.createtickcontroller.client;

import com.example.createtickcontroller.config.TickControllerClientConfig;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.slf4j.Logger;

/**
 * Client-only wiring: NeoForge's built-in config screen and the harvester Flywheel visual.
 */
public class ClientSetup {
    private static final Logger LOGGER = LogUtils.getLogger();
    public static void register(ModContainer container, IEventBus modEventBus) {
        // Gives the mod NeoForge's generic config screen in the mods list.
        container.registerExtensionPoint(
                IConfigScreenFactory.class, ConfigurationScreen::new
        );

        modEventBus.addListener(ClientSetup::onClientSetup);
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        // Registration runs on the main thread via enqueueWork.
        event.enqueueWork(() -> {
            // When disabled, the harvester visual is not registered at all.
            if (!TickControllerClientConfig.harvesterFlywheelVisual) return;
            try {
                // Reads the config flag once at setup; turning it on later needs a restart to take
                // effect.
                HarvesterBladeVisual.register();
                LOGGER.info("[CTC] Flywheel visual installed for placed mechanical harvesters");
            } catch (Throwable t) {
                // Any failure leaves Create's own renderer in place.
                LOGGER.warn("[CTC] Could not install the harvester Flywheel visual"
                        + " - harvesters keep Create's CPU renderer", t);
            }
        });
    }
}
