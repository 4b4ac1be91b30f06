/*
 * Describes how a panel draws its background, border, header and accent: on/off flags, optional
 * color strings, opacity percentages, header height, optional corner radii and title and subtitle
 * text styles. The shorter constructors delegate to the canonical one, which normalizes every
 * value so readers can rely on null meaning no color and on percentages lying within 0 to 100.
 */
package br.com.veltato.guiapi.document;

public record GuiPanelStyle(
        boolean renderBackground,
        boolean renderBorder,
        boolean renderHeader,
        String backgroundColor,
        String borderColor,
        String headerColor,
        String accentColor,
        int backgroundOpacityPercent,
        int borderOpacityPercent,
        int headerOpacityPercent,
        int accentOpacityPercent,
        int headerHeight,
        GuiCornerRadii cornerRadii,
        GuiTextStyle titleStyle,
        GuiTextStyle subtitleStyle
) {
    /**
     * Header height used by DEFAULT and by callers that build their own style.
     */
    public static final int DEFAULT_HEADER_HEIGHT = 18;

    /**
     * Draws background, border and header at full opacity, leaving all four colors and the corner
     * radii null.
     */
    public static final GuiPanelStyle DEFAULT = new GuiPanelStyle(
            true,
            true,
            true,
            null,
            null,
            null,
            null,
            100,
            100,
            100,
            100,
            DEFAULT_HEADER_HEIGHT,
            null,
            GuiTextStyle.DEFAULT,
            GuiTextStyle.DEFAULT
    );

    /**
     * Leaves corner radii null and both text styles at their defaults.
     */
    public GuiPanelStyle(boolean renderBackground,
                         boolean renderBorder,
                         boolean renderHeader,
                         String backgroundColor,
                         String borderColor,
                         String headerColor,
                         String accentColor,
                         int backgroundOpacityPercent,
                         int borderOpacityPercent,
                         int headerOpacityPercent,
                         int accentOpacityPercent,
                         int headerHeight) {
        this(renderBackground, renderBorder, renderHeader, backgroundColor, borderColor, headerColor, accentColor,
                backgroundOpacityPercent, borderOpacityPercent, headerOpacityPercent, accentOpacityPercent, headerHeight,
                null, GuiTextStyle.DEFAULT, GuiTextStyle.DEFAULT);
    }

    /**
     * Adds corner radii but keeps both text styles at their defaults.
     */
    public GuiPanelStyle(boolean renderBackground,
                         boolean renderBorder,
                         boolean renderHeader,
                         String backgroundColor,
                         String borderColor,
                         String headerColor,
                         String accentColor,
                         int backgroundOpacityPercent,
                         int borderOpacityPercent,
                         int headerOpacityPercent,
                         int accentOpacityPercent,
                         int headerHeight,
                         GuiCornerRadii cornerRadii) {
        this(renderBackground, renderBorder, renderHeader, backgroundColor, borderColor, headerColor, accentColor,
                backgroundOpacityPercent, borderOpacityPercent, headerOpacityPercent, accentOpacityPercent, headerHeight,
                cornerRadii, GuiTextStyle.DEFAULT, GuiTextStyle.DEFAULT);
    }

    /**
     * Blank or null colors become null, each opacity is clamped into 0 to 100 and a negative
     * header height becomes 0; for example an opacity of 150 stores 100 and -20 stores 0. A
     * non-null cornerRadii is rebuilt through GuiCornerRadii.of from its four corners, so whatever
     * that factory enforces also holds for radii passed in directly.
     */
    public GuiPanelStyle {
        backgroundColor = normalizeColor(backgroundColor);
        borderColor = normalizeColor(borderColor);
        headerColor = normalizeColor(headerColor);
        accentColor = normalizeColor(accentColor);
        backgroundOpacityPercent = clampPercent(backgroundOpacityPercent);
        borderOpacityPercent = clampPercent(borderOpacityPercent);
        headerOpacityPercent = clampPercent(headerOpacityPercent);
        accentOpacityPercent = clampPercent(accentOpacityPercent);
        headerHeight = Math.max(0, headerHeight);
        cornerRadii = cornerRadii == null
                ? null
                : GuiCornerRadii.of(
                cornerRadii.topLeft(),
                cornerRadii.topRight(),
                cornerRadii.bottomRight(),
                cornerRadii.bottomLeft()
        );
        titleStyle = titleStyle == null ? GuiTextStyle.DEFAULT : titleStyle;
        subtitleStyle = subtitleStyle == null ? GuiTextStyle.DEFAULT : subtitleStyle;
    }

    /**
     * Color strings are not parsed here; only null and blank values are folded to null.
     */
    private static String normalizeColor(String value) {
        return value == null || value.isBlank() ? null : value;
    }

    /**
     * Clamps to the closed range 0 to 100: 42 stays 42, 130 becomes 100 and -5 becomes 0.
     */
    private static int clampPercent(int value) {
        return Math.max(0, Math.min(value, 100));
    }
}
