/*
 * Immutable look of a progress bar: track, border and fill colors with their opacities, corner
 * radii, and whether label and percent text are shown. The compact constructor normalizes every
 * input, so blank colors and out-of-range opacities are never stored.
 */
package br.com.veltato.guiapi.document;

public record GuiProgressBarStyle(
    String trackColor,
    String borderColor,
    String fillColor,
    int trackOpacityPercent,
    int borderOpacityPercent,
    int fillOpacityPercent,
    GuiCornerRadii cornerRadii,
    boolean showLabel,
    boolean showPercent
) {
    /**
     * Null colors and radii, full opacity, and both texts shown.
     */
    public static final GuiProgressBarStyle DEFAULT =
        new GuiProgressBarStyle(null, null, null, 100, 100, 100, null, true, true);

    public GuiProgressBarStyle {
        trackColor = normalizeColor(trackColor);
        borderColor = normalizeColor(borderColor);
        fillColor = normalizeColor(fillColor);
        trackOpacityPercent = clampPercent(trackOpacityPercent);
        borderOpacityPercent = clampPercent(borderOpacityPercent);
        fillOpacityPercent = clampPercent(fillOpacityPercent);
        // Non-null radii are rebuilt through GuiCornerRadii.of from their four corners.
        cornerRadii = cornerRadii == null
            ? null
            : GuiCornerRadii.of(cornerRadii.topLeft(), cornerRadii.topRight(), cornerRadii.bottomRight(), cornerRadii.bottomLeft());
    }

    private static String normalizeColor(String value) {
        return value == null || value.isBlank() ? null : value;
    }

    /**
     * Keeps values in 0..100: 150 becomes 100 and -5 becomes 0.
     */
    private static int clampPercent(int value) {
        return Math.max(0, Math.min(value, 100));
    }
}
