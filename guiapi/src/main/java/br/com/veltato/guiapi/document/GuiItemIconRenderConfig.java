/*
 * Holds an immutable rotation and scale transform for an item icon. Construction already replaces
 * a non-positive scale with 1, and withDefaults copies the rotations unchanged while taking a
 * replacement scale from the fallback.
 */
package br.com.veltato.guiapi.document;

/**
 * Document-side item render transform. A non-positive scale multiplier falls back to 1.
 */
public record GuiItemIconRenderConfig(
        float rotationX,
        float rotationY,
        float rotationZ,
        float scaleMultiplier
) {
    public GuiItemIconRenderConfig {
        // NaN is not <= 0, so a NaN multiplier is kept as given.
        scaleMultiplier = scaleMultiplier <= 0.0F ? 1.0F : scaleMultiplier;
    }

    public static GuiItemIconRenderConfig defaults() {
        return new GuiItemIconRenderConfig(0.0F, 0.0F, 0.0F, 1.0F);
    }

    public GuiItemIconRenderConfig withDefaults() {
        return withDefaults(defaults());
    }

    public GuiItemIconRenderConfig withDefaults(GuiItemIconRenderConfig fallback) {
        // A null fallback is treated as defaults().
        GuiItemIconRenderConfig resolvedFallback = fallback == null ? defaults() : fallback;
        return new GuiItemIconRenderConfig(
                rotationX,
                rotationY,
                rotationZ,
                scaleMultiplier <= 0.0F ? resolvedFallback.scaleMultiplier : scaleMultiplier
        );
    }
}
