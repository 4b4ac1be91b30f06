/*
 * Checks that a document's guiapi.minecraft_gui_scale metadata holds JSON rules matched against
 * the window size and sets the client's integer scale option while document screens are showing.
 * playerScaleThree saves the player's value and sets 3 before each test. restore resets the host
 * and then puts the saved value back. So 3 in an assertion means the rules left the option
 * unchanged or the player's value has returned.
 */
package br.com.veltato.guiapi.client.screen;

import static br.com.veltato.guiapi.HostSupport.column;
import static br.com.veltato.guiapi.HostSupport.host;
import static br.com.veltato.guiapi.HostSupport.openDefinition;
import static br.com.veltato.guiapi.HostSupport.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import br.com.veltato.guiapi.HostSupport;
import br.com.veltato.guiapi.api.GuiActionResult;
import br.com.veltato.guiapi.api.GuiScreenKey;
import br.com.veltato.guiapi.api.GuiServerScreenDefinition;
import br.com.veltato.guiapi.document.GuiDocument;
import br.com.veltato.guiapi.document.GuiDocumentBuilder;

import net.minecraft.class_310;
import net.minecraft.class_7172;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GuiScaleOverrideTest {
    private static final int WIDTH = class_310.DEFAULT_FRAMEBUFFER_WIDTH;
    private static final int HEIGHT = class_310.DEFAULT_FRAMEBUFFER_HEIGHT;
    /** Maps exactly the stand-in window's size to scale 2; bounds are inclusive. */
    private static final String WINDOW_TO_TWO = "{\"enabled\":true,\"rules\":[{\"minWidth\":" + WIDTH + ",\"minHeight\":" + HEIGHT
            + ",\"maxWidth\":" + WIDTH + ",\"maxHeight\":" + HEIGHT + ",\"guiScale\":2}]}";

    /**
     * The option's value before the test, written back by restore.
     */
    private int playerScale;

    /**
     * The option the rules drive. Tests read it with method_41753 and set it with method_41748.
     */
    private static class_7172<Integer> option() {
        return host().client.field_1690.method_42474();
    }

    private static GuiDocument document(String path, String rules) {
        return GuiDocumentBuilder.screen(GuiScreenKey.of("test", path)).title("Scaled " + path)
                .metadata("guiapi.minecraft_gui_scale", rules).root(column(text("body", "Body " + path))).build();
    }

    private static GuiDocumentScreen open(String path, String rules) {
        return openDefinition(GuiServerScreenDefinition.<Integer>create(GuiScreenKey.of("test", path), context -> 0,
                (context, state) -> document(path, rules), (context, state, action, data) -> GuiActionResult.refresh(state)));
    }

    @BeforeEach
    void playerScaleThree() {
        playerScale = option().method_41753();
        option().method_41748(3);
    }

    @AfterEach
    void restore() {
        HostSupport.reset();
        option().method_41748(playerScale);
    }

    @Test
    void documentScreensHoldTheRuleScaleAndTheTickAfterTheLastClosesRestoresThePlayers() {
        GuiDocumentScreen first = open("first", WINDOW_TO_TWO);
        assertEquals(2, option().method_41753());

        // The client runtime shows a new document over the one showing.
        GuiDocumentScreen second = new GuiDocumentScreen(first.sessionId(), GuiScreenKey.of("test", "second"), document("second", WINDOW_TO_TWO));
        // A second document opened on the first one's session keeps the rule's 2 through two
        // ticks, since a document screen is still showing.
        host().client.method_1507(second);
        host().tick(2);
        assertEquals(2, option().method_41753());

        // This key press closes the screen, yet the player's 3 returns only on the following tick.
        second.method_25404(256, 0, 0);
        assertNull(host().client.field_1755);
        host().tick();
        assertEquals(3, option().method_41753());
    }

    @Test
    void onlyAMatchingRuleOfWellFormedRulesSetsTheOption() {
        // One wider than the rule's inclusive maximum width, so no rule matches and the option
        // stays 3.
        host().client.resizeWindow(WIDTH + 1, HEIGHT);
        try {
            open("wider", WINDOW_TO_TWO);
            assertEquals(3, option().method_41753());
        } finally {
            HostSupport.reset();
            host().client.resizeWindow(WIDTH, HEIGHT);
        }

        // Truncated JSON still opens the screen but leaves the option at 3.
        assertInstanceOf(GuiDocumentScreen.class, open("malformed", "{\"enabled\":true,\"rules\":[{\"guiScale\":2"));
        assertEquals(3, option().method_41753());
        HostSupport.reset();

        // The most specific matching rule wins, whatever the order.
        open("specific", "{\"enabled\":true,\"rules\":[{\"minWidth\":640,\"guiScale\":4},{\"minWidth\":800,\"guiScale\":2}]}");
        assertEquals(2, option().method_41753());
    }
}
