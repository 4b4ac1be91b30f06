/*
 * Fabric entry point that sets up the GUI core at startup. It registers the common network
 * handlers, loads the server config, and then hooks the document runtime into the end of every
 * server tick.
 */
package br.com.veltato.guiapi;

import br.com.veltato.guiapi.config.GuiServerConfigManager;
import br.com.veltato.guiapi.network.GuiNetworking;
import br.com.veltato.guiapi.runtime.GuiDocumentServerRuntime;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CbbrGuiApiMod implements ModInitializer {
    public static final String MOD_ID = "cbbr_guiapi";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("Initializing CBBR GuiAPI core");
        GuiNetworking.registerCommon();
        // A failed config load is logged and swallowed, so the tick hook below is still
        // registered.
        try {
            GuiServerConfigManager.get().loadOrReload();
        } catch (Exception exception) {
            LOGGER.error("Failed to load CBBR GuiAPI server config", exception);
        }
        ServerTickEvents.END_SERVER_TICK.register(GuiDocumentServerRuntime.get()::tick);
        LOGGER.info("CBBR GuiAPI core initialized successfully");
    }
}
