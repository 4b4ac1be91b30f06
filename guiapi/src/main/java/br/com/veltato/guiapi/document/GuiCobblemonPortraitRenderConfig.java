/*
 * Offsets, scales and rotations for drawing a portrait model. The compact constructor replaces a
 * non-positive modelScale with 4.5 and a non-positive baseScaleMultiplier with 1.0. defaults()
 * adds rotations of 13 and 35 on X and Y.
 */
package br.com.veltato.guiapi.document;

public record GuiCobblemonPortraitRenderConfig(
        float offsetX,
        float offsetY,
        float modelScale,
        float baseScaleMultiplier,
        float rotationX,
        float rotationY,
        float rotationZ
) {
    public GuiCobblemonPortraitRenderConfig {
        modelScale = modelScale <= 0.0F ? 4.5F : modelScale;
        baseScaleMultiplier = baseScaleMultiplier <= 0.0F ? 1.0F : baseScaleMultiplier;
    }

    public static GuiCobblemonPortraitRenderConfig defaults() {
        return new GuiCobblemonPortraitRenderConfig(0.0F, 0.0F, 4.5F, 1.0F, 13.0F, 35.0F, 0.0F);
    }

    public GuiCobblemonPortraitRenderConfig withDefaults() {
        return withDefaults(defaults());
    }

    /**
     * A null fallback resolves to defaults(). Only the two scale fields can fall back; offsets and
     * rotations are always copied from this, even when zero.
     */
    public GuiCobblemonPortraitRenderConfig withDefaults(GuiCobblemonPortraitRenderConfig fallback) {
        GuiCobblemonPortraitRenderConfig resolvedFallback = fallback == null ? defaults() : fallback;
        return new GuiCobblemonPortraitRenderConfig(
                this.offsetX,
                this.offsetY,
                this.modelScale <= 0.0F ? resolvedFallback.modelScale : this.modelScale,
                this.baseScaleMultiplier <= 0.0F ? resolvedFallback.baseScaleMultiplier : this.baseScaleMultiplier,
                this.rotationX,
                this.rotationY,
                this.rotationZ
        );
    }
}
