/*
 * Drives GuiScreenDefinition screens whose state crosses the network as a class_2487 through
 * GuiStateCodec. The static block registers each definition on both GuiServerRegistry and
 * GuiClientRegistry. GuiServerApi.open then starts a server session, and the client builds widgets
 * from the decoded state. Tests click at widget coordinates, read the texts of the last drawn
 * frame and check session lifetime through GuiServerRuntime. They also cover queued opens, unknown
 * keys, number field bounds and refreshes for another session.
 */
package br.com.veltato.guiapi.client.runtime;

import static br.com.veltato.guiapi.HostSupport.host;
import static br.com.veltato.guiapi.HostSupport.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import br.com.veltato.guiapi.HostSupport;
import br.com.veltato.guiapi.api.GuiActionResult;
import br.com.veltato.guiapi.api.GuiScreenDefinition;
import br.com.veltato.guiapi.api.GuiScreenKey;
import br.com.veltato.guiapi.api.GuiServerApi;
import br.com.veltato.guiapi.api.GuiServerRegistry;
import br.com.veltato.guiapi.api.GuiSessionId;
import br.com.veltato.guiapi.api.GuiStateCodec;
import br.com.veltato.guiapi.client.registry.GuiClientRegistry;
import br.com.veltato.guiapi.client.screen.GuiApiScreen;
import br.com.veltato.guiapi.client.widget.CbbButton;
import br.com.veltato.guiapi.client.widget.GuiWidgets;
import br.com.veltato.guiapi.network.GuiRefreshPayload;
import br.com.veltato.guiapi.runtime.GuiServerRuntime;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.minecraft.class_638;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A counter screen: its state travels as a tag, "add" counts up, "done" closes. */
class CodecScreenTest {
    private static final GuiScreenKey KEY = GuiScreenKey.of("test", "counter");
    /**
     * Writes the count under "count" and reads the same key back, so a state of 3 travels as a tag
     * holding count 3.
     */
    private static final GuiStateCodec<Integer> CODEC = GuiStateCodec.of(count -> {
        class_2487 tag = new class_2487();
        tag.method_10569("count", count);
        return tag;
    }, tag -> tag.method_10550("count"));
    /**
     * Any action other than "add" closes, so "done" ends the session with the state it had.
     */
    private static final GuiScreenDefinition<Integer> DEFINITION = GuiScreenDefinition.create(KEY, CODEC,
            (context, state, action, data) -> action.equals("add") ? GuiActionResult.refresh(state + 1) : GuiActionResult.close(state));
    private static final GuiScreenKey NUMBER_KEY = GuiScreenKey.of("test", "number");
    /**
     * Static and never cleared, so it gathers values across tests; the number test reads only its
     * last element.
     */
    private static final List<Integer> NUMBERS = new ArrayList<>();

    static {
        // Runs once when the class loads, before any test; a key the client side lacks opens
        // nothing, as unknownKeysOpenNothing shows.
        GuiServerRegistry.register(DEFINITION);
        GuiClientRegistry.register(DEFINITION, (builder, context, state) -> {
            GuiWidgets.frame(builder, 10, 10, 200, 100, class_2561.method_43470("Count " + state), null, context.theme());
            // Add covers x 20 to 80 and y 60 to 80, and Done covers x 100 to 160 at the same
            // height; the clicks at (30, 70) and (110, 70) land inside them.
            GuiWidgets.button(builder, new CbbButton(20, 60, 60, 20, class_2561.method_43470("Add"), CbbButton.Style.PRIMARY,
                    button -> context.screen().sendAction("add")));
            GuiWidgets.button(builder, new CbbButton(100, 60, 60, 20, class_2561.method_43470("Done"), CbbButton.Style.PRIMARY,
                    button -> context.screen().sendAction("done")));
        });
        GuiScreenDefinition<Integer> number = GuiScreenDefinition.create(NUMBER_KEY, CODEC, (context, state, action, data) -> GuiActionResult.refresh(state));
        GuiServerRegistry.register(number);
        // The field sits at (20, 20) and is 120 by 16, so a click at (30, 28) focuses it; it
        // starts at the state and hands each accepted value to NUMBERS.
        GuiClientRegistry.register(number, (builder, context, state) ->
                GuiWidgets.numberField(builder, 20, 20, 120, 16, class_2561.method_43470("n"), state, NUMBERS::add));
    }

    @AfterEach
    void closeScreens() {
        HostSupport.reset();
    }

    private static GuiApiScreen<?> openCounter(int count) {
        return open(KEY, count);
    }

    private static GuiApiScreen<?> open(GuiScreenKey key, int count) {
        GuiServerApi.open(host().player, key, count);
        tickUntil(() -> host().client.field_1755 instanceof GuiApiScreen<?>);
        host().tick();
        return (GuiApiScreen<?>) host().client.field_1755;
    }

    private static List<String> frameTexts() {
        host().tick();
        return host().client.lastFrame().texts();
    }

    private static void click(GuiApiScreen<?> screen, int x, int y) {
        // A press and a release at one point make the click; the two ticks let the action reach
        // the server and its answer come back.
        screen.method_25402(x, y, 0);
        screen.method_25406(x, y, 0);
        host().tick(2);
    }

    @Test
    void serverOpensTheCounterAndAnActionRefreshesItUntilTheClientCloses() {
        GuiApiScreen<?> screen = openCounter(1);
        List<String> texts = frameTexts();
        assertTrue(texts.contains("Count 1"), texts.toString());

        // Add sends "add", so the server refreshes with 1 + 1 = 2, which the client both draws and
        // holds as its state.
        click(screen, 30, 70);
        texts = frameTexts();
        assertTrue(texts.contains("Count 2"), texts.toString());
        assertEquals(2, screen.state());

        UUID session = screen.sessionId().value();
        assertTrue(GuiServerRuntime.get().hasSession(session));
        // A key press with code 256 closes the client screen; two ticks later the server session
        // is gone too.
        screen.method_25404(256, 0, 0);
        host().tick(2);
        assertNull(host().client.field_1755);
        assertFalse(GuiServerRuntime.get().hasSession(session));
    }

    @Test
    void closeResultServerCloseAndDisconnectEndTheSession() {
        GuiApiScreen<?> screen = openCounter(5);
        click(screen, 110, 70);
        assertNull(host().client.field_1755);
        assertFalse(GuiServerRuntime.get().hasSession(screen.sessionId().value()));

        screen = openCounter(5);
        GuiServerApi.close(host().player);
        host().tick(2);
        assertNull(host().client.field_1755);
        assertFalse(GuiServerRuntime.get().hasSession(screen.sessionId().value()));

        screen = openCounter(5);
        host().disconnect();
        host().join();
        assertFalse(GuiServerRuntime.get().hasSession(screen.sessionId().value()));
    }

    @Test
    void unknownKeysOpenNothing() {
        GuiScreenKey serverOnly = GuiScreenKey.of("test", "server_only");
        // Registered on the server only, so the client has no builder for this key: nothing opens,
        // and the player gets a message with the unknown_screen key.
        GuiServerRegistry.register(GuiScreenDefinition.create(serverOnly, CODEC, (context, state, action, data) -> GuiActionResult.refresh(state)));
        GuiServerApi.open(host().player, serverOnly, 0);
        host().tick(5);
        assertNull(host().client.field_1755);
        assertEquals("gui.cbbr_guiapi.unknown_screen", ((class_5250) host().client.field_1724.messages.getLast()).translationKey());

        // A key registered nowhere fails at once on the server instead of reaching the client.
        assertThrows(IllegalArgumentException.class, () -> GuiServerApi.open(host().player, GuiScreenKey.of("test", "nowhere"), 0));
    }

    @Test
    void pendingOpenWaitsForTheWorldAndThenTheDelay() {
        class_638 world = host().client.field_1687;
        // With field_1687 null the open waits. After it is restored, two ticks still show nothing
        // and the third shows the screen.
        host().client.field_1687 = null;
        try {
            GuiServerApi.open(host().player, KEY, 0);
            host().tick(5);
            assertNull(host().client.field_1755);
        } finally {
            host().client.field_1687 = world;
        }
        host().tick(2);
        assertNull(host().client.field_1755);
        host().tick();
        assertInstanceOf(GuiApiScreen.class, host().client.field_1755);
    }

    @Test
    void serverCloseBeforeTheQueuedScreenShowsKeepsItClosed() {
        GuiServerApi.open(host().player, KEY, 0);
        // Closing in the same tick as the open, before the client shows the screen, keeps it
        // closed through six ticks.
        GuiServerApi.close(host().player);
        host().tick(6);
        assertNull(host().client.field_1755);
    }

    @Test
    void numberFieldForwardsDigitsWithinTheIntRangeOnly() {
        GuiApiScreen<?> screen = open(NUMBER_KEY, 7);
        click(screen, 30, 28);
        // Starting from 7, the field text grows to 712345678901. 7123456789 already exceeds
        // Integer.MAX_VALUE (2147483647), so 712345678 is the last value forwarded, though the
        // field keeps every digit.
        for (char digit : "12345678901".toCharArray()) {
            screen.method_25400(digit, 0);
        }
        assertEquals(712345678, NUMBERS.getLast());
        assertTrue(frameTexts().contains("712345678901"), frameTexts().toString());
    }

    @Test
    void refreshOfAnotherSessionIsIgnored() {
        GuiApiScreen<?> screen = openCounter(3);
        // A refresh for a random session id, sent straight to the client, must leave this screen
        // at 3; the same payload with this screen's id then sets it to 9.
        ServerPlayNetworking.send(host().player, new GuiRefreshPayload(GuiSessionId.random().value(), CODEC.encode(9)));
        host().tick(2);
        assertEquals(3, screen.state());

        ServerPlayNetworking.send(host().player, new GuiRefreshPayload(screen.sessionId().value(), CODEC.encode(9)));
        host().tick(2);
        assertEquals(9, screen.state());
    }
}
