/*
 * Checks how a text node whose content is an encoded item description is shown.
 * GuiItemDescriptionPayload.encode turns a stack into a string, and a document screen expands that
 * string into description lines. Each test opens a one-column document, ticks, and reads the last
 * frame's texts; a reset after each test closes the screen. Lore lines take priority, translated
 * tooltip keys show when there is no lore, plain text is drawn unchanged, and an empty stack hides
 * both its node and a container holding only that node.
 */
package br.com.veltato.guiapi.document;

import static br.com.veltato.guiapi.HostSupport.column;
import static br.com.veltato.guiapi.HostSupport.host;
import static br.com.veltato.guiapi.HostSupport.openDocument;
import static br.com.veltato.guiapi.HostSupport.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import br.com.veltato.guiapi.HostSupport;

import net.minecraft.class_1074;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7225;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ItemDescriptionTest {
    private static final class_7225.class_7874 REGISTRIES = class_7225.class_7874.STAND_IN;

    /**
     * Builds a single stack of a new item in the test namespace, so a path p gives translation
     * keys of the form item.test.p.tooltip_N.
     */
    private static class_1799 stack(String path) {
        return new class_1799(new class_1792(class_2960.method_60655("test", path)), 1);
    }

    /**
     * Ticks before reading so the frame includes the document just opened.
     */
    private static List<String> frameTexts() {
        host().tick();
        return host().client.lastFrame().texts();
    }

    @AfterEach
    void closeScreens() {
        HostSupport.reset();
    }

    @Test
    void documentScreenShowsTheEncodedItemsLoreLines() {
        class_1799 stack = stack("lored");
        stack.method_57379(class_9334.field_49632, new class_9290(List.of(
                class_2561.method_43470("First lore line"), class_2561.method_43470("Second lore line"))));

        openDocument("lore", column(text("description", GuiItemDescriptionPayload.encode(stack, REGISTRIES, 40))));

        List<String> texts = frameTexts();
        assertTrue(texts.contains("First lore line"), texts.toString());
        assertTrue(texts.contains("Second lore line"), texts.toString());
    }

    @Test
    void ordinaryTextIsNoPayloadAndShowsAsWritten() {
        // A plain string is not recognised as a payload, and decode returns null for it instead of
        // throwing.
        assertFalse(GuiItemDescriptionPayload.isEncoded("Plain words"));
        assertNull(GuiItemDescriptionPayload.decode("Plain words"));

        openDocument("plain", column(text("plain", "Plain words")));

        assertTrue(frameTexts().contains("Plain words"));
    }

    @Test
    void emptyItemHidesTheNodeAndItsOnlyContainer() {
        String encoded = GuiItemDescriptionPayload.encode(class_1799.field_8037, REGISTRIES, 40);
        // Encoding the empty stack and decoding it again resolves to an empty stack.
        assertTrue(GuiItemDescriptionPayload.decode(encoded).resolve(REGISTRIES).method_7960());

        // The holder column's only child is the description, and a sibling text shows that the
        // rest of the document still draws.
        openDocument("empty", column(
                new GuiNode.ColumnNode(GuiNodeId.of("holder"), GuiBox.auto(), true, 0, 0, List.of(text("description", encoded))),
                text("other", "Still here")));

        List<String> texts = frameTexts();
        assertTrue(texts.contains("Still here"), texts.toString());
        assertFalse(texts.stream().anyMatch(line -> line.contains("item_description")), texts.toString());
    }

    @Test
    void loreComesBeforeTranslationsWhichShowWithoutLore() {
        // Both tooltip keys are registered before either stack is encoded; the lored stack uses
        // the same item path, so the same keys also apply to it.
        class_1074.put("item.test.translated.tooltip_1", "Translated first");
        class_1074.put("item.test.translated.tooltip_2", "Translated second");
        class_1799 plain = stack("translated");
        class_1799 lored = stack("translated");
        lored.method_57379(class_9334.field_49632, new class_9290(List.of(class_2561.method_43470("Lore wins"))));

        openDocument("translated", column(text("description", GuiItemDescriptionPayload.encode(plain, REGISTRIES, 40))));
        List<String> translated = frameTexts();
        assertEquals(List.of(true, true), List.of(translated.contains("Translated first"), translated.contains("Translated second")), translated.toString());

        // The screen is reset between the two documents, so the second frame cannot still hold
        // lines from the first.
        HostSupport.reset();
        openDocument("lored", column(text("description", GuiItemDescriptionPayload.encode(lored, REGISTRIES, 40))));
        List<String> lore = frameTexts();
        assertTrue(lore.contains("Lore wins"), lore.toString());
        // Lore replaces the translated lines instead of being added to them.
        assertFalse(lore.contains("Translated first"), lore.toString());
    }
}
