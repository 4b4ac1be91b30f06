/*
 * Checks GuiHudMessageApi end to end. A popup sent to the player shows in the client's last drawn
 * frame, and two popups at one anchor stack. Both disappear once their time runs out. Popups draw
 * over an open document screen, even after a resize. show returns false for a hidden popup or for
 * a client without a receiver.
 */
package br.com.veltato.guiapi.api;

import static br.com.veltato.guiapi.HostSupport.column;
import static br.com.veltato.guiapi.HostSupport.host;
import static br.com.veltato.guiapi.HostSupport.openDocument;
import static br.com.veltato.guiapi.HostSupport.text;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import br.com.veltato.guiapi.HostSupport;
import br.com.veltato.guiapi.document.GuiHudMessage;
import br.com.veltato.guiapi.document.GuiMessagePopup;
import br.com.veltato.guiapi.document.GuiNode;
import br.com.veltato.guiapi.document.GuiNodeId;
import br.com.veltato.guiapi.network.GuiHudMessagePayload;

import host.Network;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_8710;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HudMessageTest {
    /**
     * Kept short because the expiry check waits this long plus 50 ms in real time.
     */
    private static final int DURATION_MS = 400;

    private static GuiMessagePopup popup(String line, boolean visible) {
        return new GuiMessagePopup(GuiNodeId.of("hud"), List.of(line), visible, DURATION_MS, GuiMessagePopup.Anchor.TOP_LEFT,
                null, null, 0, GuiNode.TextTone.PRIMARY, null, null, null);
    }

    /**
     * Finds the first drawn entry whose text equals the line; when none does, the error lists
     * every text in the frame.
     */
    private static float lineY(class_332 frame, String line) {
        return frame.entries.stream().filter(entry -> line.equals(entry.text())).findFirst()
                .orElseThrow(() -> new AssertionError(line + " not drawn in " + frame.texts())).screenY();
    }

    private static void assertBothStackedThenGone(String first, String second) throws InterruptedException {
        // The first call passes the GuiMessagePopup and the second wraps it in GuiHudMessage, so
        // both show overloads are covered.
        assertTrue(GuiHudMessageApi.show(host().player, popup(first, true)));
        assertTrue(GuiHudMessageApi.show(host().player, new GuiHudMessage(popup(second, true))));
        host().tick();
        class_332 frame = host().client.lastFrame();
        // A larger screenY for the second line means it was stacked below the first at the shared
        // TOP_LEFT anchor.
        assertTrue(lineY(frame, second) > lineY(frame, first), frame.texts().toString());

        // Expiry is checked against the clock, not ticks: the test sleeps 400 + 50 = 450 ms, then
        // ticks once to draw a frame that must lack both lines.
        Thread.sleep(DURATION_MS + 50);
        host().tick();
        List<String> texts = host().client.lastFrame().texts();
        assertFalse(texts.contains(first) || texts.contains(second), texts.toString());
    }

    @AfterEach
    void closeScreens() {
        HostSupport.reset();
    }

    @Test
    void twoMessagesAtOneAnchorStackOnTheHudAndOverAScreenUntilTheirDurationEnds() throws InterruptedException {
        assertBothStackedThenGone("Hud first", "Hud second");

        openDocument("hud", column(text("body", "Screen body")));
        assertBothStackedThenGone("Screen first", "Screen second");
    }

    @Test
    void messagesStillDrawOverAScreenThatWasResized() {
        openDocument("hud_resize", column(text("body", "Screen body")));
        host().client.resizeWindow(1280, 720);
        try {
            assertTrue(GuiHudMessageApi.show(host().player, popup("After resize", true)));
            host().tick();
            assertTrue(host().client.lastFrame().texts().contains("After resize"), host().client.lastFrame().texts().toString());
        } finally {
            // Restored in finally, so later tests run at the default framebuffer size even when
            // the assertion fails.
            host().client.resizeWindow(class_310.DEFAULT_FRAMEBUFFER_WIDTH, class_310.DEFAULT_FRAMEBUFFER_HEIGHT);
        }
    }

    @Test
    void invisiblePopupsAndClientsWithoutAReceiverGetNothing() {
        assertFalse(GuiHudMessageApi.show(host().player, popup("Hidden", false)));

        // The removed receiver is returned and put back in finally; without that, every later test
        // would lose HUD messages.
        var receiver = Network.removeClientReceiver(GuiHudMessagePayload.TYPE);
        try {
            assertFalse(GuiHudMessageApi.show(host().player, popup("Unheard", true)));
        } finally {
            Network.registerClientReceiver(GuiHudMessagePayload.TYPE, receiver);
        }
        host().tick();
        List<String> texts = host().client.lastFrame().texts();
        assertFalse(texts.contains("Hidden") || texts.contains("Unheard"), texts.toString());
    }
}
