/*
 * Collects what a GUI node needs to show a portrait: the portrait itself, an item icon to use
 * instead, the drawn size, an optional viewport and interaction area, and toggles for background,
 * animation, mirroring, mouse rotation and scroll zoom. The shorter constructors fill the omitted
 * parts with 0, false or null. The compact constructor enforces minimums on every path.
 */
package br.com.veltato.guiapi.document;

public record GuiCobblemonPortraitVisual(
        GuiCobblemonPortrait portrait,
        GuiItemIcon fallbackIcon,
        int width,
        int height,
        boolean drawPartyBackground,
        boolean animate,
        boolean mirrored,
        int viewportWidth,
        int viewportHeight,
        boolean mouseRotation,
        boolean mouseRotationInvert,
        int interactionWidth,
        int interactionHeight,
        boolean showInteractionArea,
        int interactionOffsetX,
        int interactionOffsetY,
        boolean scrollZoom,
        GuiCobblemonPortraitRenderConfig renderConfig
) {
    public GuiCobblemonPortraitVisual(GuiCobblemonPortrait portrait, GuiItemIcon fallbackIcon, int width, int height, boolean drawPartyBackground, boolean animate, boolean mirrored) {
        // Leaves the viewport, interaction area and render config unset, and turns off all mouse
        // and scroll interaction.
        this(portrait, fallbackIcon, width, height, drawPartyBackground, animate, mirrored, 0, 0, false, false, 0, 0, false, 0, 0, false, null);
    }

    public GuiCobblemonPortraitVisual(GuiCobblemonPortrait portrait, GuiItemIcon fallbackIcon, int width, int height, boolean drawPartyBackground, boolean animate, boolean mirrored, int viewportWidth, int viewportHeight, boolean mouseRotation, GuiCobblemonPortraitRenderConfig renderConfig) {
        this(portrait, fallbackIcon, width, height, drawPartyBackground, animate, mirrored, viewportWidth, viewportHeight, mouseRotation, false, 0, 0, false, 0, 0, false, renderConfig);
    }

    /**
     * This overload still leaves showInteractionArea false and both interaction offsets at 0.
     */
    public GuiCobblemonPortraitVisual(GuiCobblemonPortrait portrait, GuiItemIcon fallbackIcon, int width, int height, boolean drawPartyBackground, boolean animate, boolean mirrored, int viewportWidth, int viewportHeight, boolean mouseRotation, boolean mouseRotationInvert, int interactionWidth, int interactionHeight, boolean scrollZoom, GuiCobblemonPortraitRenderConfig renderConfig) {
        this(portrait, fallbackIcon, width, height, drawPartyBackground, animate, mirrored, viewportWidth, viewportHeight, mouseRotation, mouseRotationInvert, interactionWidth, interactionHeight, false, 0, 0, scrollZoom, renderConfig);
    }

    public GuiCobblemonPortraitVisual {
        if (portrait == null) {
            throw new IllegalArgumentException("portrait cannot be null");
        }

        // The fallback icon is never null after construction.
        fallbackIcon = fallbackIcon == null ? GuiItemIcon.empty() : fallbackIcon;
        // Drawn size is at least 16 on each axis, e.g. 10 becomes 16.
        width = Math.max(16, width);
        height = Math.max(16, height);
        // 0 means unset. A positive value is raised to at least 16, so -3 gives 0, 10 gives 16 and
        // 40 stays 40; the interaction sizes below follow the same rule.
        viewportWidth = viewportWidth <= 0 ? 0 : Math.max(16, viewportWidth);
        viewportHeight = viewportHeight <= 0 ? 0 : Math.max(16, viewportHeight);
        interactionWidth = interactionWidth <= 0 ? 0 : Math.max(16, interactionWidth);
        interactionHeight = interactionHeight <= 0 ? 0 : Math.max(16, interactionHeight);
        // A null config stays null rather than being replaced by defaults(); a non-null one is
        // passed through withDefaults.
        renderConfig = renderConfig == null ? null : renderConfig.withDefaults();
    }
}
