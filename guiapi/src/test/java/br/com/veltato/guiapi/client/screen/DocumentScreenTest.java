/*
 * Runs a document screen end to end through the shared test host. Each test builds a node tree and
 * opens it with open(), whose handler appends each action id to actions and answers with a refresh
 * of the same state. The click and drag helpers press and release at screen points and then tick
 * the host. frame() and drawn() read the last rendered frame, so tests find rows and lines where
 * they were actually drawn rather than computing the layout. awaitActions waits for the round trip
 * before it compares the whole recorded list, and HostSupport.reset after each test closes
 * whatever is still open.
 */
package br.com.veltato.guiapi.client.screen;

import static br.com.veltato.guiapi.HostSupport.host;
import static br.com.veltato.guiapi.HostSupport.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.UnaryOperator;

import br.com.veltato.guiapi.HostSupport;
import br.com.veltato.guiapi.api.GuiActionResult;
import br.com.veltato.guiapi.api.GuiScreenKey;
import br.com.veltato.guiapi.api.GuiServerScreenDefinition;
import br.com.veltato.guiapi.client.widget.CbbButton;
import br.com.veltato.guiapi.client.widget.CbbSidebarListWidget;
import br.com.veltato.guiapi.client.widget.CbbTableWidget;
import br.com.veltato.guiapi.client.widget.CbbTextField;
import br.com.veltato.guiapi.document.GuiActionDescriptor;
import br.com.veltato.guiapi.document.GuiBox;
import br.com.veltato.guiapi.document.GuiCobblemonPortrait;
import br.com.veltato.guiapi.document.GuiDocumentBuilder;
import br.com.veltato.guiapi.document.GuiFieldCommitPolicy;
import br.com.veltato.guiapi.document.GuiFieldInputRules;
import br.com.veltato.guiapi.document.GuiFieldStyle;
import br.com.veltato.guiapi.document.GuiFieldVisualFormat;
import br.com.veltato.guiapi.document.GuiInsets;
import br.com.veltato.guiapi.document.GuiItemIcon;
import br.com.veltato.guiapi.document.GuiMessagePopup;
import br.com.veltato.guiapi.document.GuiNode;
import br.com.veltato.guiapi.document.GuiNodeId;
import br.com.veltato.guiapi.document.GuiPopup;
import br.com.veltato.guiapi.document.GuiTextStyle;
import br.com.veltato.guiapi.runtime.GuiDocumentServerRuntime;

import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DocumentScreenTest {
    /**
     * Action ids in the order the handler received them. Tests compare the full list, so each
     * later expectation repeats the actions sent before it.
     */
    private final List<String> actions = new ArrayList<>();

    @AfterEach
    void closeScreens() {
        HostSupport.reset();
    }

    private static GuiNodeId id(String id) {
        return GuiNodeId.of(id);
    }

    private static GuiActionDescriptor act(String id) {
        return GuiActionDescriptor.of(id);
    }

    /**
     * State is always 0, and each action returns a refresh of that same state, so after any action
     * the document is rebuilt from the same root. extra receives the builder after the title and
     * root are set, which lets a test add popups, metadata or cooldowns without rebuilding the
     * tree.
     */
    private GuiDocumentScreen open(String path, GuiNode root, UnaryOperator<GuiDocumentBuilder> extra) {
        GuiScreenKey key = GuiScreenKey.of("test", path);
        return HostSupport.openDefinition(GuiServerScreenDefinition.<Integer>create(key, context -> 0,
                (context, state) -> extra.apply(GuiDocumentBuilder.screen(key).title("T").root(root)).build(),
                (context, state, action, data) -> {
                    actions.add(action);
                    return GuiActionResult.refresh(state);
                }));
    }

    private static List<GuiNode> rows(int count) {
        List<GuiNode> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            rows.add(text("line" + i, "Line " + i));
        }
        return rows;
    }

    /**
     * A shared tree with many node kinds, each holding a label, value or action that tests can
     * find. The table has 30 rows sending row:0 to row:29, and r0 is passed as its selected key.
     * Tabs, sidebar entries, the button, the toggle and both fields each carry their own action
     * id.
     */
    static GuiNode everyNode() {
        List<GuiNode.DataRow> tableRows = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            tableRows.add(new GuiNode.DataRow("r" + i, List.of("Row " + i, "" + i), GuiItemIcon.empty(), false, act("row:" + i)));
        }
        List<GuiNode.SidebarEntry> entries = List.of(
                new GuiNode.SidebarEntry("a", "Entry", "1", GuiItemIcon.empty(), true, act("side:a")),
                new GuiNode.SidebarEntry("b", "Entry B", null, GuiItemIcon.empty(), false, act("side:b")));
        // Only digits may be typed into the field that starts at 12. The fields test types a and 3
        // and expects 123.
        GuiFieldStyle digits = new GuiFieldStyle(GuiInsets.NONE, GuiTextStyle.DEFAULT, GuiFieldInputRules.digitsOnly(), GuiFieldVisualFormat.PLAIN);
        // With groupedInteger("."), the number field's 1234567 is drawn as 1.234.567.
        GuiFieldStyle grouped = new GuiFieldStyle(GuiInsets.NONE, GuiTextStyle.DEFAULT, GuiFieldInputRules.DEFAULT, GuiFieldVisualFormat.groupedInteger("."));
        return new GuiNode.FrameNode(id("frame"), GuiBox.fill(), true, 4, 4, List.of(
                new GuiNode.TabsNode(id("tabs"), GuiBox.fixedHeight(20), true, List.of(
                        new GuiNode.TabItem("t1", "Tab One", act("tab:1"), true),
                        new GuiNode.TabItem("t2", "Tab Two", act("tab:2"), true)), "t1"),
                new GuiNode.SubtabsNode(id("subtabs"), GuiBox.fixedHeight(18), true, List.of(
                        new GuiNode.TabItem("s1", "Sub One", act("sub:1"), true)), "s1"),
                new GuiNode.RowNode(id("row"), GuiBox.grow(1, 1), true, 2, 4, List.of(
                        new GuiNode.SidebarListNode(id("sidebar"), GuiBox.fixedWidth(100), true, entries, "a", 20),
                        new GuiNode.PanelNode(id("panel"), GuiBox.grow(1, 1), true, "Panel", "Sub", GuiNode.ColorRole.INFO, 4, 4, List.of(
                                new GuiNode.ColumnNode(id("column"), GuiBox.auto(), true, 0, 2, List.of(
                                        new GuiNode.StackNode(id("stack"), GuiBox.fixed(80, 20), true, List.of(
                                                new GuiNode.BadgeNode(id("badge"), GuiBox.auto(), true, "Badge", GuiNode.ColorRole.SUCCESS))),
                                        new GuiNode.ItemIconNode(id("item"), GuiBox.fixed(18, 18), true, GuiItemIcon.empty(), true),
                                        new GuiNode.CobblemonPortraitNode(id("portrait"), GuiBox.fixed(32, 32), true,
                                                new GuiCobblemonPortrait(class_2960.method_60655("cobblemon", "bulbasaur"), Set.of(), 1.0F), false, false),
                                        new GuiNode.CobblemonTypeIconNode(id("type"), GuiBox.fixed(20, 20), true, "fire", true),
                                        new GuiNode.SkinNode(id("skin"), GuiBox.fixed(20, 20), true, UUID.randomUUID(), "Steve"),
                                        new GuiNode.ProgressBarNode(id("progress"), GuiBox.fixedHeight(10), true, "Half", 0.5, GuiNode.ColorRole.PROGRESS),
                                        new GuiNode.ButtonNode(id("button"), GuiBox.fixed(60, 20), true, "Press", GuiNode.ButtonKind.PRIMARY, true, act("button")),
                                        new GuiNode.ToggleNode(id("toggle"), GuiBox.fixed(60, 20), true, "On", "Off", true, true, act("toggle")),
                                        new GuiNode.TextFieldNode(id("field"), GuiBox.fixed(80, 20), true, "Field", "12", "type", 10,
                                                GuiFieldCommitPolicy.SERVER_FRIENDLY, act("field"), digits),
                                        new GuiNode.NumberFieldNode(id("number"), GuiBox.fixed(80, 20), true, "Number", 1234567, "n",
                                                GuiFieldCommitPolicy.SERVER_FRIENDLY, act("number"), grouped),
                                        new GuiNode.EmptyStateNode(id("empty"), GuiBox.auto(), true, "Nothing", "Here"))))),
                        new GuiNode.ScrollPanelNode(id("scroll"), GuiBox.fixed(100, 60), true, 2, 2, rows(20)),
                        new GuiNode.HorizontalScrollPanelNode(id("hscroll"), GuiBox.fixed(60, 30), true, 2, 2, rows(10)))),
                new GuiNode.DataTableNode(id("table"), GuiBox.fixedHeight(80), true, List.of(
                        new GuiNode.DataColumn("name", "Name", 80), new GuiNode.DataColumn("n", "N", 40)), tableRows, "r0", 16),
                new GuiNode.FooterBarNode(id("footer"), GuiBox.fixedHeight(14), true, "Footer status")));
    }

    @Test
    void documentWithEveryNodeAPopupAndAMessagePopupOpens() {
        // Adding a popup and a message popup makes the text check cover overlay contents as well
        // as the tree.
        open("every", everyNode(), builder -> builder
                .popup(new GuiPopup(id("popup"), text("popup_text", "Popup words"), true, false, false, false, false, null))
                .messagePopup(new GuiMessagePopup(id("message"), "Message words")));
        List<String> texts = frame();
        // Matching with contains lets a drawn text include the expected words with other text
        // around them. The failure message lists every text that was drawn.
        for (String expected : List.of("Tab One", "Sub One", "Entry", "Panel", "Badge", "Press", "Nothing", "Line 0", "Row 0", "Footer status", "Popup words", "Message words")) {
            assertTrue(texts.stream().anyMatch(t -> t.contains(expected)), expected + " in " + texts);
        }
    }

    /**
     * Returns the first child of the given type whose label string equals label, or the first
     * child of that type when label is null. When nothing matches, it throws an AssertionError
     * naming the type and label.
     */
    private static class_339 widget(GuiDocumentScreen screen, Class<?> type, String label) {
        return screen.children().stream()
                .filter(child -> type.isInstance(child) && (label == null || label.equals(child.method_25369().getString())))
                .findFirst().orElseThrow(() -> new AssertionError(type.getSimpleName() + " " + label));
    }

    /**
     * Presses and releases at the same point with 0 as the third argument, then ticks once so the
     * resulting action can be sent.
     */
    private static void click(GuiDocumentScreen screen, double x, double y) {
        screen.method_25402(x, y, 0);
        screen.method_25406(x, y, 0);
        host().tick();
    }

    private static void clickCentre(GuiDocumentScreen screen, class_339 widget) {
        // Position plus half the size on each axis. For example, values of 10 and 60 give a click
        // at 10 + 30 = 40.
        click(screen, widget.method_46426() + widget.method_25368() / 2.0, widget.method_46427() + widget.method_25364() / 2.0);
    }

    /**
     * Presses at fromY, drags to toY passing toY - fromY as the last argument, releases at toY and
     * ticks. Callers set toY past the bottom edge so the bar is pushed as far as it goes.
     */
    private static void dragBar(GuiDocumentScreen screen, double x, double fromY, double toY) {
        screen.method_25402(x, fromY, 0);
        screen.method_25403(x, toY, 0, 0, toY - fromY);
        screen.method_25406(x, toY, 0);
        host().tick();
    }

    private static List<String> frame() {
        // The tick lets the frame reflect the latest input before its texts are read.
        host().tick();
        return host().client.lastFrame().texts();
    }

    /**
     * Returns the first entry whose text equals the given text exactly. Its coordinates give the
     * real on-screen position of that text.
     */
    private static class_332.Entry drawn(String text) {
        host().tick();
        return host().client.lastFrame().entries.stream().filter(entry -> text.equals(entry.text())).findFirst()
                .orElseThrow(() -> new AssertionError(text + " not drawn"));
    }

    /**
     * Waits until at least as many actions as expected have arrived, then ticks five more times.
     * Any extra action sent late would therefore make the equality check fail.
     */
    private void awaitActions(String... expected) {
        HostSupport.tickUntil(() -> actions.size() >= expected.length);
        host().tick(5);
        assertEquals(List.of(expected), actions);
    }

    @Test
    void tabTableRowAndSidebarEntrySendTheirActions() {
        GuiDocumentScreen screen = open("clicks", everyNode(), builder -> builder);

        clickCentre(screen, widget(screen, CbbButton.class, "Tab Two"));
        awaitActions("tab:2");

        class_339 table = widget(screen, CbbTableWidget.class, null);
        // Row 1 is found by where it was drawn. A click 2 below its top and 10 inside the table's
        // left edge selects that row and sends row:1.
        class_332.Entry row1 = drawn("Row 1");
        click(screen, table.method_46426() + 10, row1.y() + 2);
        awaitActions("tab:2", "row:1");

        class_339 sidebar = widget(screen, CbbSidebarListWidget.class, null);
        // The y of the second drawn text exactly equal to Entry. Clicking there is expected to
        // send side:b.
        int secondEntryY = host().client.lastFrame().entries.stream().filter(entry -> "Entry".equals(entry.text())).skip(1).findFirst().orElseThrow().y();
        click(screen, sidebar.method_46426() + 10, secondEntryY + 2);
        awaitActions("tab:2", "row:1", "side:b");
    }

    @Test
    void scrollPanelAndTableScrollByWheelAndByDraggingTheirBars() {
        List<GuiNode.DataRow> tableRows = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            tableRows.add(new GuiNode.DataRow("r" + i, List.of("Row " + i), GuiItemIcon.empty(), false, act("row:" + i)));
        }
        GuiDocumentScreen screen = open("scrolls", new GuiNode.RowNode(id("root"), GuiBox.fill(), true, 0, 8, List.of(
                new GuiNode.ScrollPanelNode(id("scroll"), GuiBox.fixed(100, 60), true, 0, 0, rows(20)),
                new GuiNode.DataTableNode(id("table"), GuiBox.fixed(150, 100), true, List.of(new GuiNode.DataColumn("name", "Name", 100)),
                        tableRows, null, 16))), builder -> builder);
        class_339 table = widget(screen, CbbTableWidget.class, null);
        double scale = table.method_25368() / 150.0;
        class_332.Entry first = drawn("Line 0");
        double right = first.x() + 100 * scale;
        double bottom = first.y() + 60 * scale;

        screen.method_25401(first.x() + 10, first.y() + 10, 0, -1);
        List<String> wheeled = frame();
        assertTrue(wheeled.contains("Line 1") && !wheeled.contains("Line 0"), wheeled.toString());
        dragBar(screen, right - 7, first.y() + 4, bottom + 20);
        assertTrue(frame().contains("Line 19"), frame().toString());

        int tableRight = table.method_46426() + table.method_25368();
        int tableBottom = table.method_46427() + table.method_25364();
        // The same wheel step near the table's bottom must hide Row 0 and keep Row 1.
        screen.method_25401(table.method_46426() + 10, tableBottom - 10, 0, -1);
        List<String> tableWheeled = frame();
        assertTrue(tableWheeled.contains("Row 1") && !tableWheeled.contains("Row 0"), tableWheeled.toString());
        // Dragging from 40 above the table's bottom edge to 20 below it must reach Row 29, the
        // last of the 30 rows.
        dragBar(screen, tableRight - 7, tableBottom - 40, tableBottom + 20);
        assertTrue(frame().contains("Row 29"), frame().toString());
    }

    @Test
    void textFieldsFollowInputRulesVisualFormatAndCommitOnEnter() {
        GuiDocumentScreen screen = open("fields", everyNode(), builder -> builder);
        assertTrue(frame().contains("1.234.567"), frame().toString());

        // Text fields are matched by their current value, 12, rather than by label.
        clickCentre(screen, screen.children().stream().filter(child -> child instanceof CbbTextField field && "12".equals(field.method_1882()))
                .findFirst().orElseThrow());
        // The digits-only rule refuses a and appends 3, so the field reads 123.
        screen.method_25400('a', 0);
        screen.method_25400('3', 0);
        assertTrue(frame().contains("123"), frame().toString());
        // This key press commits the field, and the commit arrives as the single field action.
        screen.method_25404(257, 0, 0);
        awaitActions("field");

        HostSupport.reset();
        // Text style scaled by 2.0F. The click below reads the drawn scale back from the frame
        // instead of assuming it.
        GuiTextStyle doubled = new GuiTextStyle(null, 2.0F, null, null, 100, GuiTextStyle.Alignment.LEFT, null);
        screen = open("scaled_field", new GuiNode.TextFieldNode(id("big"), GuiBox.fixed(200, 30), true, "Big", "abcdef", "type", 10,
                GuiFieldCommitPolicy.SERVER_FRIENDLY, act("big"), new GuiFieldStyle(GuiInsets.NONE, doubled, GuiFieldInputRules.DEFAULT, GuiFieldVisualFormat.PLAIN)),
                builder -> builder);
        class_332.Entry shown = drawn("abcdef");
        class_339 field = widget(screen, CbbTextField.class, null);
        // Clicks 1 past the end of the third character: the drawn x plus 3 character widths times
        // the drawn scale. At scale 2 that is x + 6 widths + 1, so the caret must land at index 3.
        click(screen, shown.screenX() + 3 * class_327.CHAR_WIDTH * shown.scale() + 1, field.method_46427() + field.method_25364() / 2.0);
        assertEquals(3, ((CbbTextField) field).method_1881(), "the click lands after the third character");
    }

    @Test
    void modalPopupTakesInputFirstAndSendsItsDismissOnAnOutsideClick() {
        GuiNode root = new GuiNode.ColumnNode(id("root"), GuiBox.fill(), true, 0, 0, List.of(
                new GuiNode.ButtonNode(id("under"), GuiBox.fixed(60, 20), true, "Under", GuiNode.ButtonKind.PRIMARY, true, act("under"))));
        GuiNode content = new GuiNode.ButtonNode(id("inside"), GuiBox.fixed(80, 20), true, "Inside", GuiNode.ButtonKind.PRIMARY, true, act("inside"));
        // A modal popup with a dismiss action. A click inside reaches its button, while a click on
        // Under outside the popup sends dismiss instead of under.
        GuiDocumentScreen screen = open("modal", root, builder -> builder.popup(GuiPopup.modal(id("popup"), content, act("dismiss"))));

        clickCentre(screen, widget(screen, CbbButton.class, "Inside"));
        awaitActions("inside");
        clickCentre(screen, widget(screen, CbbButton.class, "Under"));
        awaitActions("inside", "dismiss");

        // actions is cleared here because the same test instance opens a second screen.
        HostSupport.reset();
        actions.clear();
        // The same modal without a dismiss action. An outside click must send no action at all,
        // which the five extra ticks give time to show.
        screen = open("fixed_modal", root, builder -> builder.popup(GuiPopup.modal(id("popup"), content)));
        clickCentre(screen, widget(screen, CbbButton.class, "Under"));
        host().tick(5);
        assertEquals(List.of(), actions);
    }

    @Test
    void messagePopupStopsShowingAfterItsDurationAndStaysGoneWhenAPanelScrolls() {
        // A message popup with a duration of 500. The test waits it out by ticking rather than by
        // a fixed count.
        GuiDocumentScreen screen = open("message", new GuiNode.ColumnNode(id("root"), GuiBox.fill(), true, 0, 0, List.of(
                text("body", "Body"), new GuiNode.ScrollPanelNode(id("scroll"), GuiBox.fixed(100, 60), true, 0, 0, rows(20)))),
                builder -> builder.messagePopup(new GuiMessagePopup(id("message"), List.of("Short note"), true, 500,
                        null, null, null, 0, null, null, null, null)));
        assertTrue(frame().contains("Short note"));
        // Ticks until the note is gone, then checks that the body underneath is still drawn.
        HostSupport.tickUntil(() -> !frame().contains("Short note"));
        assertTrue(frame().contains("Body"));

        class_332.Entry first = drawn("Line 0");
        // Scrolling the panel draws a new frame, and the expired note must not come back in it.
        screen.method_25401(first.x() + 10, first.y() + 10, 0, -1);
        List<String> scrolled = frame();
        assertTrue(scrolled.contains("Line 1") && !scrolled.contains("Short note"), scrolled.toString());
    }

    @Test
    void headerCloseButtonEndsTheSessionOnTheServer() {
        // This metadata key shows a close button labelled X in the document header.
        GuiDocumentScreen screen = open("header_close", new GuiNode.FrameNode(id("frame"), GuiBox.fill(), true, 4, 4, List.of(text("body", "Body"))),
                builder -> builder.metadata("layout.document_header_close_visible", "true"));
        clickCentre(screen, widget(screen, CbbButton.class, "X"));
        host().tick(2);
        // After the click no screen is left open, and the server runtime no longer holds the
        // session for this screen's id.
        assertNull(host().client.field_1755);
        assertFalse(GuiDocumentServerRuntime.get().hasSession(screen.sessionId().value()));
    }

    @Test
    void tableTooNarrowForItsPaddingDrawsNoColumns() {
        // A table 12 wide with a 100-wide column draws no row text. The text After, laid out below
        // it, must still be drawn.
        open("narrow", new GuiNode.ColumnNode(id("root"), GuiBox.fill(), true, 0, 0, List.of(
                new GuiNode.DataTableNode(id("table"), GuiBox.fixed(12, 60), true, List.of(new GuiNode.DataColumn("name", "Name", 100)),
                        List.of(new GuiNode.DataRow("r0", List.of("Row 0"), GuiItemIcon.empty(), false, act("row:0"))), null, 16),
                text("after", "After"))), builder -> builder);
        List<String> texts = frame();
        assertTrue(texts.contains("After") && !texts.contains("Row 0"), texts.toString());
    }

    @Test
    void secondClickInsideTheCooldownSendsNothing() throws InterruptedException {
        // A cooldown of 60_000 on the button action only. The 120 sleep falls well inside it, so
        // the second Press click is dropped while the toggle's click, a different action, still
        // arrives.
        GuiDocumentScreen screen = open("cooldown", everyNode(), builder -> builder.actionClickCooldownMillis("button", 60_000));
        clickCentre(screen, widget(screen, CbbButton.class, "Press"));
        awaitActions("button");
        Thread.sleep(120);
        clickCentre(screen, widget(screen, CbbButton.class, "Press"));
        clickCentre(screen, widget(screen, CbbButton.class, "On"));
        awaitActions("button", "toggle");
    }
}
