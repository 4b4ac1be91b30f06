/*
 * Client entry point. It registers the packet receivers of both GUI runtimes once at startup. It
 * also adds a tick listener that calls GuiMinecraftGuiScaleController.restoreIfNeeded.
 */
package br.com.veltato.guiapi.client;

import br.com.veltato.guiapi.client.runtime.GuiClientRuntime;
import br.com.veltato.guiapi.client.runtime.GuiDocumentClientRuntime;
import br.com.veltato.guiapi.client.screen.GuiMinecraftGuiScaleController;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

@Environment(EnvType.CLIENT)
public final class CbbrGuiApiClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        GuiClientRuntime.registerNetworking();
        GuiDocumentClientRuntime.registerNetworking();
        // This runs at the end of every client tick, whether or not a GUI is showing.
        ClientTickEvents.END_CLIENT_TICK.register(client -> GuiMinecraftGuiScaleController.restoreIfNeeded());
    }
}
