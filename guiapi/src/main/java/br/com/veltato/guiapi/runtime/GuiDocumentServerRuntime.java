/*
 * Keeps one document-driven GUI session per player on the server, from the first render to close.
 * open renders and validates the first document and stores the session in two maps, one keyed by
 * player UUID and one by session id, which every handler keeps in step; nothing is sent yet. While
 * the session is pending, tick sends prepare payloads, and either handleReady or a tick-driven
 * fallback sends the full encoded document and marks the session active. Once active, actions and
 * refreshes re-render from the session state and send a patch only when the document changed, and
 * tick also drives optional periodic refreshes.
 */
package br.com.veltato.guiapi.runtime;

import br.com.veltato.guiapi.CbbrGuiApiMod;
import br.com.veltato.guiapi.api.GuiActionContext;
import br.com.veltato.guiapi.api.GuiActionResult;
import br.com.veltato.guiapi.api.GuiOpenContext;
import br.com.veltato.guiapi.api.GuiRenderContext;
import br.com.veltato.guiapi.api.GuiServerScreenDefinition;
import br.com.veltato.guiapi.api.GuiSessionId;
import br.com.veltato.guiapi.document.GuiDocument;
import br.com.veltato.guiapi.document.GuiDocumentCodec;
import br.com.veltato.guiapi.document.GuiNode;
import br.com.veltato.guiapi.document.GuiPatch;
import br.com.veltato.guiapi.document.GuiPatchBuilder;
import br.com.veltato.guiapi.network.GuiClosePayload;
import br.com.veltato.guiapi.network.GuiDocumentOpenPayload;
import br.com.veltato.guiapi.network.GuiPatchPayload;
import br.com.veltato.guiapi.network.GuiPrepareOpenPayload;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Server-side runtime for document-driven GUIs.
 *
 * <p>The first open is held back until the client acknowledges readiness, with a fallback open after a
 * few ticks. Active sessions may auto-refresh based on document metadata, and revisions are only bumped
 * when the rendered document differs from the previous render.</p>
 */
public final class GuiDocumentServerRuntime {
    private static final GuiDocumentServerRuntime INSTANCE = new GuiDocumentServerRuntime();
    /**
     * Age in ticks at which a still-pending session is dropped; tick tests it only after the
     * fallback-open check.
     */
    private static final int OPEN_TIMEOUT_TICKS = 100;
    /**
     * Minimum ticks between prepare payloads; ticksSincePrepare starts at this value, so the first
     * pending tick sends one at once.
     */
    private static final int PREPARE_RETRY_TICKS = 10;
    /**
     * Age at which a pending session is opened without a ready ack: prepare goes out at age 1, the
     * counter resets, and the document is sent at age 8.
     */
    private static final int OPEN_FALLBACK_TICKS = 8;
    /**
     * Limit on the UTF-8 byte length of the encoded document's string form, 262,144 bytes, checked
     * in validate.
     */
    private static final int MAX_DOCUMENT_BYTES = 256 * 1024;
    /**
     * Limit on the UTF-8 byte length of an action payload's string form, 32,768 bytes.
     */
    private static final int MAX_ACTION_BYTES = 32 * 1024;
    /**
     * Budget for countNodes over the root tree and popup contents, plus one per message popup.
     */
    private static final int MAX_NODE_COUNT = 1_200;
    private static final int MAX_SIDEBAR_ENTRIES = 200;
    private static final int MAX_TABLE_ROWS = 1_000;
    /**
     * At most one session per player, because open closes any existing session before storing the
     * new one.
     */
    private final Map<UUID, DocumentSession<?>> sessionsByPlayer = new ConcurrentHashMap<>();
    /**
     * Handlers look sessions up here by the client-supplied id and then call matches, so an id
     * from another player's session is refused.
     */
    private final Map<UUID, DocumentSession<?>> sessionsById = new ConcurrentHashMap<>();

    public static GuiDocumentServerRuntime get() {
        return INSTANCE;
    }

    /**
     * Builds the initial state from the definition's factory with an open context, then delegates
     * to the three-argument open.
     */
    public <S> GuiSessionId open(class_3222 player, GuiServerScreenDefinition<S> definition) {
        S initialState = definition.initialStateFactory().apply(
            new GuiOpenContext(player.field_13995, player, definition.key())
        );
        return open(player, definition, initialState);
    }

    /**
     * Closes any existing session first, sending its close payload, and only then renders; if the
     * renderer or validate throws, the exception leaves before the new session is stored, so the
     * player ends up with no session.
     */
    public <S> GuiSessionId open(class_3222 player, GuiServerScreenDefinition<S> definition, S initialState) {
        close(player);
        GuiSessionId sessionId = GuiSessionId.random();
        DocumentSession<S> session = new DocumentSession<>(sessionId, player.method_5667(), definition, initialState);
        // No previous state or document exists yet, so normalize gives this first document
        // revision 1.
        session.render(player, null, null);
        this.sessionsByPlayer.put(player.method_5667(), session);
        this.sessionsById.put(sessionId.value(), session);
        CbbrGuiApiMod.LOGGER.info(
            "Queued server-driven GUI {} for {} with session {}",
            definition.key(),
            player.method_7334().getName(),
            sessionId.value()
        );
        return sessionId;
    }

    /**
     * Expects to run once per server tick; per session it handles, in this order, a missing
     * player, active auto-refresh, then the pending steps of aging, fallback open, timeout and
     * prepare resend.
     */
    public void tick(MinecraftServer server) {
        List<UUID> expiredSessions = new ArrayList<>();
        // Iterates a snapshot, so sessions opened or closed while the loop runs do not disturb it.
        for (DocumentSession<?> session : List.copyOf(this.sessionsById.values())) {
            class_3222 player = server.method_3760().method_14602(session.playerId());
            // No player for the session's UUID: the session is dropped without sending anything.
            if (player == null) {
                this.sessionsByPlayer.remove(session.playerId());
                // Id removals are collected and applied after the loop; the by-player entry is
                // removed at once.
                expiredSessions.add(session.sessionId().value());
                continue;
            }

            if (session.active()) {
                // A re-render past a limit keeps the last document and leaves the other sessions
                // to tick.
                try {
                    session.tickActiveRefresh(player);
                } catch (IllegalStateException exception) {
                    CbbrGuiApiMod.LOGGER.warn("Skipped auto-refresh of GUI session {}: {}", session.sessionId().value(), exception.getMessage());
                }
                continue;
            }

            // Only pending sessions age; incrementAge also advances the prepare counter.
            session.incrementAge();
            // Checked before the timeout, so a session reaching fallback age is opened rather than
            // dropped.
            if (session.shouldFallbackOpen()) {
                CbbrGuiApiMod.LOGGER.warn(
                    "No ready ack for GUI session {} after {} ticks; sending document fallback to {}",
                    session.sessionId().value(),
                    session.ageTicks(),
                    player.method_7334().getName()
                );
                session.sendOpen(player);
                continue;
            }

            if (session.ageTicks() >= OPEN_TIMEOUT_TICKS) {
                CbbrGuiApiMod.LOGGER.warn(
                    "Timed out pending GUI session {} for {}",
                    session.sessionId().value(),
                    player.method_7334().getName()
                );
                this.sessionsByPlayer.remove(session.playerId());
                expiredSessions.add(session.sessionId().value());
                continue;
            }

            // While pending, the prepare payload is resent every 10 ticks until the open happens.
            if (session.shouldSendPrepare()) {
                ServerPlayNetworking.send(
                    player,
                    new GuiPrepareOpenPayload(session.sessionId().value(), session.definition().key().id())
                );
                session.markPrepareSent();
            }
        }
        expiredSessions.forEach(this.sessionsById::remove);
    }

    /**
     * Ignores unknown, mismatched or already-active sessions, so a ready ack that arrives after
     * the fallback open does not send the document a second time.
     */
    public void handleReady(class_3222 player, UUID sessionId) {
        DocumentSession<?> session = this.sessionsById.get(sessionId);
        if (session == null || !session.matches(player, sessionId) || session.active()) {
            return;
        }
        session.sendOpen(player);
    }

    /**
     * Pending sessions are skipped, since the client holds no document to apply a patch to yet.
     */
    public void refresh(class_3222 player) {
        DocumentSession<?> session = this.sessionsByPlayer.get(player.method_5667());
        if (session == null || !session.active()) {
            return;
        }
        session.refresh(player);
    }

    /**
     * Removes the session from both maps and tells the client to close it; does nothing when the
     * player has no session.
     */
    public void close(class_3222 player) {
        DocumentSession<?> session = this.sessionsByPlayer.remove(player.method_5667());
        if (session == null) {
            return;
        }
        this.sessionsById.remove(session.sessionId().value());
        ServerPlayNetworking.send(player, new GuiClosePayload(session.sessionId().value()));
    }

    /**
     * Same map cleanup as close, but no close payload is sent.
     */
    public void remove(class_3222 player) {
        DocumentSession<?> session = this.sessionsByPlayer.remove(player.method_5667());
        if (session != null) {
            this.sessionsById.remove(session.sessionId().value());
        }
    }

    public boolean hasSession(UUID sessionId) {
        return this.sessionsById.containsKey(sessionId);
    }

    public void handleAction(class_3222 player, UUID sessionId, String actionId, class_2487 payload) {
        DocumentSession<?> session = this.sessionsById.get(sessionId);
        // Actions for unknown sessions, another player's session, or a session not yet opened are
        // logged and dropped.
        if (session == null || !session.matches(player, sessionId) || !session.active()) {
            CbbrGuiApiMod.LOGGER.warn("Rejected server-driven GUI action '{}' for invalid session {}", actionId, sessionId);
            return;
        }
        // Size is the UTF-8 byte count of payload.toString(); a 40,000-byte string form is
        // rejected before the handler runs.
        int payloadBytes = payload.toString().getBytes(StandardCharsets.UTF_8).length;
        if (payloadBytes > MAX_ACTION_BYTES) {
            CbbrGuiApiMod.LOGGER.warn("Rejected oversized GUI action '{}' for session {} with {} bytes", actionId, sessionId, payloadBytes);
            return;
        }
        session.handle(player, actionId, payload);
    }

    /**
     * The client already closed its screen, so only the maps are cleared and no close payload is
     * sent back.
     */
    public void handleClientClosed(class_3222 player, UUID sessionId) {
        DocumentSession<?> session = this.sessionsById.get(sessionId);
        if (session == null || !session.matches(player, sessionId)) {
            return;
        }
        this.sessionsById.remove(sessionId);
        this.sessionsByPlayer.remove(player.method_5667());
    }

    /**
     * Per-session state; active flips to true once sendOpen has sent the full document.
     */
    private final class DocumentSession<S> {
        private final GuiSessionId sessionId;
        private final UUID playerId;
        private final GuiServerScreenDefinition<S> definition;
        private S state;
        /**
         * Last normalized document; patches are diffed from it and its revision is what the next
         * revision counts up from.
         */
        private GuiDocument document;
        private int ageTicks;
        private int ticksSincePrepare = PREPARE_RETRY_TICKS;
        private boolean active;
        private long revisionCounter;
        private int ticksSinceLastAutoRefresh;

        private DocumentSession(GuiSessionId sessionId, UUID playerId, GuiServerScreenDefinition<S> definition, S state) {
            this.sessionId = sessionId;
            this.playerId = playerId;
            this.definition = definition;
            this.state = state;
        }

        private GuiSessionId sessionId() {
            return this.sessionId;
        }

        private UUID playerId() {
            return this.playerId;
        }

        private GuiServerScreenDefinition<S> definition() {
            return this.definition;
        }

        private GuiDocument document() {
            return this.document;
        }

        private boolean active() {
            return this.active;
        }

        private int ageTicks() {
            return this.ageTicks;
        }

        private boolean matches(class_3222 player, UUID sessionId) {
            return this.playerId.equals(player.method_5667()) && this.sessionId.value().equals(sessionId);
        }

        private void incrementAge() {
            this.ageTicks++;
            this.ticksSincePrepare++;
        }

        private boolean shouldSendPrepare() {
            return this.ticksSincePrepare >= PREPARE_RETRY_TICKS;
        }

        /**
         * True from age 8 onward while the session is pending.
         */
        private boolean shouldFallbackOpen() {
            return !this.active && this.ageTicks >= OPEN_FALLBACK_TICKS;
        }

        private void markPrepareSent() {
            this.ticksSincePrepare = 0;
        }

        private void markActive() {
            this.active = true;
            this.ticksSinceLastAutoRefresh = 0;
        }

        /**
         * Sends the full current document rather than a patch, then marks the session active,
         * which also restarts the auto-refresh count.
         */
        private void sendOpen(class_3222 player) {
            ServerPlayNetworking.send(
                player,
                new GuiDocumentOpenPayload(
                    this.sessionId.value(),
                    this.definition.key().id(),
                    GuiDocumentCodec.encodeDocument(this.document)
                )
            );
            markActive();
        }

        /**
         * Re-renders with the unchanged state; when the result is equivalent, normalize keeps the
         * previous object, the identity check below succeeds and no patch is sent.
         */
        private void refresh(class_3222 player) {
            GuiDocument previousDocument = this.document;
            S previousState = this.state;
            render(player, previousState, previousDocument);
            if (documentsEquivalent(this.document, previousDocument)) {
                return;
            }
            // The patch runs from the document the client last received to the new one.
            GuiPatch patch = GuiPatchBuilder.diff(previousDocument, this.document);
            ServerPlayNetworking.send(player, new GuiPatchPayload(this.sessionId.value(), GuiDocumentCodec.encodePatch(patch)));
        }

        /**
         * With interval 20, refresh runs on the 20th active tick and the counter returns to 0; an
         * interval of 0 disables refreshing and holds the counter at 0.
         */
        private void tickActiveRefresh(class_3222 player) {
            int interval = autoRefreshTicks();
            if (interval <= 0) {
                this.ticksSinceLastAutoRefresh = 0;
                return;
            }
            this.ticksSinceLastAutoRefresh++;
            if (this.ticksSinceLastAutoRefresh < interval) {
                return;
            }
            this.ticksSinceLastAutoRefresh = 0;
            refresh(player);
        }

        /**
         * The handler gets the pre-action state, its result replaces the state, and render
         * receives the old state and document as the previous ones.
         */
        private void handle(class_3222 player, String actionId, class_2487 payload) {
            GuiActionResult<S> result = this.definition.actionHandler().handle(
                new GuiActionContext(player.field_13995, player, this.sessionId, this.definition.key()),
                this.state,
                actionId,
                payload
            );
            S previousState = this.state;
            GuiDocument previousDocument = this.document;
            this.state = result.state();
            render(player, previousState, previousDocument);
            // The patch is sent before any close, so the client receives the final sync ahead of
            // the close payload.
            if (!documentsEquivalent(this.document, previousDocument)) {
                GuiPatch patch = GuiPatchBuilder.diff(previousDocument, this.document);
                ServerPlayNetworking.send(player, new GuiPatchPayload(this.sessionId.value(), GuiDocumentCodec.encodePatch(patch)));
            }
            if (result.closeAfterSync()) {
                GuiDocumentServerRuntime.this.close(player);
            }
        }

        /**
         * The rendered document is validated before it is stored; if validation throws,
         * this.document keeps its old value.
         */
        private void render(class_3222 player, S previousState, GuiDocument previousDocument) {
            GuiDocument rendered = this.definition.renderer().apply(
                new GuiRenderContext<>(player.field_13995, player, this.sessionId, this.definition.key(), previousState, previousDocument),
                this.state
            );
            // Validation exceptions propagate out of open, refresh and handleAction; tick catches
            // them per session.
            GuiDocumentServerRuntime.this.validate(rendered);
            this.document = normalize(rendered, previousDocument);
        }

        /**
         * Equivalent output returns the previous object and keeps its revision; otherwise a copy
         * gets the previous revision plus 1, for example 4 becomes 5, and any revision the
         * renderer set is ignored.
         */
        private GuiDocument normalize(GuiDocument document, GuiDocument previousDocument) {
            if (documentsEquivalent(document, previousDocument)) {
                return previousDocument;
            }
            this.revisionCounter = previousDocument == null ? 1L : previousDocument.revision() + 1L;
            return new GuiDocument(
                document.screenKey(),
                document.title(),
                document.subtitle(),
                document.themeVariant(),
                document.rootNode(),
                this.revisionCounter,
                document.capabilities(),
                document.metadata(),
                document.layout(),
                document.popups(),
                document.messagePopups()
            );
        }

        /**
         * Reads the auto_refresh_ticks metadata entry: missing means 0, text that is not an
         * integer means 0, and negative values such as -5 clamp to 0, all of which disable
         * auto-refresh.
         */
        private int autoRefreshTicks() {
            if (this.document == null) {
                return 0;
            }
            String rawValue = this.document.metadata().getOrDefault("auto_refresh_ticks", "0");
            try {
                return Math.max(0, Integer.parseInt(rawValue));
            } catch (NumberFormatException ignored) {
                return 0;
            }
        }
    }

    /**
     * Compares every document field except revision, so two renders that differ only in revision
     * count as equal; the same object counts as equal, and null against non-null does not.
     */
    private static boolean documentsEquivalent(GuiDocument current, GuiDocument previous) {
        if (current == previous) {
            return true;
        }
        if (current == null || previous == null) {
            return false;
        }
        return current.screenKey().equals(previous.screenKey())
            && current.title().equals(previous.title())
            && current.subtitle().equals(previous.subtitle())
            && current.themeVariant() == previous.themeVariant()
            && current.rootNode().equals(previous.rootNode())
            && current.capabilities().equals(previous.capabilities())
            && current.metadata().equals(previous.metadata())
            && current.layout().equals(previous.layout())
            && current.popups().equals(previous.popups())
            && current.messagePopups().equals(previous.messagePopups());
    }

    /**
     * Checks node count, then per-collection limits, then encoded size, throwing
     * IllegalStateException on the first limit exceeded.
     */
    private void validate(GuiDocument document) {
        // For example, a root of 9 nodes, one popup of 4 nodes and two message popups total 15.
        int nodeCount = countNodes(document.rootNode())
            + document.popups().stream().mapToInt(popup -> countNodes(popup.content())).sum()
            + document.messagePopups().size();
        if (nodeCount > MAX_NODE_COUNT) {
            throw new IllegalStateException("GUI document exceeds node limit: " + nodeCount);
        }
        validateCollections(document.rootNode());
        document.popups().forEach(popup -> validateCollections(popup.content()));
        int encodedBytes = GuiDocumentCodec.encodeDocument(document).toString().getBytes(StandardCharsets.UTF_8).length;
        if (encodedBytes > MAX_DOCUMENT_BYTES) {
            throw new IllegalStateException("GUI document exceeds size limit: " + encodedBytes);
        }
    }

    /**
     * Counts the node plus the descendants of the seven container types; every other node type
     * counts as 1. A frame with two rows of three leaves each gives 1 + 2 + 6 = 9.
     */
    private int countNodes(GuiNode node) {
        int count = 1;
        count += switch (node) {
            case GuiNode.FrameNode frame -> frame.children().stream().mapToInt(this::countNodes).sum();
            case GuiNode.PanelNode panel -> panel.children().stream().mapToInt(this::countNodes).sum();
            case GuiNode.RowNode row -> row.children().stream().mapToInt(this::countNodes).sum();
            case GuiNode.ColumnNode column -> column.children().stream().mapToInt(this::countNodes).sum();
            case GuiNode.StackNode stack -> stack.children().stream().mapToInt(this::countNodes).sum();
            case GuiNode.ScrollPanelNode scrollPanel -> scrollPanel.children().stream().mapToInt(this::countNodes).sum();
            case GuiNode.HorizontalScrollPanelNode scrollPanel -> scrollPanel.children().stream().mapToInt(this::countNodes).sum();
            default -> 0;
        };
        return count;
    }

    /**
     * Descends only through the same container types as countNodes, so sidebars and tables are
     * found only beneath them.
     */
    private void validateCollections(GuiNode node) {
        switch (node) {
            case GuiNode.SidebarListNode sidebar -> {
                if (sidebar.entries().size() > MAX_SIDEBAR_ENTRIES) {
                    throw new IllegalStateException("Sidebar entries exceed limit: " + sidebar.entries().size());
                }
            }
            case GuiNode.DataTableNode table -> {
                if (table.rows().size() > MAX_TABLE_ROWS) {
                    throw new IllegalStateException("Table rows exceed limit: " + table.rows().size());
                }
            }
            case GuiNode.FrameNode frame -> frame.children().forEach(this::validateCollections);
            case GuiNode.PanelNode panel -> panel.children().forEach(this::validateCollections);
            case GuiNode.RowNode row -> row.children().forEach(this::validateCollections);
            case GuiNode.ColumnNode column -> column.children().forEach(this::validateCollections);
            case GuiNode.StackNode stack -> stack.children().forEach(this::validateCollections);
            case GuiNode.ScrollPanelNode scrollPanel -> scrollPanel.children().forEach(this::validateCollections);
            case GuiNode.HorizontalScrollPanelNode scrollPanel -> scrollPanel.children().forEach(this::validateCollections);
            default -> {
            }
        }
    }
}
