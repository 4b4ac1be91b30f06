/*
 * Checks that GuiItemHighlightMarker keeps its id inside the stack's class_9334.field_49628 tag
 * next to other keys, and how an invalid id and clear remove it.
 */
package br.com.veltato.guiapi.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.junit.jupiter.api.Test;

class GuiItemHighlightMarkerTest {
    private static class_1799 stack() {
        return new class_1799(new class_1792(class_2960.method_60655("test", "gem")), 1);
    }

    @Test
    void markKeepsOtherDataWhileAnInvalidIdOrTheLastClearRemovesIt() {
        class_1799 stack = stack();
        class_2487 other = new class_2487();
        other.method_10582("other", "kept");
        // An unrelated key goes into the same component first, so the test can see that set leaves
        // it alone.
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(other));

        GuiItemHighlightMarker.set(stack, "test:marked");
        assertEquals("test:marked", GuiItemHighlightMarker.get(stack));
        assertEquals("kept", stack.method_57824(class_9334.field_49628).method_57461().method_10558("other"));

        // Spaces and capitals keep this from parsing as a namespaced id, so set removes the marker
        // and get then returns an empty string, not null.
        GuiItemHighlightMarker.set(stack, "Not A Valid Id");
        assertEquals("", GuiItemHighlightMarker.get(stack));
        assertEquals("kept", stack.method_57824(class_9334.field_49628).method_57461().method_10558("other"));

        class_1799 onlyMarked = stack();
        GuiItemHighlightMarker.set(onlyMarked, "test:marked");
        GuiItemHighlightMarker.clear(onlyMarked);
        // With no other key left, clear removes the component itself, so method_57824 gives null
        // rather than an empty tag.
        assertNull(onlyMarked.method_57824(class_9334.field_49628));
    }
}
