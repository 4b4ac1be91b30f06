/*
 * Stores, reads and removes a highlight profile id on an item stack, kept as a string under
 * DATA_KEY in the compound tag of the stack's class_9334.field_49628 component. get returns an
 * empty string whenever no valid id is stored. clear drops the whole component once DATA_KEY was
 * its only entry, so set and clear leave other keys in place.
 */
package br.com.veltato.guiapi.api;

import java.util.Objects;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public final class GuiItemHighlightMarker {
    public static final String DATA_KEY = "cbbr_guiapi:highlight";

    private GuiItemHighlightMarker() {
    }

    public static void set(class_1799 stack, String profileId) {
        Objects.requireNonNull(stack, "stack");

        // An invalid profile id removes any existing marker instead of storing it.
        class_2960 id = class_2960.method_12829(profileId);
        if (id == null || stack.method_7960()) {
            clear(stack);
            return;
        }

        // A missing component falls back to class_9279.field_49302, so the write starts from that
        // default and any other keys already on the stack are kept.
        class_9279 currentData = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
        class_2487 tag = currentData.method_57461();
        tag.method_10582(DATA_KEY, id.toString());
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
    }

    public static String get(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return "";
        }

        class_9279 data = stack.method_57824(class_9334.field_49628);
        if (data == null) {
            return "";
        }

        String profileId = data.method_57461().method_10558(DATA_KEY);
        // A stored value that does not parse as a class_2960 reads as empty, just like a missing
        // key.
        return class_2960.method_12829(profileId) == null ? "" : profileId;
    }

    public static void clear(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return;
        }

        class_9279 data = stack.method_57824(class_9334.field_49628);
        if (data == null) {
            return;
        }

        class_2487 tag = data.method_57461();
        tag.method_10551(DATA_KEY);
        // When nothing remains in the tag, the component is removed rather than stored empty.
        if (tag.method_33133()) {
            stack.method_57381(class_9334.field_49628);
        } else {
            stack.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
        }
    }
}
