package br.com.veltato.guiapi.runtime;

import static br.com.veltato.guiapi.HostSupport.host;
import static br.com.veltato.guiapi.HostSupport.openDefinition;
import static br.com.veltato.guiapi.HostSupport.text;
import static br.com.veltato.guiapi.HostSupport.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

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
import br.com.veltato.guiapi.document.GuiNode;
import br.com.veltato.guiapi.document.GuiNodeId;

import net.minecraft.class_2487;
import net.minecraft.class_339;
import net.minecraft.class_342;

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

    /** Counter screen: the button adds its payload's step, the field commits on Enter only. */
    private GuiServerScreenDefinition<Integer> counter() {
        class_2487 step = new class_2487();
        step.method_10569("step", 2);
        return GuiServerScreenDefinition.create(KEY, context -> 0,
                (context, clicks) -> GuiDocumentBuilder.screen(KEY).title("Counter").root(new GuiNode.FrameNode(GuiNodeId.of("frame"), GuiBox.fill(), true, 8, 4, List.of(
                        text("count", "Clicked " + clicks),
                        new GuiNode.ButtonNode(GuiNodeId.of("add"), GuiBox.auto(), true, "Add", GuiNode.ButtonKind.PRIMARY, true,
                                new GuiActionDescriptor("add", step)),
                        new GuiNode.TextFieldNode(GuiNodeId.of("name"), GuiBox.auto(), true, "", "", "Name", 16,
                                new GuiFieldCommitPolicy(true, false, 0), GuiActionDescriptor.of("rename"))))).build(),
                (context, clicks, action, payload) -> {
                    received.add(action + " " + payload);
                    return GuiActionResult.refresh(action.equals("add") ? clicks + payload.method_10550("step") : clicks);
                });
    }

    private static List<String> frameTexts() {
        host().tick();
        return host().client.lastFrame().texts();
    }

    private static <T extends class_339> T child(GuiDocumentScreen screen, Class<T> type) {
        return screen.children().stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    private static void click(GuiDocumentScreen screen, class_339 widget) {
        double x = widget.method_46426() + widget.method_25368() / 2.0;
        double y = widget.method_46427() + widget.method_25364() / 2.0;
        screen.method_25402(x, y, 0);
        screen.method_25406(x, y, 0);
    }

    @Test
    void playerClicksTypesAndClosesADocumentTheServerDrives() {
        GuiDocumentScreen screen = openDefinition(counter());
        assertTrue(frameTexts().containsAll(List.of("Counter", "Clicked 0")), frameTexts().toString());

        click(screen, screen.children().stream().filter(w -> w.method_25369().getString().equals("Add")).findFirst().orElseThrow());
        tickUntil(() -> frameTexts().contains("Clicked 2"));
        assertTrue(received.get(0).startsWith("add ") && received.get(0).contains("step"), received.toString());

        click(screen, child(screen, class_342.class));
        "Ann".chars().forEach(c -> screen.method_25400((char) c, 0));
        host().tick(10);
        assertEquals(1, received.size(), "no commit before Enter: " + received);
        screen.method_25404(257, 0, 0);
        tickUntil(() -> received.size() == 2);
        assertTrue(received.get(1).startsWith("rename ") && received.get(1).contains("Ann") && received.get(1).contains("enter"), received.toString());

        screen.method_25404(256, 0, 0);
        host().tick(2);
        assertNull(host().client.field_1755);
        assertFalse(GuiDocumentServerRuntime.get().hasSession(screen.sessionId().value()));
    }
}
