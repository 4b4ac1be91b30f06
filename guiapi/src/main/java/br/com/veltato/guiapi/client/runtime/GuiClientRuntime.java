/*
 * Client side of the snapshot-based GUI protocol. Packet receivers hand their work to the client
 * through execute, then open, refresh or close a screen, or reload the theme. Opening is deferred:
 * open stores a single PendingOpen. After each tick, flushPendingOpen waits until the world is
 * ready, a short delay has passed and no transition screen is showing. It then decodes the state
 * with the registered codec and shows a GuiApiScreen. The static fields are shared between those
 * execute tasks and the tick listener.
 */
package br.com.veltato.guiapi.client.runtime;

import br.com.veltato.guiapi.CbbrGuiApiMod;
import br.com.veltato.guiapi.api.GuiScreenKey;
import br.com.veltato.guiapi.api.GuiSessionId;
import br.com.veltato.guiapi.client.registry.GuiClientRegistry;
import br.com.veltato.guiapi.client.screen.GuiApiScreen;
import br.com.veltato.guiapi.client.screen.GuiDocumentScreen;
import br.com.veltato.guiapi.client.theme.GuiThemeLoader;
import br.com.veltato.guiapi.network.GuiClosePayload;
import br.com.veltato.guiapi.network.GuiOpenPayload;
import br.com.veltato.guiapi.network.GuiRefreshPayload;
import br.com.veltato.guiapi.network.GuiReloadThemePayload;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_408;
import net.minecraft.class_437;
import net.minecraft.class_746;

@Environment(EnvType.CLIENT)
public final class GuiClientRuntime {
    /**
     * Guards registerNetworking, so a second call adds no duplicate receivers or tick listener.
     */
    private static boolean registered;
    /**
     * Holds at most one queued open. A newer open packet overwrites an older one that has not been
     * shown yet. Null means nothing is waiting.
     */
    private static PendingOpen pendingOpen;

    private GuiClientRuntime() {
    }

    public static void registerNetworking() {
        if (registered) {
            return;
        }

        ClientPlayNetworking.registerGlobalReceiver(GuiOpenPayload.TYPE, (payload, context) ->
            context.client().execute(() -> open(payload.sessionId(), payload.screenId(), payload.snapshot(), context.player())));
        ClientPlayNetworking.registerGlobalReceiver(GuiRefreshPayload.TYPE, (payload, context) ->
            context.client().execute(() -> refresh(payload.sessionId(), payload.snapshot(), context.player())));
        ClientPlayNetworking.registerGlobalReceiver(GuiClosePayload.TYPE, (payload, context) ->
            context.client().execute(() -> close(payload.sessionId())));
        // Themes are reloaded before rebuilding so the showing screen picks up the new values; the
        // runtime override, resolved from the old theme, is dropped so the rebuild resolves it
        // again. Any other kind of screen is left untouched.
        ClientPlayNetworking.registerGlobalReceiver(GuiReloadThemePayload.TYPE, (payload, context) ->
            context.client().execute(() -> {
                GuiThemeLoader.clearRuntimeOverride();
                GuiThemeLoader.load();
                class_437 screen = context.client().field_1755;
                if (screen instanceof GuiApiScreen<?> guiApiScreen) {
                    guiApiScreen.rebuildClientWidgets();
                } else if (screen instanceof GuiDocumentScreen documentScreen) {
                    documentScreen.rebuildDocument();
                }
            }));
        // flushPendingOpen runs after every client tick and returns at once while nothing is
        // queued.
        ClientTickEvents.END_CLIENT_TICK.register(GuiClientRuntime::flushPendingOpen);
        registered = true;
    }

    private static void open(UUID rawSessionId, class_2960 screenId, class_2487 snapshot, class_746 player) {
        if (player != null) {
            player.method_7353(class_2561.method_43470("[GuiAPI] pacote de abertura recebido no cliente."), false);
        }
        // Queues the screen instead of opening it at once. attemptsRemaining starts at 100 and
        // delayTicksRemaining at 2. The stored snapshot is method_10553 of the payload's snapshot.
        pendingOpen = new PendingOpen(rawSessionId, screenId, snapshot.method_10553(), 100, 2);
        CbbrGuiApiMod.LOGGER.warn("Queued client GUI screen {} for session {}", screenId, rawSessionId);
    }

    private static void refresh(UUID rawSessionId, class_2487 snapshot, class_746 player) {
        // Refreshes are dropped unless a GuiApiScreen is showing. Nothing is kept for a screen
        // that is still pending.
        if (player == null || !(class_310.method_1551().field_1755 instanceof GuiApiScreen<?> guiApiScreen)) {
            return;
        }

        // A refresh for another session is ignored, so packets for an earlier GUI cannot overwrite
        // the current state.
        if (!guiApiScreen.sessionId().value().equals(rawSessionId)) {
            return;
        }

        guiApiScreen.applySnapshot(snapshot);
    }

    private static void close(UUID rawSessionId) {
        // Both queues are cleared first. A close for a session that is queued but not yet shown
        // therefore still stops it from opening.
        GuiDocumentClientRuntime.cancelPending(rawSessionId);
        if (pendingOpen != null && pendingOpen.sessionId().equals(rawSessionId)) {
            pendingOpen = null;
        }
        if (class_310.method_1551().field_1755 instanceof GuiApiScreen<?> guiApiScreen
            && guiApiScreen.sessionId().value().equals(rawSessionId)) {
            guiApiScreen.closeFromServer();
        } else if (class_310.method_1551().field_1755 instanceof GuiDocumentScreen documentScreen
            && documentScreen.sessionId().value().equals(rawSessionId)) {
            documentScreen.closeFromServer();
        }
    }

    /**
     * Worked example: with the world ready and no transition screen, a fresh PendingOpen counts
     * the delay from 2 to 1 on tick 1 and from 1 to 0 on tick 2. It opens on tick 3.
     */
    private static void flushPendingOpen(class_310 client) {
        if (pendingOpen == null) {
            return;
        }

        // A missing field_1724 or field_1687 costs an attempt but leaves the delay untouched.
        // After 100 such ticks the request is dropped.
        if (client.field_1724 == null || client.field_1687 == null) {
            pendingOpen = pendingOpen.withAttemptsRemaining(pendingOpen.attemptsRemaining() - 1);
            clearExpiredPending("client world is not ready");
            return;
        }

        // Delay ticks only count down while the world is ready, and they use no attempts.
        if (pendingOpen.delayTicksRemaining() > 0) {
            pendingOpen = pendingOpen.withDelayTicksRemaining(pendingOpen.delayTicksRemaining() - 1);
            return;
        }

        // Waiting behind a transition screen also costs an attempt. It shares the same budget of
        // 100 with the world check.
        if (isBlockingTransitionScreen(client.field_1755)) {
            pendingOpen = pendingOpen.withAttemptsRemaining(pendingOpen.attemptsRemaining() - 1);
            clearExpiredPending("transition screen is still active");
            return;
        }

        GuiScreenKey key = new GuiScreenKey(pendingOpen.screenId());
        GuiClientRegistry.RegisteredScreen<?> registeredScreen = GuiClientRegistry.get(key);
        // An unregistered key is not retried. The player gets the unknown_screen message and the
        // request is discarded.
        if (registeredScreen == null) {
            CbbrGuiApiMod.LOGGER.warn("Missing client GUI registration for screen {}", key);
            client.field_1724.method_7353(class_2561.method_43471("gui.cbbr_guiapi.unknown_screen"), false);
            pendingOpen = null;
            return;
        }

        @SuppressWarnings("unchecked")
        GuiClientRegistry.RegisteredScreen<Object> typed = (GuiClientRegistry.RegisteredScreen<Object>) registeredScreen;
        // The snapshot is decoded here, on the tick that opens the screen, using the codec
        // registered for the key.
        GuiApiScreen<Object> screen = new GuiApiScreen<>(
            new GuiSessionId(pendingOpen.sessionId()),
            key,
            typed,
            typed.codec().decode(pendingOpen.snapshot())
        );
        CbbrGuiApiMod.LOGGER.warn("Opening client GUI screen {} for session {}", key, pendingOpen.sessionId());
        client.field_1724.method_7353(class_2561.method_43470("[GuiAPI] abrindo tela no cliente."), false);
        client.method_1507(screen);
        // Clearing the request here makes each queued open show at most once.
        pendingOpen = null;
    }

    /**
     * A null screen never blocks. Otherwise a class_408 blocks, as does any class whose simple
     * name contains ReceivingLevel, Progress, Connect or Loading; for example, a class named
     * LevelLoadingScreen matches on Loading.
     */
    private static boolean isBlockingTransitionScreen(class_437 screen) {
        if (screen == null) {
            return false;
        }

        String simpleName = screen.getClass().getSimpleName();
        return screen instanceof class_408
            || simpleName.contains("ReceivingLevel")
            || simpleName.contains("Progress")
            || simpleName.contains("Connect")
            || simpleName.contains("Loading");
    }

    /**
     * Drops the request only once attempts reach zero or below, logging the reason the caller
     * passed.
     */
    private static void clearExpiredPending(String reason) {
        if (pendingOpen != null && pendingOpen.attemptsRemaining() <= 0) {
            CbbrGuiApiMod.LOGGER.warn("Dropping pending GUI open for session {} because {}", pendingOpen.sessionId(), reason);
            pendingOpen = null;
        }
    }

    @Environment(EnvType.CLIENT)
    private record PendingOpen(UUID sessionId, class_2960 screenId, class_2487 snapshot, int attemptsRemaining, int delayTicksRemaining) {
        private PendingOpen withAttemptsRemaining(int attemptsRemaining) {
            return new PendingOpen(this.sessionId, this.screenId, this.snapshot, attemptsRemaining, this.delayTicksRemaining);
        }

        private PendingOpen withDelayTicksRemaining(int delayTicksRemaining) {
            return new PendingOpen(this.sessionId, this.screenId, this.snapshot, this.attemptsRemaining, delayTicksRemaining);
        }
    }
}
