/*
 * Draws a single-line text input inside a padded outer box with its own background, border,
 * selection highlight, hint and blinking cursor, and can show the value as a grouped decimal
 * number. The constructors narrow the inherited widget geometry to the inner content area, so the
 * inherited position and size methods describe only that area while the border and hit test use
 * the outer box. Each frame, method_48579 draws the frame and then calls renderTextContents. That
 * call first moves displayStart so the cursor stays in view, then slices the text that fits and
 * draws it. Clicks run the same width measurements in reverse to pick a cursor index.
 */
package br.com.veltato.guiapi.client.widget;

import br.com.veltato.guiapi.api.GuiTheme;
import br.com.veltato.guiapi.client.text.GuiTextRenderer;
import br.com.veltato.guiapi.client.theme.GuiThemeLoader;
import br.com.veltato.guiapi.document.GuiFieldVisualFormat;
import br.com.veltato.guiapi.document.GuiInsets;
import br.com.veltato.guiapi.document.GuiTextStyle;

import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_5481;

@Environment(EnvType.CLIENT)
public final class CbbTextField extends class_342 {
    /**
     * Checked again in method_1852, so a value that fails it is dropped even when set directly
     * rather than typed.
     */
    private final Predicate<String> filter;
    private final class_327 font;
    private final int outerX;
    private final int outerY;
    private final int outerWidth;
    private final int outerHeight;
    private final GuiInsets contentPadding;
    private final class_2561 hintComponent;
    private final GuiTextStyle textStyle;
    private final GuiFieldVisualFormat visualFormat;
    private final float documentScale;
    /**
     * Raw index of the first character drawn. It is kept between frames so the view only moves
     * when the cursor leaves it.
     */
    private int displayStart;
    /**
     * The two text colors are mirrored here because renderTextContents draws the text itself and
     * picks the color from the editable flag below.
     */
    private int editableTextColor;
    private int uneditableTextColor;
    /**
     * Start of the cursor blink cycle, reset whenever focus is gained.
     */
    private long focusedAtMillis;
    private boolean editable = true;

    public CbbTextField(
        class_327 font,
        int x,
        int y,
        int width,
        int height,
        class_2561 hint,
        String initialValue,
        Predicate<String> filter,
        Consumer<String> onChange
    ) {
        this(font, x, y, width, height, hint, initialValue, GuiInsets.NONE, GuiTextStyle.DEFAULT, GuiFieldVisualFormat.PLAIN, filter, onChange);
    }

    public CbbTextField(
        class_327 font,
        int x,
        int y,
        int width,
        int height,
        class_2561 hint,
        String initialValue,
        GuiInsets contentPadding,
        GuiTextStyle textStyle,
        GuiFieldVisualFormat visualFormat,
        Predicate<String> filter,
        Consumer<String> onChange
    ) {
        this(font, x, y, width, height, hint, initialValue, contentPadding, textStyle, visualFormat, filter, onChange, 1.0F);
    }

    public CbbTextField(
        class_327 font,
        int x,
        int y,
        int width,
        int height,
        class_2561 hint,
        String initialValue,
        GuiInsets contentPadding,
        GuiTextStyle textStyle,
        GuiFieldVisualFormat visualFormat,
        Predicate<String> filter,
        Consumer<String> onChange,
        float documentScale
    ) {
        super(font, x, y, width, height, hint);
        this.font = font;
        this.filter = filter;
        this.outerX = x;
        this.outerY = y;
        this.outerWidth = width;
        this.outerHeight = height;
        this.contentPadding = contentPadding == null ? GuiInsets.NONE : contentPadding;
        this.hintComponent = hint;
        this.textStyle = textStyle == null ? GuiTextStyle.DEFAULT : textStyle;
        this.visualFormat = visualFormat == null ? GuiFieldVisualFormat.PLAIN : visualFormat;
        // A zero, negative, NaN or infinite scale falls back to 1 so that later divisions and
        // rounding stay finite.
        this.documentScale = Float.isFinite(documentScale) && documentScale > 0.0F ? documentScale : 1.0F;
        // The inherited width and height fields hold the inner size, e.g. width 100 with padding 4
        // on each side gives 92. The height never drops below eight scaled pixels.
        field_22758 = Math.max(1, width - this.contentPadding.left() - this.contentPadding.right());
        field_22759 = Math.max(contentScaled(8), height - this.contentPadding.top() - this.contentPadding.bottom());
        method_1858(false);
        method_47404(hint);
        method_1868(GuiThemeLoader.theme().text().primary());
        method_1860(0xFF707070);
        method_1852(initialValue);
        method_1880(64);
        method_1890(filter);
        method_1863(onChange);
        method_1856(true);
        this.focusedAtMillis = System.currentTimeMillis();
    }

    public CbbTextField(
        class_327 font,
        int x,
        int y,
        int width,
        int height,
        class_2561 hint,
        String initialValue,
        GuiInsets contentPadding,
        Predicate<String> filter,
        Consumer<String> onChange
    ) {
        this(font, x, y, width, height, hint, initialValue, contentPadding, GuiTextStyle.DEFAULT, GuiFieldVisualFormat.PLAIN, filter, onChange);
    }

    public void method_48579(class_332 graphics, int mouseX, int mouseY, float delta) {
        GuiTheme theme = GuiThemeLoader.theme();
        int border = method_25367() ? theme.border().active() : theme.border().strong();
        graphics.method_25294(outerX, outerY, outerX + outerWidth, outerY + outerHeight, theme.surface().panel());
        graphics.method_49601(outerX, outerY, outerWidth, outerHeight, border);
        renderTextContents(graphics);
    }

    @Override
    public void method_1852(String value) {
        if (filter.test(value)) {
            super.method_1852(value);
            // A shorter value could leave displayStart past its end, e.g. start 10 after setting
            // "abc" becomes 3.
            displayStart = clampDisplayStart(displayStart, method_1882().length());
        }
    }

    @Override
    public int method_46426() {
        // Text and cursor positions are measured from here, inside the left padding.
        return outerX + contentPadding.left();
    }

    @Override
    public int method_46427() {
        int innerHeight = method_25364();
        // Centers the text line in the inner height with integer division, e.g. inner 20 and text
        // 9 gives an offset of 5. A line taller than the area is not shifted up.
        return outerY + contentPadding.top() + Math.max(0, (innerHeight - renderedTextHeight()) / 2);
    }

    public int method_25368() {
        // Computed from the stored outer size, not the inherited field, so it stays at least 1
        // even when the padding is wider than the box.
        return Math.max(1, outerWidth - contentPadding.left() - contentPadding.right());
    }

    public int method_25364() {
        return Math.max(contentScaled(8), outerHeight - contentPadding.top() - contentPadding.bottom());
    }

    public int method_1859() {
        return method_25368();
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        // Uses the outer box, so clicks on the padding and border also count, but only while
        // field_22764 is set.
        return field_22764
            && mouseX >= outerX
            && mouseY >= outerY
            && mouseX < outerX + outerWidth
            && mouseY < outerY + outerHeight;
    }

    @Override
    public void method_1868(int color) {
        super.method_1868(color);
        this.editableTextColor = color;
    }

    @Override
    public void method_1860(int color) {
        super.method_1860(color);
        this.uneditableTextColor = color;
    }

    @Override
    public void method_25365(boolean focused) {
        boolean wasFocused = method_25370();
        super.method_25365(focused);
        // Only a real focus gain restarts the blink, so the cursor starts visible. Refocusing a
        // focused field keeps the current phase.
        if (focused && !wasFocused) {
            this.focusedAtMillis = System.currentTimeMillis();
        }
    }

    @Override
    public void method_1888(boolean editable) {
        super.method_1888(editable);
        this.editable = editable;
    }

    public void method_25348(double mouseX, double mouseY) {
        int logicalWidth = renderLogicalWidth();
        // The screen offset is compared with the rendered (scaled) prefix widths, e.g. mouse 130
        // and inner x 110 give 20. A click left of the text is clamped to 0.
        int clickX = (int) Math.round(mouseX - method_46426());
        displayStart = clampDisplayStart(displayStart, method_1882().length());
        int cursorTarget = hitTestRawIndex(method_1882(), displayStart, logicalWidth, Math.max(0, clickX));
        // Both calls get the same index, so a click leaves no highlighted range.
        method_1875(cursorTarget);
        method_1884(cursorTarget);
    }

    private void renderTextContents(class_332 graphics) {
        String value = method_1882();
        int cursor = clampTextIndex(value, method_1881());
        // If the selection end can't be read, it falls back to the cursor, and then no highlight
        // is drawn.
        int selection = clampTextIndex(value, readSelectionPosition(cursor));
        int logicalWidth = renderLogicalWidth();
        // Scroll is settled before slicing so that the visible substring and every offset below
        // share the same start.
        displayStart = resolveDisplayStart(value, cursor, logicalWidth);
        int visibleEnd = fitVisibleEnd(value, displayStart, logicalWidth);
        String visibleRaw = value.substring(displayStart, visibleEnd);
        int color = this.editable ? this.editableTextColor : this.uneditableTextColor;
        int textY = outerY + contentPadding.top() + Math.max(0, (method_25364() - renderedTextHeight()) / 2);

        // The highlight is filled before the text so the characters draw on top of it. Its edges
        // are offsets of the formatted prefix from displayStart.
        if (selection != cursor) {
            int selectionStart = Math.min(cursor, selection);
            int selectionEnd = Math.max(cursor, selection);
            int selectionLeft = method_46426() + renderedPrefixWidth(value, displayStart, selectionStart);
            int selectionRight = method_46426() + renderedPrefixWidth(value, displayStart, selectionEnd);
            graphics.method_25294(
                Math.min(selectionLeft, selectionRight),
                textY - 1,
                Math.max(selectionLeft, selectionRight),
                textY + renderedTextHeight(),
                0x7F0000FF
            );
        }

        if (!visibleRaw.isEmpty()) {
            GuiTextRenderer.drawAligned(
                graphics,
                font,
                formatVisibleText(visibleRaw, displayStart),
                method_46426(),
                textY,
                Math.max(1, renderedPrefixWidth(value, displayStart, visibleEnd)),
                textStyle,
                color,
                false,
                documentScale
            );
        } else if (hintComponent != null && !method_25370()) {
            GuiTextRenderer.drawAligned(
                graphics,
                font,
                formatVisibleText(hintComponent.getString(), 0),
                method_46426(),
                textY,
                Math.max(1, method_25368()),
                textStyle,
                0xFF808080,
                false,
                documentScale
            );
        }

        if (method_25370() && blinkVisible()) {
            int cursorX = method_46426() + renderedPrefixWidth(value, displayStart, cursor);
            // The cursor bar is at least one pixel wide and grows with the text scale.
            graphics.method_25294(cursorX, textY - 1, cursorX + Math.max(1, Math.round(textScale())), textY + renderedTextHeight(), 0xFFD0D0D0);
        }
    }

    private boolean blinkVisible() {
        // Alternates every 300 ms from focus, e.g. 650 ms gives phase 2, which is even, so the
        // cursor shows.
        return ((System.currentTimeMillis() - focusedAtMillis) / 300L) % 2L == 0L;
    }

    /**
     * Works in three passes. It snaps left when the cursor is before the start. It then advances
     * until the prefix up to the cursor fits the inner pixel width. Last, it advances until the
     * cursor is no further right than the last index that fits.
     */
    private int resolveDisplayStart(String value, int cursor, int logicalWidth) {
        int nextDisplayStart = clampDisplayStart(displayStart, value.length());
        if (cursor < nextDisplayStart) {
            nextDisplayStart = cursor;
        }
        while (nextDisplayStart < cursor && renderedPrefixWidth(value, nextDisplayStart, cursor) > method_25368()) {
            nextDisplayStart++;
        }
        int visibleEnd = fitVisibleEnd(value, nextDisplayStart, logicalWidth);
        while (cursor > visibleEnd && nextDisplayStart < cursor) {
            nextDisplayStart++;
            visibleEnd = fitVisibleEnd(value, nextDisplayStart, logicalWidth);
        }
        return clampDisplayStart(nextDisplayStart, value.length());
    }

    /**
     * Grows the segment one character at a time and returns the largest end whose formatted,
     * unscaled width still fits. Each step re-measures the whole segment because number formatting
     * can change earlier characters. A start at the end of the text returns the start.
     */
    private int fitVisibleEnd(String value, int start, int logicalWidth) {
        int safeStart = clampDisplayStart(start, value.length());
        int currentWidth = 0;
        int best = safeStart;
        for (int index = safeStart + 1; index <= value.length(); index++) {
            String segment = value.substring(safeStart, index);
            currentWidth = formattedWidth(segment, safeStart);
            if (currentWidth > logicalWidth) {
                break;
            }
            best = index;
        }
        return best;
    }

    /**
     * Walks character boundaries from start and returns whichever of the two boundaries around the
     * target is closer, with ties going left. Example: widths 0, 6, 12 and target 8 give prevDiff
     * 2 and currDiff 4, so the index before is chosen. A target past all visible text returns
     * visibleEnd.
     */
    private int hitTestRawIndex(String value, int start, int logicalWidth, int targetWidth) {
        int visibleEnd = fitVisibleEnd(value, start, logicalWidth);
        int currentWidth;
        int lastWidth = 0;
        for (int index = start; index <= visibleEnd; index++) {
            currentWidth = renderedPrefixWidth(value, start, index);
            if (targetWidth <= currentWidth) {
                int prevDiff = targetWidth - lastWidth;
                int currDiff = currentWidth - targetWidth;
                return clampTextIndex(value, prevDiff <= currDiff && index > start ? index - 1 : index);
            }
            lastWidth = currentWidth;
        }
        return visibleEnd;
    }

    /**
     * Measures the formatted segment with the renderer's style and scale, so offsets match what is
     * drawn. Both ends are clamped, and a reversed range gives 0.
     */
    private int renderedPrefixWidth(String value, int start, int end) {
        int safeStart = clampTextIndex(value, start);
        int safeEnd = clampTextIndex(value, end);
        if (safeEnd < safeStart) {
            return 0;
        }
        return GuiTextRenderer.renderedWidth(font, formatVisibleText(value.substring(safeStart, safeEnd), safeStart), textStyle, documentScale);
    }

    private int formattedWidth(String rawSegment, int startIndex) {
        return font.method_30880(formatVisibleText(rawSegment, startIndex));
    }

    private class_5481 formatVisibleText(String rawSegment, int startIndex) {
        // Formats only the slice, so grouping separators reflect the digits in view, not their
        // places in the full value.
        String formatted = visualFormat.enabled() ? formatNumber(rawSegment, visualFormat) : rawSegment;
        class_2561 component = class_2561.method_43470(formatted == null ? "" : formatted).method_10862(baseStyle());
        return component.method_30937();
    }

    private class_2583 baseStyle() {
        class_2583 style = class_2583.field_24360.method_10978(false);
        if (textStyle.fontId() == null) {
            return style;
        }
        // A font id that class_2960.method_60654 rejects falls back to the default font instead of
        // breaking rendering.
        try {
            return style.method_27704(class_2960.method_60654(textStyle.fontId()));
        } catch (IllegalArgumentException ignored) {
            return style;
        }
    }

    private float textScale() {
        // A bad style scale counts as 1. For example, style 1.5 and document 2 give 3.
        float styleScale = Float.isFinite(textStyle.scale()) && textStyle.scale() > 0.0F ? textStyle.scale() : 1.0F;
        return styleScale * documentScale;
    }

    private int renderLogicalWidth() {
        // The inner width in unscaled text units, e.g. 92 / 3 rounds to 31, never less than 1.
        return Math.max(1, Math.round(method_25368() / textScale()));
    }

    private int renderedTextHeight() {
        return GuiTextRenderer.lineHeight(8, textStyle, documentScale);
    }

    private int contentScaled(int value) {
        // Zero and negative values pass through unchanged. Positive ones never scale below 1, e.g.
        // 8 at 0.5 gives 4.
        if (value <= 0) {
            return value;
        }
        return Math.max(1, Math.round(value * documentScale));
    }

    private int readSelectionPosition(int fallback) {
        try {
            // The selection end is looked up by name at runtime. A missing method, a failed call
            // or a non-Integer result all return the fallback.
            Object value = class_342.class.getMethod("getHighlightPos").invoke(this);
            return value instanceof Integer position ? position : fallback;
        } catch (ReflectiveOperationException ignored) {
            return fallback;
        }
    }

    private static int clampTextIndex(String value, int index) {
        // A null string counts as empty, so every index clamps to 0.
        return Math.max(0, Math.min(index, value == null ? 0 : value.length()));
    }

    private static int clampDisplayStart(int start, int length) {
        return Math.max(0, Math.min(start, Math.max(0, length)));
    }

    /**
     * Keeps an optional sign, treats the last '.' or ',' as the decimal point and strips every
     * other non-digit. For example, "-1234.5" with grouping "," and two minimum fraction digits
     * gives "-1,234.50". Input with no digits comes back unchanged.
     */
    private static String formatNumber(String rawValue, GuiFieldVisualFormat visualFormat) {
        if (rawValue == null || rawValue.isEmpty()) {
            return "";
        }
        String trimmed = rawValue.trim();
        if (trimmed.isEmpty()) {
            return rawValue;
        }
        String sign = "";
        if (trimmed.startsWith("-") || trimmed.startsWith("+")) {
            sign = trimmed.substring(0, 1);
            trimmed = trimmed.substring(1);
        }

        int decimalIndex = Math.max(trimmed.lastIndexOf('.'), trimmed.lastIndexOf(','));
        String integerPart = decimalIndex >= 0 ? trimmed.substring(0, decimalIndex) : trimmed;
        String fractionPart = decimalIndex >= 0 ? trimmed.substring(decimalIndex + 1) : "";

        String rawIntegerDigits = integerPart.replaceAll("\\D", "");
        String rawFractionDigits = fractionPart.replaceAll("\\D", "");
        if (rawIntegerDigits.isEmpty() && rawFractionDigits.isEmpty()) {
            return rawValue;
        }

        // An empty integer part becomes "0", so ".5" shows as "0.5".
        String groupedInteger = applyGrouping(rawIntegerDigits.isEmpty() ? "0" : rawIntegerDigits, visualFormat.groupingSeparator());
        // With no fraction digits and no minimum, the decimal point is left out completely.
        if (rawFractionDigits.isEmpty() && visualFormat.minimumFractionDigits() <= 0) {
            return sign + groupedInteger;
        }

        // A null separator falls back to the Locale.ROOT decimal symbol.
        String decimalSeparator = visualFormat.decimalSeparator() != null
            ? visualFormat.decimalSeparator()
            : Character.toString(DecimalFormatSymbols.getInstance(Locale.ROOT).getDecimalSeparator());

        String paddedFraction = rawFractionDigits;
        // Fraction digits are only padded, never cut, so the shown precision is never below what
        // was typed.
        while (paddedFraction.length() < visualFormat.minimumFractionDigits()) {
            paddedFraction += "0";
        }
        return sign + groupedInteger + decimalSeparator + paddedFraction;
    }

    /**
     * An empty or null separator returns the digits ungrouped.
     */
    private static String applyGrouping(String digits, String separator) {
        if (digits == null || digits.isEmpty() || separator == null || separator.isEmpty()) {
            return digits == null ? "" : digits;
        }
        StringBuilder builder = new StringBuilder(digits.length() + digits.length() / 3);
        int remaining = digits.length();
        for (int index = 0; index < digits.length(); index++) {
            builder.append(digits.charAt(index));
            remaining--;
            // A separator follows a digit when the count of digits still to come is a positive
            // multiple of three, e.g. "1234567" becomes "1,234,567".
            if (remaining > 0 && remaining % 3 == 0) {
                builder.append(separator);
            }
        }
        return builder.toString();
    }
}
