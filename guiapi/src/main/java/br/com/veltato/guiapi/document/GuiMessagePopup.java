/*
 * Describes a timed text popup as an immutable record whose compact constructor normalizes every
 * field. This lets the public constructors and the actionBar factory pass nulls or out-of-range
 * numbers and still end up with usable values. The shorter constructors only fill in what they
 * lack (3200 ms, centered text, scale 1.0, opacity 100) and forward to the canonical constructor,
 * which applies the same checks. Blank color strings are stored as null, and at least one non-null
 * line is always required.
 */
package br.com.veltato.guiapi.document;

import java.util.List;
import java.util.Objects;

public record GuiMessagePopup(
    GuiNodeId id,
    List<String> lines,
    boolean visible,
    int durationMs,
    GuiMessagePopup.Anchor anchor,
    GuiInsets margin,
    GuiInsets padding,
    int maxWidth,
    float boxScale,
    float textScale,
    GuiMessagePopup.TextAlignment textAlignment,
    GuiNode.TextTone tone,
    String textColor,
    String backgroundColor,
    String borderColor,
    int textOpacityPercent,
    int backgroundOpacityPercent,
    int borderOpacityPercent
) {

    /**
     * Fallbacks the compact constructor puts in when a caller passes zero, a negative number or
     * null for the matching component.
     */
    public static final int DEFAULT_DURATION_MS = 3200;
    public static final int DEFAULT_MAX_WIDTH = 280;
    public static final float DEFAULT_BOX_SCALE = 1.0f;
    public static final float DEFAULT_TEXT_SCALE = 1.0f;
    public static final GuiInsets DEFAULT_MARGIN = GuiInsets.uniform(12);
    public static final GuiInsets DEFAULT_PADDING = GuiInsets.symmetric(10, 5);

    /**
     * Lines are filtered before the emptiness check, so a list holding only nulls is rejected just
     * like an empty or null list.
     */
    public GuiMessagePopup {
        Objects.requireNonNull(id, "id");
        // List.copyOf makes the stored list unmodifiable and separate from the caller's list, so
        // later edits there don't change the popup.
        lines = List.copyOf(lines == null ? List.of() : lines.stream()
            .filter(Objects::nonNull)
            .toList());
        // An empty string still counts as a line, which is why the single-text constructor and
        // actionBar turn null text into "" instead of failing here.
        if (lines.isEmpty()) {
            throw new IllegalArgumentException("Message popup requires at least one line");
        }
        durationMs = durationMs <= 0 ? DEFAULT_DURATION_MS : durationMs;
        anchor = anchor == null ? Anchor.BOTTOM_CENTER : anchor;
        margin = margin == null ? DEFAULT_MARGIN : margin;
        padding = padding == null ? DEFAULT_PADDING : padding;
        // Non-positive widths take 280 first, then anything under 48 is raised to 48: 30 becomes
        // 48, -5 becomes 280, 500 stays 500.
        maxWidth = Math.max(48, maxWidth <= 0 ? DEFAULT_MAX_WIDTH : maxWidth);
        // NaN, infinite, zero or negative scales fall back to 1.0; there is no upper bound, so 4.0
        // is kept.
        boxScale = sanitizeScale(boxScale, DEFAULT_BOX_SCALE);
        textScale = sanitizeScale(textScale, DEFAULT_TEXT_SCALE);
        textAlignment = textAlignment == null ? TextAlignment.CENTER : textAlignment;
        tone = tone == null ? GuiNode.TextTone.PRIMARY : tone;
        // Colors are not parsed or validated here; only null and blank strings are collapsed to
        // null.
        textColor = normalizeColor(textColor);
        backgroundColor = normalizeColor(backgroundColor);
        borderColor = normalizeColor(borderColor);
        // Opacities are clamped to 0..100 rather than defaulted: 150 becomes 100 and -20 becomes
        // 0, while 0 stays 0 instead of falling back to 100.
        textOpacityPercent = clampPercent(textOpacityPercent);
        backgroundOpacityPercent = clampPercent(backgroundOpacityPercent);
        borderOpacityPercent = clampPercent(borderOpacityPercent);
    }

    /**
     * Null text becomes a single empty line so the non-empty check in the compact constructor
     * passes.
     */
    public GuiMessagePopup(GuiNodeId id, String text) {
        this(
            id,
            List.of(text == null ? "" : text),
            true,
            DEFAULT_DURATION_MS,
            Anchor.BOTTOM_CENTER,
            DEFAULT_MARGIN,
            DEFAULT_PADDING,
            DEFAULT_MAX_WIDTH,
            DEFAULT_BOX_SCALE,
            DEFAULT_TEXT_SCALE,
            TextAlignment.CENTER,
            GuiNode.TextTone.PRIMARY,
            null,
            null,
            null,
            100,
            100,
            100
        );
    }

    /**
     * Each of the following overloads leaves out some of duration, box and text scale, alignment
     * and the three opacities. Every omitted value is replaced by its default, and the canonical
     * constructor then normalizes the rest.
     */
    public GuiMessagePopup(
        GuiNodeId id,
        List<String> lines,
        boolean visible,
        int durationMs,
        Anchor anchor,
        GuiInsets margin,
        GuiInsets padding,
        int maxWidth,
        GuiNode.TextTone tone,
        String textColor,
        String backgroundColor,
        String borderColor
    ) {
        this(id, lines, visible, durationMs, anchor, margin, padding, maxWidth, DEFAULT_BOX_SCALE,
            DEFAULT_TEXT_SCALE, TextAlignment.CENTER, tone, textColor, backgroundColor, borderColor,
            100, 100, 100);
    }

    public GuiMessagePopup(
        GuiNodeId id,
        List<String> lines,
        boolean visible,
        int durationMs,
        Anchor anchor,
        GuiInsets margin,
        GuiInsets padding,
        int maxWidth,
        GuiNode.TextTone tone,
        String textColor,
        String backgroundColor,
        String borderColor,
        int textOpacityPercent,
        int backgroundOpacityPercent,
        int borderOpacityPercent
    ) {
        this(id, lines, visible, durationMs, anchor, margin, padding, maxWidth, DEFAULT_BOX_SCALE,
            DEFAULT_TEXT_SCALE, TextAlignment.CENTER, tone, textColor, backgroundColor, borderColor,
            textOpacityPercent, backgroundOpacityPercent, borderOpacityPercent);
    }

    /**
     * From here on the overloads take no duration parameter, so their popups always get durationMs
     * 3200.
     */
    public GuiMessagePopup(
        GuiNodeId id,
        List<String> lines,
        boolean visible,
        Anchor anchor,
        GuiInsets margin,
        GuiInsets padding,
        int maxWidth,
        float boxScale,
        float textScale,
        TextAlignment textAlignment,
        GuiNode.TextTone tone,
        String textColor,
        String backgroundColor,
        String borderColor
    ) {
        this(id, lines, visible, DEFAULT_DURATION_MS, anchor, margin, padding, maxWidth, boxScale,
            textScale, textAlignment, tone, textColor, backgroundColor, borderColor, 100, 100, 100);
    }

    public GuiMessagePopup(
        GuiNodeId id,
        List<String> lines,
        boolean visible,
        Anchor anchor,
        GuiInsets margin,
        GuiInsets padding,
        int maxWidth,
        GuiNode.TextTone tone,
        String textColor,
        String backgroundColor,
        String borderColor,
        int textOpacityPercent,
        int backgroundOpacityPercent,
        int borderOpacityPercent
    ) {
        this(id, lines, visible, DEFAULT_DURATION_MS, anchor, margin, padding, maxWidth,
            DEFAULT_BOX_SCALE, DEFAULT_TEXT_SCALE, TextAlignment.CENTER, tone, textColor,
            backgroundColor, borderColor, textOpacityPercent, backgroundOpacityPercent,
            borderOpacityPercent);
    }

    public GuiMessagePopup(
        GuiNodeId id,
        List<String> lines,
        boolean visible,
        Anchor anchor,
        GuiInsets margin,
        GuiInsets padding,
        int maxWidth,
        float boxScale,
        float textScale,
        TextAlignment textAlignment,
        GuiNode.TextTone tone,
        String textColor,
        String backgroundColor,
        String borderColor,
        int textOpacityPercent,
        int backgroundOpacityPercent,
        int borderOpacityPercent
    ) {
        this(id, lines, visible, DEFAULT_DURATION_MS, anchor, margin, padding, maxWidth, boxScale,
            textScale, textAlignment, tone, textColor, backgroundColor, borderColor,
            textOpacityPercent, backgroundOpacityPercent, borderOpacityPercent);
    }

    public GuiMessagePopup(
        GuiNodeId id,
        List<String> lines,
        boolean visible,
        Anchor anchor,
        GuiInsets margin,
        GuiInsets padding,
        int maxWidth,
        GuiNode.TextTone tone,
        String textColor,
        String backgroundColor,
        String borderColor
    ) {
        this(id, lines, visible, DEFAULT_DURATION_MS, anchor, margin, padding, maxWidth,
            DEFAULT_BOX_SCALE, DEFAULT_TEXT_SCALE, TextAlignment.CENTER, tone, textColor,
            backgroundColor, borderColor, 100, 100, 100);
    }

    /**
     * Preset bottom-centered popup with a fixed margin of 12, 18, 28, 18 and fixed background and
     * border colors; only id, text and tone vary. A null tone becomes PRIMARY here, as it would in
     * the compact constructor.
     */
    public static GuiMessagePopup actionBar(GuiNodeId id, String text, GuiNode.TextTone tone) {
        return new GuiMessagePopup(
            id,
            List.of(text == null ? "" : text),
            true,
            DEFAULT_DURATION_MS,
            Anchor.BOTTOM_CENTER,
            new GuiInsets(12, 18, 28, 18),
            DEFAULT_PADDING,
            DEFAULT_MAX_WIDTH,
            DEFAULT_BOX_SCALE,
            DEFAULT_TEXT_SCALE,
            TextAlignment.CENTER,
            tone == null ? GuiNode.TextTone.PRIMARY : tone,
            null,
            "#B814110F",
            "#CC6E5A4A",
            100,
            100,
            100
        );
    }

    public enum TextAlignment {
        LEFT,
        CENTER,
        RIGHT
    }

    private static String normalizeColor(String value) {
        return value == null || value.isBlank() ? null : value;
    }

    /**
     * Float.isFinite is false for NaN too, so this one test covers NaN, both infinities and
     * non-positive values.
     */
    private static float sanitizeScale(float value, float fallback) {
        if (!Float.isFinite(value) || value <= 0.0f) {
            return fallback;
        }
        return value;
    }

    /**
     * Math.min before Math.max keeps the result within 0..100 for any int, including
     * Integer.MIN_VALUE and Integer.MAX_VALUE.
     */
    private static int clampPercent(int value) {
        return Math.max(0, Math.min(value, 100));
    }

    public enum Anchor {
        TOP_LEFT,
        TOP_CENTER,
        TOP_RIGHT,
        CENTER_LEFT,
        CENTER,
        CENTER_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_CENTER,
        BOTTOM_RIGHT
    }
}
