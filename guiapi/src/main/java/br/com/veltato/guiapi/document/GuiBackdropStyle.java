/*
 * Describes a screen backdrop as an on/off flag, an optional colour string and an opacity
 * percentage. The compact constructor turns a blank colour into null and clamps opacity, so 150
 * becomes 100 and -5 becomes 0.
 */
package br.com.veltato.guiapi.document;

public record GuiBackdropStyle(boolean enabled, String color, int opacityPercent) {
    public static final int DEFAULT_DIM_OPACITY_PERCENT = 53;

    public static final GuiBackdropStyle DEFAULT_MODAL =
            new GuiBackdropStyle(true, null, DEFAULT_DIM_OPACITY_PERCENT);

    public static final GuiBackdropStyle NONE = new GuiBackdropStyle(false, null, 0);

    public GuiBackdropStyle {
        color = normalizeColor(color);
        opacityPercent = clampPercent(opacityPercent);
    }

    private static String normalizeColor(String value) {
        return value == null || value.isBlank() ? null : value;
    }

    private static int clampPercent(int value) {
        return Math.max(0, Math.min(value, 100));
    }
}
