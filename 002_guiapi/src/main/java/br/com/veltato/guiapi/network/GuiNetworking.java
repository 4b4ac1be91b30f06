/*
 * Wires the GUI protocol into Fabric networking: it registers seven server-to-client and three
 * client-to-server payload types, installs server receivers for the three client messages, and
 * clears both runtimes on disconnect. registerCommon must run before any of these payloads are
 * sent or received; later calls return at once. Each receiver queues its work on the server and
 * dispatches by session: document sessions go to GuiDocumentServerRuntime and all others to
 * GuiServerRuntime.
 */
package br.com.veltato.guiapi.network;

import br.com.veltato.guiapi.runtime.GuiDocumentServerRuntime;
import br.com.veltato.guiapi.runtime.GuiServerRuntime;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

public final class GuiNetworking {
    /**
     * Set only after every registration below has run, which makes any later call to
     * registerCommon a no-op.
     */
    private static boolean commonRegistered;

    private GuiNetworking() {
    }

    public static void registerCommon() {
        if (commonRegistered) {
            return;
        }

        // Each type must be paired with its codec here before Fabric can encode or decode that
        // payload.
        PayloadTypeRegistry.playS2C().register(GuiOpenPayload.TYPE, GuiOpenPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(GuiRefreshPayload.TYPE, GuiRefreshPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(GuiPrepareOpenPayload.TYPE, GuiPrepareOpenPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(GuiDocumentOpenPayload.TYPE, GuiDocumentOpenPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(GuiPatchPayload.TYPE, GuiPatchPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(GuiClosePayload.TYPE, GuiClosePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(GuiReloadThemePayload.TYPE, GuiReloadThemePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(GuiActionPayload.TYPE, GuiActionPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(GuiClientClosedPayload.TYPE, GuiClientClosedPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(GuiReadyOpenPayload.TYPE, GuiReadyOpenPayload.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(
            GuiActionPayload.TYPE,
            (payload, context) -> context.server().execute(() -> {
                // The document runtime is asked first; if it does not know the session,
                // GuiServerRuntime gets the action, so an id unknown to both still ends up there.
                if (GuiDocumentServerRuntime.get().hasSession(payload.sessionId())) {
                    GuiDocumentServerRuntime.get().handleAction(context.player(), payload.sessionId(), payload.actionId(), payload.payload());
                } else {
                    GuiServerRuntime.get().handleAction(context.player(), payload.sessionId(), payload.actionId(), payload.payload());
                }
            })
        );
        ServerPlayNetworking.registerGlobalReceiver(
            GuiClientClosedPayload.TYPE,
            (payload, context) -> context.server().execute(() -> {
                // Closes are routed the same way as actions.
                if (GuiDocumentServerRuntime.get().hasSession(payload.sessionId())) {
                    GuiDocumentServerRuntime.get().handleClientClosed(context.player(), payload.sessionId());
                } else {
                    GuiServerRuntime.get().handleClientClosed(context.player(), payload.sessionId());
                }
            })
        );
        // Ready messages go only to GuiDocumentServerRuntime, with no fallback to
        // GuiServerRuntime.
        ServerPlayNetworking.registerGlobalReceiver(
            GuiReadyOpenPayload.TYPE,
            (payload, context) -> context.server().execute(() ->
                GuiDocumentServerRuntime.get().handleReady(context.player(), payload.sessionId())
            )
        );
        // Both runtimes are told to remove handler.field_14140, whichever of them held a session.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            GuiDocumentServerRuntime.get().remove(handler.field_14140);
            GuiServerRuntime.get().remove(handler.field_14140);
        });
        commonRegistered = true;
    }
}
