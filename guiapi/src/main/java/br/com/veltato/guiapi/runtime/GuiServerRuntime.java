/*
 * Keeps one GUI session per player where the client receives the definition's encoded state rather
 * than a document. open sends the full state immediately, and each action replaces the state via
 * the definition's action handler and resends all of it as a refresh payload; there is no
 * rendering, diffing, pending phase or size limit. Sessions live in two maps, keyed by player UUID
 * and by session id, which open, close, remove and handleClientClosed keep in step.
 */
package br.com.veltato.guiapi.runtime;

import br.com.veltato.guiapi.CbbrGuiApiMod;
import br.com.veltato.guiapi.api.GuiActionContext;
import br.com.veltato.guiapi.api.GuiActionResult;
import br.com.veltato.guiapi.api.GuiScreenDefinition;
import br.com.veltato.guiapi.api.GuiSessionId;
import br.com.veltato.guiapi.network.GuiClosePayload;
import br.com.veltato.guiapi.network.GuiOpenPayload;
import br.com.veltato.guiapi.network.GuiRefreshPayload;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class GuiServerRuntime {
    private static final GuiServerRuntime INSTANCE = new GuiServerRuntime();

    /**
     * At most one session per player, because open closes any existing one before storing the new
     * one.
     */
    private final Map<UUID, StoredSession<?>> sessionsByPlayer = new ConcurrentHashMap<>();
    private final Map<UUID, StoredSession<?>> sessionsById = new ConcurrentHashMap<>();

    public static GuiServerRuntime get() {
        return INSTANCE;
    }

    /**
     * The previous session's close payload goes out before the new open payload, which carries
     * definition.codec().encode(initialState).
     */
    public <S> GuiSessionId open(class_3222 player, GuiScreenDefinition<S> definition, S initialState) {
        close(player);

        GuiSessionId sessionId = GuiSessionId.random();
        StoredSession<S> session = new StoredSession<>(sessionId, definition, initialState, player.method_5667());
        this.sessionsByPlayer.put(player.method_5667(), session);
        this.sessionsById.put(sessionId.value(), session);
        CbbrGuiApiMod.LOGGER.warn(
            "Opening GUI screen {} for player {} with session {}",
            definition.key(),
            player.method_7334().getName(),
            sessionId.value()
        );
        // Besides the log line, passes the player a text built from the session id.
        player.method_43496(class_2561.method_43470("[GuiAPI] abrindo sessao " + sessionId.value()));

        ServerPlayNetworking.send(
            player,
            new GuiOpenPayload(sessionId.value(), definition.key().id(), definition.codec().encode(initialState))
        );
        return sessionId;
    }

    /**
     * Resends the current state unchanged; does nothing when the player has no session.
     */
    public void refresh(class_3222 player) {
        StoredSession<?> session = this.sessionsByPlayer.get(player.method_5667());
        if (session != null) {
            session.sendRefresh(player);
        }
    }

    /**
     * Removes the session from both maps and sends the close payload; does nothing without a
     * session.
     */
    public void close(class_3222 player) {
        StoredSession<?> session = this.sessionsByPlayer.remove(player.method_5667());
        if (session == null) {
            return;
        }
        this.sessionsById.remove(session.sessionId().value());
        ServerPlayNetworking.send(player, new GuiClosePayload(session.sessionId().value()));
    }

    /**
     * Same map cleanup as close, but no payload is sent.
     */
    public void remove(class_3222 player) {
        StoredSession<?> session = this.sessionsByPlayer.remove(player.method_5667());
        if (session != null) {
            this.sessionsById.remove(session.sessionId().value());
        }
    }

    public boolean hasSession(UUID sessionId) {
        return this.sessionsById.containsKey(sessionId);
    }

    /**
     * Checks only that the session exists and belongs to this player; the payload is passed on
     * with no size check.
     */
    public void handleAction(class_3222 player, UUID sessionId, String actionId, class_2487 payload) {
        StoredSession<?> session = this.sessionsById.get(sessionId);
        if (session == null || !session.matches(player, sessionId)) {
            CbbrGuiApiMod.LOGGER.warn("Rejected GUI action '{}' for invalid session {}", actionId, sessionId);
            return;
        }
        session.handle(player, actionId, payload);
    }

    /**
     * The client already closed, so the maps are cleared and no close payload is sent back.
     */
    public void handleClientClosed(class_3222 player, UUID sessionId) {
        StoredSession<?> session = this.sessionsById.get(sessionId);
        if (session != null && session.matches(player, sessionId)) {
            this.sessionsById.remove(sessionId);
            this.sessionsByPlayer.remove(player.method_5667());
        }
    }

    private final class StoredSession<S> {
        private final GuiSessionId sessionId;
        private final GuiScreenDefinition<S> definition;
        private final UUID playerId;
        private S state;

        private StoredSession(GuiSessionId sessionId, GuiScreenDefinition<S> definition, S state, UUID playerId) {
            this.sessionId = sessionId;
            this.definition = definition;
            this.state = state;
            this.playerId = playerId;
        }

        private GuiSessionId sessionId() {
            return this.sessionId;
        }

        private boolean matches(class_3222 player, UUID sessionId) {
            return this.playerId.equals(player.method_5667()) && this.sessionId.value().equals(sessionId);
        }

        /**
         * Encodes the whole state on every call, whether it changed or not.
         */
        private void sendRefresh(class_3222 player) {
            ServerPlayNetworking.send(
                player,
                new GuiRefreshPayload(this.sessionId.value(), this.definition.codec().encode(this.state))
            );
        }

        /**
         * The refresh is sent even when the handler returns the same state, and any close happens
         * after it, so the client gets the final state before the close payload.
         */
        private void handle(class_3222 player, String actionId, class_2487 payload) {
            GuiActionResult<S> result = this.definition.actionHandler().handle(
                new GuiActionContext(player.field_13995, player, this.sessionId, this.definition.key()),
                this.state,
                actionId,
                payload
            );
            this.state = result.state();
            sendRefresh(player);
            if (result.closeAfterSync()) {
                GuiServerRuntime.this.close(player);
            }
        }
    }
}
