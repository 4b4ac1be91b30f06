/*
 * Computes a UI scale from a viewport size. FIXED mode returns the fixed scale. AUTO mode
 * multiplies the smaller of the width and height ratios against a reference size by the reference
 * scale, then clamps the result. The layout overload maps GuiDocumentLayout settings onto the same
 * calculation that HUD scale profiles use.
 */
package br.com.veltato.guiapi.document;

/** Resolves UI scales from viewport dimensions and adaptive layout settings. */
public final class GuiViewportScaleResolver {
    private GuiViewportScaleResolver() {
    }

    public static float resolve(int viewportWidth, int viewportHeight, GuiDocumentLayout layout) {
        // A null layout uses GuiDocumentLayout.DEFAULT, and any layout mode other than FIXED is
        // treated as AUTO.
        GuiDocumentLayout resolved = layout == null ? GuiDocumentLayout.DEFAULT : layout;
        return resolve(
                viewportWidth,
                viewportHeight,
                resolved.scaleMode() == GuiDocumentLayout.ScaleMode.FIXED
                        ? GuiHudScaleProfile.ScaleMode.FIXED
                        : GuiHudScaleProfile.ScaleMode.AUTO,
                resolved.fixedScale(),
                resolved.autoMinScale(),
                resolved.autoMaxScale(),
                resolved.autoReferenceWidth(),
                resolved.autoReferenceHeight(),
                resolved.autoReferenceScale()
        );
    }

    public static float resolve(
            int viewportWidth,
            int viewportHeight,
            GuiHudScaleProfile.ScaleMode mode,
            float fixedScale,
            float minScale,
            float maxScale,
            int referenceWidth,
            int referenceHeight,
            float referenceScale
    ) {
        if (mode == GuiHudScaleProfile.ScaleMode.FIXED) {
            return positiveScale(fixedScale, 1.0F);
        }

        float minimum = positiveScale(minScale, GuiHudScaleProfile.DEFAULT_AUTO_MIN_SCALE);
        float maximum = Math.max(minimum, positiveScale(maxScale, GuiHudScaleProfile.DEFAULT_AUTO_MAX_SCALE));
        // Sizes are floored at 1 so neither division can be by zero. Example with reference
        // 1540x900: a 1280x720 viewport gives ratios 0.831 and 0.8, so the raw scale is 0.8, which
        // lies inside 0.74..1.0 and is returned. A 1920x1080 viewport gives a raw 1.2, which is
        // clamped to 1.0.
        float widthRatio = (float) Math.max(1, viewportWidth) / Math.max(1, referenceWidth);
        float heightRatio = (float) Math.max(1, viewportHeight) / Math.max(1, referenceHeight);
        float rawScale = Math.min(widthRatio, heightRatio) * positiveScale(referenceScale, 1.0F);
        return Math.max(minimum, Math.min(maximum, rawScale));
    }

    private static float positiveScale(float value, float fallback) {
        return Float.isFinite(value) && value > 0.0F ? value : fallback;
    }
}
