/*
 * Names one or two types for an icon. The primary name is trimmed and never null but may be empty,
 * and a blank secondary becomes null. Opacity that is NaN, infinite or not positive becomes 1.0,
 * while values above 1 pass unchanged.
 */
package br.com.veltato.guiapi.document;

public record GuiCobblemonTypeIconVisual(String primaryType, String secondaryType, boolean small, float opacity) {
    public GuiCobblemonTypeIconVisual(String primaryType, boolean small) {
        this(primaryType, null, small, 1.0F);
    }

    public GuiCobblemonTypeIconVisual {
        primaryType = primaryType == null ? "" : primaryType.trim();
        secondaryType = secondaryType == null || secondaryType.isBlank() ? null : secondaryType.trim();
        opacity = Float.isFinite(opacity) && opacity > 0.0F ? opacity : 1.0F;
    }
}
