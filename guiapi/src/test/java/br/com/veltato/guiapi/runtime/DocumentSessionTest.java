/*
 * Drives server-defined document screens end to end through the shared host. counter builds a
 * definition that is opened for the host player; the test then clicks, types into and closes the
 * client screen, and the server's action handler logs every call in received. The tests check that
 * actions refresh the state the document is built from and that the field commits only on Enter.
 * They also check that opening waits for a ready ack but falls back after a delay, that unchanged
 * documents send no patch, that sessions act only for their own player, and that oversized
 * documents are refused. HostSupport.reset closes whatever is open after each test.
 */
package br.com.veltato.guiapi.runtime;

import static br.com.veltato.guiapi.HostSupport.column;
import static br.com.veltato.guiapi.HostSupport.host;
import static br.com.veltato.guiapi.HostSupport.openDefinition;
import static br.com.veltato.guiapi.HostSupport.text;
import static br.com.veltato.guiapi.HostSupport.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import br.com.veltato.guiapi.HostSupport;
import br.com.veltato.guiapi.api.GuiActionResult;
import br.com.veltato.guiapi.api.GuiScreenKey;
import br.com.veltato.guiapi.api.GuiServerApi;
import br.com.veltato.guiapi.api.GuiServerScreenDefinition;
import br.com.veltato.guiapi.client.screen.GuiDocumentScreen;
import br.com.veltato.guiapi.document.GuiActionDescriptor;
import br.com.veltato.guiapi.document.GuiBox;
import br.com.veltato.guiapi.document.GuiDocumentBuilder;
import br.com.veltato.guiapi.document.GuiFieldCommitPolicy;
import br.com.veltato.guiapi.document.GuiItemIcon;
import br.com.veltato.guiapi.document.GuiNode;
import br.com.veltato.guiapi.document.GuiNodeId;

import com.mojang.authlib.GameProfile;

import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_437;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DocumentSessionTest {
    private static final GuiScreenKey KEY = GuiScreenKey.of("test", "session");
    /** Actions the server handler received, as "id payload". */
    private final List<String> received = new ArrayList<>();

    @AfterEach
    void closeScreens() {
        HostSupport.reset();
    }

    /**
     * Counter screen: the button adds its payload's step, the field commits on Enter only, and a
     * line shows a value from outside the session's state.
     */
    private GuiServerScreenDefinition<Integer> counter(int stepSize, AtomicInteger outside, int autoRefreshTicks) {
        // The step goes into the button's action payload, and the handler reads it back from
        // there, not from stepSize.
        class_2487 step = new class_2487();
        step.method_10569("step", stepSize);
        // The state starts at 0 clicks; every build reads outside again, so a refresh shows
        // changes made outside the session.
        return GuiServerScreenDefinition.create(KEY, context -> 0,
                (context, clicks) -> GuiDocumentBuilder.screen(KEY).title("Counter").metadata("auto_refresh_ticks", "" + autoRefreshTicks)
                        .root(new GuiNode.FrameNode(GuiNodeId.of("frame"), GuiBox.fill(), true, 8, 4, List.of(
                        text("count", "Clicked " + clicks),
                        text("outside", "Outside " + outside.get()),
                        new GuiNode.ButtonNode(GuiNodeId.of("add"), GuiBox.auto(), true, "Add", GuiNode.ButtonKind.PRIMARY, true,
                                new GuiActionDescriptor("add", step)),
                        new GuiNode.TextFieldNode(GuiNodeId.of("name"), GuiBox.auto(), true, "", "", "Name", 16,
                                new GuiFieldCommitPolicy(true, false, 0), GuiActionDescriptor.of("rename"))))).build(),
                (context, clicks, action, payload) -> {
                    // Each action is logged as its name and payload joined by a space; add raises
                    // the state by the payload's step, and any other action, such as rename, keeps
                    // the state unchanged.
                    received.add(action + " " + payload);
                    return GuiActionResult.refresh(action.equals("add") ? clicks + payload.method_10550("step") : clicks);
                });
    }

    private static List<String> frameTexts() {
        host().tick();
        return host().client.lastFrame().texts();
    }

    private static <T extends class_339> T child(GuiDocumentScreen screen, Class<T> type) {
        // Returns the first child widget of the requested class and throws when the screen has
        // none.
        return screen.children().stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    private static void click(GuiDocumentScreen screen, class_339 widget) {
        // Presses and releases mouse button 0 at the widget's centre, which is its position plus
        // half its width and height.
        double x = widget.method_46426() + widget.method_25368() / 2.0;
        double y = widget.method_46427() + widget.method_25364() / 2.0;
        screen.method_25402(x, y, 0);
        screen.method_25406(x, y, 0);
    }

    @Test
    void playerClicksTypesAndClosesADocumentTheServerDrives() {
        GuiDocumentScreen screen = openDefinition(counter(2, new AtomicInteger(), 0));
        assertTrue(frameTexts().containsAll(List.of("Counter", "Clicked 0")), frameTexts().toString());

        // The Add button is found by its message text, because the screen also holds the text
        // field.
        click(screen, screen.children().stream().filter(w -> w.method_25369().getString().equals("Add")).findFirst().orElseThrow());
        tickUntil(() -> frameTexts().contains("Clicked 2"));
        // The logged payload is the button's descriptor data, so it names the step key.
        assertTrue(received.get(0).startsWith("add ") && received.get(0).contains("step"), received.toString());

        // Clicking the field first focuses it, so the typed characters go into it.
        click(screen, child(screen, class_342.class));
        "Ann".chars().forEach(c -> screen.method_25400((char) c, 0));
        host().tick(10);
        // Ten ticks pass with typed text but no Enter, and only the add action has reached the
        // server.
        assertEquals(1, received.size(), "no commit before Enter: " + received);
        // Key code 257 is Enter; the rename payload then carries the typed name and marks enter as
        // the cause.
        screen.method_25404(257, 0, 0);
        tickUntil(() -> received.size() == 2);
        assertTrue(received.get(1).startsWith("rename ") && received.get(1).contains("Ann") && received.get(1).contains("enter"), received.toString());

        // Key code 256 is Escape; closing on the client must also end the server session.
        screen.method_25404(256, 0, 0);
        host().tick(2);
        assertNull(host().client.field_1755);
        assertFalse(GuiDocumentServerRuntime.get().hasSession(screen.sessionId().value()));
    }

    /** A screen the client counts as loading, behind which no ready ack goes out. */
    private static final class LoadingTestScreen extends class_437 {
        LoadingTestScreen() {
            super(null);
        }
    }

    @Test
    void readyAckOpensBeforeTheFallbackWhichStillOpensForABusyClient() {
        GuiServerApi.open(host().player, counter(1, new AtomicInteger(), 0));
        int ticks = 0;
        // Counts ticks until the document screen shows; the bound of 20 keeps the loop finite, and
        // it must show within 8 ticks, before the fallback would send it.
        for (; !(host().client.field_1755 instanceof GuiDocumentScreen) && ticks < 20; ticks++) {
            host().tick();
        }
        assertTrue(ticks < 9, "the fallback sends the document at age 8; shown after " + ticks);
        HostSupport.reset();

        // A loading screen blocks the ready ack, so after 12 ticks the fallback has sent the
        // document, but it stays behind the loading screen.
        host().client.method_1507(new LoadingTestScreen());
        GuiServerApi.open(host().player, counter(1, new AtomicInteger(), 0));
        host().tick(12);
        assertTrue(host().client.field_1755 instanceof LoadingTestScreen);
        // Clearing the screen lets the waiting document show on the next tick.
        host().client.method_1507(null);
        host().tick();
        assertTrue(host().client.field_1755 instanceof GuiDocumentScreen, "the fallback document waits only for the screen");
    }

    @Test
    void refreshesAndActionsPatchTheScreenOnlyWhenTheDocumentChanged() {
        AtomicInteger outside = new AtomicInteger();
        // A step of 0 makes add leave the count unchanged, and the document auto-refreshes every
        // 20 ticks.
        GuiDocumentScreen screen = openDefinition(counter(0, outside, 20));
        List<class_339> widgets = screen.children();

        // After 25 ticks at least one auto-refresh has run, and the explicit refresh and the click
        // on the first widget then rebuild the same document.
        host().tick(25);
        GuiServerApi.refresh(host().player);
        click(screen, widgets.get(0));
        tickUntil(() -> received.size() == 1);
        host().tick(2);
        assertEquals(widgets, screen.children(), "an unchanged document sends no patch, so the screen keeps its widgets");

        // Changing outside changes the built document, so the explicit refresh must now draw
        // Outside 1.
        outside.set(1);
        GuiServerApi.refresh(host().player);
        host().tick(2);
        assertTrue(frameTexts().contains("Outside 1"), frameTexts().toString());
        // There is no explicit refresh this time, so the 20-tick auto-refresh alone must pick up
        // Outside 2.
        outside.set(2);
        tickUntil(() -> frameTexts().contains("Outside 2"));
    }

    @Test
    void aSessionActsOnlyForItsOwnPlayerAndSmallActionsUntilTheServerClosesIt() {
        GuiDocumentScreen screen = openDefinition(counter(1, new AtomicInteger(), 0));
        UUID sessionId = screen.sessionId().value();
        class_3222 other = new class_3222(host().server, new GameProfile(UUID.randomUUID(), "Other"));
        class_2487 oversized = new class_2487();
        // A 40,000-character string, which the assertions below show the runtime refuses as an
        // action payload.
        oversized.method_10582("blob", "x".repeat(40_000));

        // Calls from the non-owning player and the oversized call from the owner go straight to
        // the runtime; none of them reaches the handler, and the session survives.
        GuiDocumentServerRuntime.get().handleAction(other, sessionId, "add", new class_2487());
        GuiDocumentServerRuntime.get().handleClientClosed(other, sessionId);
        GuiDocumentServerRuntime.get().handleAction(host().player, sessionId, "add", oversized);
        assertEquals(List.of(), received);
        assertTrue(GuiDocumentServerRuntime.get().hasSession(sessionId));

        // A server-side close removes both the client screen and the session.
        GuiServerApi.close(host().player);
        host().tick(2);
        assertNull(host().client.field_1755);
        assertFalse(GuiDocumentServerRuntime.get().hasSession(sessionId));
    }

    @Test
    void documentsOverTheLimitsAreRefusedAndOpenNothing() {
        List<GuiNode> texts = new ArrayList<>();
        List<GuiNode.SidebarEntry> entries = new ArrayList<>();
        List<GuiNode.DataRow> rows = new ArrayList<>();
        // 1,200 of each item are built so that each root exceeds a different limit: all 1,200
        // texts in one column, 201 sidebar entries, 1,001 table rows, and one text of 300,000
        // characters.
        for (int i = 0; i < 1_200; i++) {
            texts.add(text("t" + i, "line"));
            entries.add(new GuiNode.SidebarEntry("e" + i, "Entry", null, GuiItemIcon.empty(), false, null));
            rows.add(new GuiNode.DataRow("r" + i, List.of("cell"), GuiItemIcon.empty(), false, null));
        }
        List<GuiNode> tooLarge = List.of(column(texts.toArray(GuiNode[]::new)),
                new GuiNode.SidebarListNode(GuiNodeId.of("side"), GuiBox.fill(), true, entries.subList(0, 201), null, 20),
                new GuiNode.DataTableNode(GuiNodeId.of("table"), GuiBox.fill(), true, List.of(new GuiNode.DataColumn("c", "C", 40)), rows.subList(0, 1_001), null, 20, false),
                text("long", "x".repeat(300_000)));

        // Each oversized root, wrapped in a column, must make open throw IllegalStateException;
        // the root's id labels the failing case.
        for (GuiNode root : tooLarge) {
            GuiScreenKey key = GuiScreenKey.of("test", "limits");
            assertThrows(IllegalStateException.class, () -> GuiServerApi.open(host().player, GuiServerScreenDefinition.<Integer>create(key, context -> 0,
                    (context, state) -> GuiDocumentBuilder.screen(key).root(column(root)).build(),
                    (context, state, action, data) -> GuiActionResult.refresh(state))), root.id().value());
        }
        // Twelve ticks is past the 8-tick fallback, so a refused document cannot still arrive
        // late.
        host().tick(12);
        assertNull(host().client.field_1755);

        AtomicBoolean grown = new AtomicBoolean();
        GuiScreenKey key = GuiScreenKey.of("test", "growing");
        // The document refreshes every tick and stays small until grown is set.
        openDefinition(GuiServerScreenDefinition.<Integer>create(key, context -> 0,
                (context, state) -> GuiDocumentBuilder.screen(key).metadata("auto_refresh_ticks", "1")
                        .root(column(text("body", grown.get() ? "x".repeat(300_000) : "Small"))).build(),
                (context, state, action, data) -> GuiActionResult.refresh(state)));
        // After the flip, each auto-refresh builds a document over the text limit, which is
        // dropped while the small one stays shown.
        grown.set(true);
        host().tick(3);
        assertTrue(frameTexts().contains("Small"), "an auto-refresh over the limit keeps the shown document");
    }
}
