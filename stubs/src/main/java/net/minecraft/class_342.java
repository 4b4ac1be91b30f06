/*
 * Stand-in for Minecraft's text field widget, part of the stand-in host in stubs/; not the
 * project's code. It holds its text, a cursor and a selection end, and edits them from typed
 * characters and editing keys while it is focused and editable. A new text must pass the filter
 * and fit the maximum length; every change is told to the listener.
 */
package net.minecraft;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Keys here cover no copy, cut, paste or word-wise moves, and typed input accepts the section
 * sign, unlike Minecraft, whose text field handles those keys and rejects that character.
 */
public class class_342 extends class_339 {
    private static final int KEY_BACKSPACE = 259;
    private static final int KEY_DELETE = 261;
    private static final int KEY_RIGHT = 262;
    private static final int KEY_LEFT = 263;
    private static final int KEY_HOME = 268;
    private static final int KEY_END = 269;
    private static final int KEY_A = 65;
    private static final int MOD_SHIFT = 1;
    private static final int MOD_CONTROL = 2;

    private final class_327 font;
    private String text = "";
    private int maxLength = 32;
    private int cursor;
    private int selectionEnd;
    private boolean editable = true;
    private boolean drawsBackground = true;
    private boolean focusUnlocked = true;
    private int editableColor = 0xFFE0E0E0;
    private int uneditableColor = 0xFF707070;
    private class_2561 placeholder;
    private Predicate<String> filter = Objects::nonNull;
    private Consumer<String> listener;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void method_1852(String value) {
        if (!filter.test(value)) {
            return;
        }
        text = value.length() > maxLength ? value.substring(0, maxLength) : value;
        cursor = text.length();
        selectionEnd = cursor;
        changed();
    }

    public String method_1882() {
        return text;
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
            changed();
        }
        cursor = Math.min(cursor, text.length());
        selectionEnd = Math.min(selectionEnd, text.length());
    }

    public void method_1890(Predicate<String> filter) {
        this.filter = filter;
    }

    public void method_1863(Consumer<String> listener) {
        this.listener = listener;
    }

    public void method_1888(boolean editable) {
        this.editable = editable;
    }

    public void method_1858(boolean drawsBackground) {
        this.drawsBackground = drawsBackground;
    }

    /** Stored only; it changes nothing here. */
    public void method_1856(boolean focusUnlocked) {
        this.focusUnlocked = focusUnlocked;
    }

    public void method_1868(int color) {
        this.editableColor = color;
    }

    public void method_1860(int color) {
        this.uneditableColor = color;
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    /** Moves the cursor and collapses the selection onto it. */
    public void method_1875(int position) {
        cursor = clamp(position);
        selectionEnd = cursor;
    }

    public void method_1884(int position) {
        selectionEnd = clamp(position);
    }

    public int method_1881() {
        return cursor;
    }

    public int method_1859() {
        return drawsBackground ? field_22758 - 8 : field_22758;
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        // Minecraft skips the 4-pixel border when a background is drawn, adds the scroll offset
        // and extends the selection with Shift; this stub only divides the offset from the left
        // edge by CHAR_WIDTH.
        method_1875((int) ((mouseX - method_46426()) / class_327.CHAR_WIDTH));
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!method_25370() || !field_22764) {
            return false;
        }
        boolean shift = (modifiers & MOD_SHIFT) != 0;
        if (keyCode == KEY_A && (modifiers & MOD_CONTROL) != 0) {
            cursor = text.length();
            selectionEnd = 0;
            return true;
        }
        switch (keyCode) {
            case KEY_BACKSPACE -> erase(-1);
            case KEY_DELETE -> erase(1);
            case KEY_LEFT -> moveCursor(cursor - 1, shift);
            case KEY_RIGHT -> moveCursor(cursor + 1, shift);
            case KEY_HOME -> moveCursor(0, shift);
            case KEY_END -> moveCursor(text.length(), shift);
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean method_25400(char character, int modifiers) {
        if (!method_25370() || !field_22764 || !editable || character < ' ' || character == 127) {
            return false;
        }
        write(Character.toString(character));
        return true;
    }

    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float delta) {
        // Only text is recorded, from the left edge; Minecraft also draws the background, cursor
        // and selection, and insets and scrolls the text.
        int textY = method_46427() + (field_22759 - class_327.LINE_HEIGHT) / 2;
        if (text.isEmpty() && placeholder != null && !method_25370()) {
            graphics.method_51433(font, placeholder.getString(), method_46426(), textY, 0xFF808080, true);
        } else {
            graphics.method_51433(font, text, method_46426(), textY, editable ? editableColor : uneditableColor, true);
        }
    }

    @Override
    protected void method_47399(class_6382 narration) {
        method_37021(narration);
    }

    /** Replaces the selection (or inserts at the cursor) with the given text, if the result is allowed. */
    private void write(String inserted) {
        int start = Math.min(cursor, selectionEnd);
        int end = Math.max(cursor, selectionEnd);
        int room = maxLength - text.length() + (end - start);
        String fitted = inserted.length() > room ? inserted.substring(0, Math.max(0, room)) : inserted;
        String next = text.substring(0, start) + fitted + text.substring(end);
        if (!filter.test(next)) {
            return;
        }
        text = next;
        cursor = start + fitted.length();
        selectionEnd = cursor;
        changed();
    }

    private void erase(int direction) {
        if (!editable) {
            return;
        }
        if (cursor != selectionEnd) {
            write("");
            return;
        }
        int start = direction < 0 ? Math.max(0, cursor - 1) : cursor;
        int end = direction < 0 ? cursor : Math.min(text.length(), cursor + 1);
        if (start == end) {
            return;
        }
        String next = text.substring(0, start) + text.substring(end);
        if (!filter.test(next)) {
            return;
        }
        text = next;
        cursor = start;
        selectionEnd = cursor;
        changed();
    }

    private void moveCursor(int position, boolean extendSelection) {
        cursor = clamp(position);
        if (!extendSelection) {
            selectionEnd = cursor;
        }
    }

    private int clamp(int position) {
        return Math.max(0, Math.min(position, text.length()));
    }

    private void changed() {
        if (listener != null) {
            listener.accept(text);
        }
    }
}
