/*
 * Shared helpers that drive the one StandInHost instance from tests. A screen is opened on the
 * server through GuiServerApi, then the host loop is ticked until the client shows a
 * GuiDocumentScreen, which the caller gets back. Server and client live in that single host, so
 * reset is what lets one test start without the previous test's screen.
 */
package br.com.veltato.guiapi;

import java.util.List;
import java.util.function.BooleanSupplier;

import br.com.veltato.guiapi.api.GuiActionResult;
import br.com.veltato.guiapi.api.GuiScreenKey;
import br.com.veltato.guiapi.api.GuiServerApi;
import br.com.veltato.guiapi.api.GuiServerScreenDefinition;
import br.com.veltato.guiapi.client.screen.GuiDocumentScreen;
import br.com.veltato.guiapi.document.GuiBox;
import br.com.veltato.guiapi.document.GuiDocumentBuilder;
import br.com.veltato.guiapi.document.GuiNode;
import br.com.veltato.guiapi.document.GuiNodeId;

import host.StandInHost;

/** Test helpers: the mod as the launcher starts it, and waits that tick the loop. */
public final class HostSupport {
    private HostSupport() {
    }

    public static StandInHost host() {
        return StandInHost.get();
    }

    /** Ticks until the condition holds, failing after 200 ticks. */
    public static void tickUntil(BooleanSupplier condition) {
        // The condition is tested before each tick, so a condition that already holds costs no
        // tick, and at most 200 ticks run.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            host().tick();
        }
        // Tested once more after the loop, since the 200th tick may be the one that made it true.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("Condition not reached in 200 ticks");
        }
    }

    /** Closes whatever shows, on both sides. */
    public static void reset() {
        GuiServerApi.close(host().player);
        // Three ticks let the server close reach the client before method_1507(null) runs there,
        // so whatever still shows on the client goes too.
        host().tick(3);
        host().client.method_1507(null);
        host().tick(3);
    }

    public static GuiNode.ColumnNode column(GuiNode... children) {
        return new GuiNode.ColumnNode(GuiNodeId.of("root"), GuiBox.fill(), true, 4, 4, List.of(children));
    }

    public static GuiNode.TextNode text(String id, String... lines) {
        return new GuiNode.TextNode(GuiNodeId.of(id), GuiBox.auto(), true, List.of(lines), GuiNode.TextTone.PRIMARY);
    }

    /** Opens a document with a fixed root for the joined player and waits until the client shows it. */
    public static GuiDocumentScreen openDocument(String path, GuiNode root) {
        GuiScreenKey key = GuiScreenKey.of("test", path);
        // The state is an Integer that starts at 0, and every action refreshes with it unchanged,
        // so the document built from the fixed root never changes; the title is "Title " plus the
        // path, for example "Title hud".
        return openDefinition(GuiServerScreenDefinition.<Integer>create(key, context -> 0,
                (context, state) -> GuiDocumentBuilder.screen(key).title("Title " + path).root(root).build(),
                (context, state, action, data) -> GuiActionResult.refresh(state)));
    }

    public static <S> GuiDocumentScreen openDefinition(GuiServerScreenDefinition<S> definition) {
        GuiServerApi.open(host().player, definition);
        tickUntil(() -> host().client.field_1755 instanceof GuiDocumentScreen);
        host().tick();
        return (GuiDocumentScreen) host().client.field_1755;
    }
}
