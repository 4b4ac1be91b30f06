/*
 * Immutable text appearance: font, scale, colors, opacity, alignment and an optional shadow flag.
 * The compact constructor normalizes every field except shadow, which is stored as given, null
 * included.
 */
package br.com.veltato.guiapi.document;

public record GuiTextStyle(
    String fontId,
    float scale,
    String color,
    String hoverColor,
    int opacityPercent,
    Alignment alignment,
    Boolean shadow
) {
    public static final GuiTextStyle DEFAULT = new GuiTextStyle(null, 1.0F, null, null, 100, Alignment.LEFT, null);

    /**
     * Six-argument form for callers with no shadow setting; it passes null for shadow.
     */
    public GuiTextStyle(String fontId, float scale, String color, String hoverColor, int opacityPercent, Alignment alignment) {
        this(fontId, scale, color, hoverColor, opacityPercent, alignment, null);
    }

    public GuiTextStyle {
        // fontId goes through GuiFontCatalog.normalize before it is stored.
        fontId = GuiFontCatalog.normalize(fontId);
        scale = sanitizeScale(scale);
        color = normalizeColor(color);
        hoverColor = normalizeColor(hoverColor);
        opacityPercent = clampPercent(opacityPercent);
        alignment = alignment == null ? Alignment.LEFT : alignment;
    }

    public enum Alignment {
        LEFT,
        CENTER,
        RIGHT
    }

    private static float sanitizeScale(float scale) {
        // NaN, infinite, zero or negative scales fall back to 1.0; for example -2.0 becomes 1.0
        // while 0.5 is kept.
        return Float.isFinite(scale) && scale > 0.0F ? scale : 1.0F;
    }

    private static String normalizeColor(String value) {
        return value == null || value.isBlank() ? null : value;
    }

    private static int clampPercent(int value) {
        return Math.max(0, Math.min(value, 100));
    }
}
