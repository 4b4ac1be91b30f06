/*
 * Client half of the document-based GUI handshake. A prepare packet queues a PendingPrepare. Once
 * the world is ready, READY_DELAY_TICKS have passed and no loading-type screen shows, flushPending
 * sends one GuiReadyOpenPayload. The server's document packet is then decoded, replaces the
 * prepare, and waits the same delay before flushPending shows a GuiDocumentScreen. Patches go
 * straight to the showing document screen of the same session. Each queue holds at most one entry,
 * and both are shared by the receivers' tasks, the tick listener and cancelPending.
 */
package br.com.veltato.guiapi.client.runtime;

import br.com.veltato.guiapi.CbbrGuiApiMod;
import br.com.veltato.guiapi.api.GuiScreenKey;
import br.com.veltato.guiapi.api.GuiSessionId;
import br.com.veltato.guiapi.client.screen.GuiDocumentScreen;
import br.com.veltato.guiapi.document.GuiDocument;
import br.com.veltato.guiapi.document.GuiDocumentCodec;
import br.com.veltato.guiapi.document.GuiPatch;
import br.com.veltato.guiapi.network.GuiDocumentOpenPayload;
import br.com.veltato.guiapi.network.GuiPatchPayload;
import br.com.veltato.guiapi.network.GuiPrepareOpenPayload;
import br.com.veltato.guiapi.network.GuiReadyOpenPayload;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class GuiDocumentClientRuntime {
    /**
     * Ticks to wait, with the world ready, before sending ready or opening a document.
     */
    private static final int READY_DELAY_TICKS = 2;

    private static boolean registered;
    /**
     * Set by a prepare packet and cleared by any document packet, or by cancelPending for its
     * session. It stays after ready is sent so that duplicate prepares can be recognised.
     */
    private static PendingPrepare pendingPrepare;
    /**
     * Decoded document waiting to be shown. Unlike GuiClientRuntime there is no attempt limit: it
     * waits as long as the world is missing or a blocking screen shows.
     */
    private static PendingDocument pendingDocument;

    private GuiDocumentClientRuntime() {
    }

    public static void registerNetworking() {
        if (registered) {
            return;
        }

        ClientPlayNetworking.registerGlobalReceiver(GuiPrepareOpenPayload.TYPE, (payload, context) ->
            context.client().execute(() -> queuePrepare(payload.sessionId(), payload.screenId())));
        ClientPlayNetworking.registerGlobalReceiver(GuiDocumentOpenPayload.TYPE, (payload, context) ->
            context.client().execute(() -> openDocument(payload.sessionId(), payload.screenId(), payload.document())));
        ClientPlayNetworking.registerGlobalReceiver(GuiPatchPayload.TYPE, (payload, context) ->
            context.client().execute(() -> applyPatch(payload.sessionId(), payload.patch())));
        ClientTickEvents.END_CLIENT_TICK.register(GuiDocumentClientRuntime::flushPending);
        registered = true;
    }

    private static void queuePrepare(UUID sessionId, class_2960 screenId) {
        // A repeated prepare for a session that already sent ready is ignored, so ready goes out
        // once per session. Any other prepare replaces the entry and restarts the delay.
        if (pendingPrepare != null && pendingPrepare.sessionId().equals(sessionId) && pendingPrepare.readySent()) {
            return;
        }

        pendingPrepare = new PendingPrepare(sessionId, screenId, READY_DELAY_TICKS, false);
        CbbrGuiApiMod.LOGGER.info("Queued client prepare for screen {} and session {}", screenId, sessionId);
    }

    private static void openDocument(UUID sessionId, class_2960 screenId, class_2487 encodedDocument) {
        GuiDocument document = GuiDocumentCodec.decodeDocument(encodedDocument);
        // The prepare entry is dropped whatever its session, because the document packet ends the
        // handshake.
        pendingPrepare = null;
        pendingDocument = new PendingDocument(sessionId, screenId, document, READY_DELAY_TICKS);
        CbbrGuiApiMod.LOGGER.info("Queued server-driven GUI {} for session {}", screenId, sessionId);
    }

    /**
     * Patches are applied at once, not queued. If the matching document screen is not showing yet,
     * the patch is discarded.
     */
    private static void applyPatch(UUID sessionId, class_2487 encodedPatch) {
        class_310 client = class_310.method_1551();
        if (!(client.field_1755 instanceof GuiDocumentScreen documentScreen)
            || !documentScreen.sessionId().value().equals(sessionId)) {
            return;
        }
        GuiPatch patch = GuiDocumentCodec.decodePatch(encodedPatch);
        documentScreen.applyPatch(patch);
    }

    /**
     * Package-private hook used by GuiClientRuntime.close. Only entries for the given session are
     * removed.
     */
    static void cancelPending(UUID sessionId) {
        if (pendingPrepare != null && pendingPrepare.sessionId().equals(sessionId)) {
            pendingPrepare = null;
        }
        if (pendingDocument != null && pendingDocument.sessionId().equals(sessionId)) {
            pendingDocument = null;
        }
    }

    private static void flushPending(class_310 client) {
        // The prepare step and the document step run independently in the same tick, so one call
        // can both count down a prepare and open a document.
        if (pendingPrepare != null && !pendingPrepare.readySent() && client.field_1724 != null && client.field_1687 != null) {
            // Worked example: a new prepare with delay 2 counts from 2 to 1 and from 1 to 0 on two
            // ready ticks. It sends ready on the third tick if no blocking screen shows.
            if (pendingPrepare.delayTicksRemaining() > 0) {
                pendingPrepare = pendingPrepare.withDelayTicksRemaining(pendingPrepare.delayTicksRemaining() - 1);
            } else if (!isBlockingScreen(client.field_1755)) {
                ClientPlayNetworking.send(new GuiReadyOpenPayload(pendingPrepare.sessionId()));
                // readySent stops further sends while the entry stays in place for duplicate
                // detection.
                pendingPrepare = pendingPrepare.withReadySent(true);
                CbbrGuiApiMod.LOGGER.info("Client is ready for server-driven GUI session {}", pendingPrepare.sessionId());
            }
        }

        if (pendingDocument == null) {
            return;
        }

        // Without field_1724 and field_1687, the delay does not count down and the screen does not
        // open.
        if (client.field_1724 == null || client.field_1687 == null) {
            return;
        }

        if (pendingDocument.delayTicksRemaining() > 0) {
            pendingDocument = pendingDocument.withDelayTicksRemaining(pendingDocument.delayTicksRemaining() - 1);
            return;
        }

        // A blocking screen only postpones the open. The delay is already at zero, so the screen
        // opens on the first tick after the blocking screen goes away.
        if (isBlockingScreen(client.field_1755)) {
            return;
        }

        GuiScreenKey screenKey = new GuiScreenKey(pendingDocument.screenId());
        CbbrGuiApiMod.LOGGER.info("Opening server-driven GUI {} for session {}", pendingDocument.screenId(), pendingDocument.sessionId());
        // The document decoded when the packet arrived is handed to the new screen.
        client.method_1507(new GuiDocumentScreen(
            new GuiSessionId(pendingDocument.sessionId()),
            screenKey,
            pendingDocument.document()
        ));
        // Cleared after opening so each document is shown once.
        pendingDocument = null;
    }

    private static boolean isBlockingScreen(class_437 screen) {
        // A showing GuiDocumentScreen never blocks, so a new document can open over an earlier
        // one. Unlike isBlockingTransitionScreen, class_408 is not checked; Progress, Connect,
        // ReceivingLevel and Loading are matched by simple class name.
        if (screen == null || screen instanceof GuiDocumentScreen) {
            return false;
        }

        String simpleName = screen.getClass().getSimpleName();
        return simpleName.contains("ReceivingLevel")
            || simpleName.contains("Connect")
            || simpleName.contains("Progress")
            || simpleName.contains("Loading");
    }

    @Environment(EnvType.CLIENT)
    private record PendingPrepare(UUID sessionId, class_2960 screenId, int delayTicksRemaining, boolean readySent) {
        private PendingPrepare withDelayTicksRemaining(int delayTicksRemaining) {
            // Math.max keeps the countdown from going below zero.
            return new PendingPrepare(this.sessionId, this.screenId, Math.max(0, delayTicksRemaining), this.readySent);
        }

        private PendingPrepare withReadySent(boolean readySent) {
            return new PendingPrepare(this.sessionId, this.screenId, this.delayTicksRemaining, readySent);
        }
    }

    @Environment(EnvType.CLIENT)
    private record PendingDocument(UUID sessionId, class_2960 screenId, GuiDocument document, int delayTicksRemaining) {
        private PendingDocument withDelayTicksRemaining(int delayTicksRemaining) {
            return new PendingDocument(this.sessionId, this.screenId, this.document, Math.max(0, delayTicksRemaining));
        }
    }
}
