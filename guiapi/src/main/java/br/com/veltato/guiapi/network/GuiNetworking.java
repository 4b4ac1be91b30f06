/*
 * Registers the mod's payload types and server-side handlers only once. Client actions, close
 * notices and ready signals are queued onto the server thread. Actions and close notices then go
 * to GuiDocumentServerRuntime when it has the session, and to GuiServerRuntime otherwise. On
 * disconnect the player is removed from both runtimes, and on join the current item highlight
 * profiles from the server config are pushed to the client.
 */
package br.com.veltato.guiapi.network;

import br.com.veltato.guiapi.config.GuiServerConfigManager;
import br.com.veltato.guiapi.runtime.GuiDocumentServerRuntime;
import br.com.veltato.guiapi.runtime.GuiServerRuntime;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

public final class GuiNetworking {
    /**
     * Set only after every registration succeeds, so repeat calls to registerCommon return early
     * instead of registering types twice.
     */
    private static boolean commonRegistered;

    private GuiNetworking() {
    }

    public static void registerCommon() {
        if (commonRegistered) {
            return;
        }
        // Payload types are registered before the receivers and sends, since Fabric needs a
        // payload's type registered before it can be received or sent.
        PayloadTypeRegistry.playS2C().register(GuiOpenPayload.TYPE, GuiOpenPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(GuiRefreshPayload.TYPE, GuiRefreshPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(GuiPrepareOpenPayload.TYPE, GuiPrepareOpenPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(GuiDocumentOpenPayload.TYPE, GuiDocumentOpenPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(GuiPatchPayload.TYPE, GuiPatchPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(GuiClosePayload.TYPE, GuiClosePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(GuiReloadThemePayload.TYPE, GuiReloadThemePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(GuiHudMessagePayload.TYPE, GuiHudMessagePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(GuiItemHighlightProfilesPayload.TYPE, GuiItemHighlightProfilesPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(GuiActionPayload.TYPE, GuiActionPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(GuiClientClosedPayload.TYPE, GuiClientClosedPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(GuiReadyOpenPayload.TYPE, GuiReadyOpenPayload.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(GuiActionPayload.TYPE, (payload, context) ->
                context.server().execute(() -> {
                    // Session ownership decides the route: any id the document runtime does not
                    // report goes to GuiServerRuntime, including ids neither runtime knows.
                    if (GuiDocumentServerRuntime.get().hasSession(payload.sessionId())) {
                        GuiDocumentServerRuntime.get().handleAction(
                                context.player(),
                                payload.sessionId(),
                                payload.actionId(),
                                payload.payload()
                        );
                    } else {
                        GuiServerRuntime.get().handleAction(
                                context.player(),
                                payload.sessionId(),
                                payload.actionId(),
                                payload.payload()
                        );
                    }
                }));

        ServerPlayNetworking.registerGlobalReceiver(GuiClientClosedPayload.TYPE, (payload, context) ->
                context.server().execute(() -> {
                    if (GuiDocumentServerRuntime.get().hasSession(payload.sessionId())) {
                        GuiDocumentServerRuntime.get().handleClientClosed(context.player(), payload.sessionId());
                    } else {
                        GuiServerRuntime.get().handleClientClosed(context.player(), payload.sessionId());
                    }
                }));

        // Ready signals go only to the document runtime, with no fallback to GuiServerRuntime.
        ServerPlayNetworking.registerGlobalReceiver(GuiReadyOpenPayload.TYPE, (payload, context) ->
                context.server().execute(() -> GuiDocumentServerRuntime.get().handleReady(
                        context.player(),
                        payload.sessionId()
                )));

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
        {
            // Both runtimes are cleared because the player may hold sessions in either.
            GuiDocumentServerRuntime.get().remove(handler.field_14140);
            GuiServerRuntime.get().remove(handler.field_14140);
        });
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                ServerPlayNetworking.send(handler.field_14140,
                        new GuiItemHighlightProfilesPayload(GuiItemHighlightProfilesCodec.encode(GuiServerConfigManager.get().current().itemHighlights))));
        commonRegistered = true;
    }
}
