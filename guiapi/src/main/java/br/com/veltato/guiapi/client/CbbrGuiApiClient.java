/*
 * Client entry point that wires up the client side at startup. It registers receivers for the GUI,
 * document, HUD message and item highlight profile packets and sets up the highlight shaders. It
 * also frees the highlight renderer when the client stops and, after every client tick, lets the
 * GUI scale controller restore the scale if needed.
 */
package br.com.veltato.guiapi.client;

import br.com.veltato.guiapi.client.render.GuiItemHighlightRenderer;
import br.com.veltato.guiapi.client.runtime.GuiClientRuntime;
import br.com.veltato.guiapi.client.runtime.GuiDocumentClientRuntime;
import br.com.veltato.guiapi.client.runtime.GuiHudMessageClientRuntime;
import br.com.veltato.guiapi.client.runtime.GuiItemHighlightProfilesClient;
import br.com.veltato.guiapi.client.screen.GuiMinecraftGuiScaleController;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

@Environment(EnvType.CLIENT)
public final class CbbrGuiApiClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        GuiClientRuntime.registerNetworking();
        GuiDocumentClientRuntime.registerNetworking();
        GuiHudMessageClientRuntime.register();
        GuiItemHighlightProfilesClient.registerNetworking();
        GuiItemHighlightRenderer.registerShaders();
        // destroy runs when CLIENT_STOPPING fires, pairing with the registerShaders call above.
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> GuiItemHighlightRenderer.destroy());
        ClientTickEvents.END_CLIENT_TICK.register(client -> GuiMinecraftGuiScaleController.restoreIfNeeded());
    }
}
