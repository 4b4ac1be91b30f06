/*
 * Groups the colours, corner radii and layout sizes that style the GUI. Colours are ints in
 * 0xAARRGGBB form, so every default with a 0xFF prefix is fully opaque. The colour and radius
 * groups must be non-null, while the int sizes and textShadow get no range check.
 */
package br.com.veltato.guiapi.api;

import java.util.Objects;

public record GuiTheme(
        SurfaceColors surface,
        BorderColors border,
        TextColors text,
        AccentColors accent,
        SemanticColors semanticColors,
        ShapeRadii shapeRadii,
        int tabHeight,
        int sidebarWidth,
        int panelPadding,
        int rowHeight,
        int shadowStrength,
        boolean textShadow
) {

    public GuiTheme {
        Objects.requireNonNull(surface, "surface");
        Objects.requireNonNull(border, "border");
        Objects.requireNonNull(text, "text");
        Objects.requireNonNull(accent, "accent");
        Objects.requireNonNull(semanticColors, "semanticColors");
        Objects.requireNonNull(shapeRadii, "shapeRadii");
    }

    /**
     * Default theme: all radii 0, giving square corners, with tabHeight 26, sidebarWidth 180,
     * panelPadding 12, rowHeight 24, shadowStrength 100 and text shadow on.
     */
    public static GuiTheme defaultTheme() {
        return new GuiTheme(
                new SurfaceColors(0xFF141829, 0xFF20263A, 0xFF2A314C, 0xFF323B5D),
                new BorderColors(0xFF3B4770, 0xFF242B44, 0xFF4D5C8E),
                new TextColors(0xFFF4F5FA, 0xFFD0D5E5, 0xFF8C93AC, 0xFFF7F8FC),
                new AccentColors(0xFF6380FF, 0xFF8A6CFF, 0xFFFF8B2C, 0xFF2CC36B),
                new SemanticColors(0xFF2F72FF, 0xFF29B45F, 0xFFF49A2C, 0xFFE24F5A, 0xFF9D61FF),
                new ShapeRadii(0, 0, 0, 0, 0, 0),
                26,
                180,
                12,
                24,
                100,
                true
        );
    }

    /**
     * Each colour group is a plain record of ints with no validation.
     */
    public record SurfaceColors(int frame, int header, int panel, int panelAlt) {
    }

    public record BorderColors(int strong, int subtle, int active) {
    }

    public record TextColors(int primary, int secondary, int muted, int inverse) {
    }

    public record AccentColors(int tab, int special, int progress, int success) {
    }

    public record SemanticColors(int info, int success, int warning, int danger, int special) {
    }

    public record ShapeRadii(int panel, int button, int badge, int progress, int tableRow, int iconFrame) {
    }
}
