/*
 * Holds the settings that turn a viewport size into a HUD scale, and applies them in resolveScale.
 * The constructor clamps every field into a usable range, so resolution rules and
 * GuiViewportScaleResolver always get positive finite scales and reference sizes of at least 1.
 * Resolution rules override the computed scale. When no rule matches, the mode-based calculation
 * in GuiViewportScaleResolver decides.
 */
package br.com.veltato.guiapi.document;

import java.util.List;
import java.util.Objects;

/**
 * Serializable HUD-message scale policy.  Resolution rules are evaluated against the viewport
 * size; the last matching rule wins.
 */
public record GuiHudScaleProfile(
        ScaleMode mode,
        float fixedScale,
        float autoMinScale,
        float autoMaxScale,
        int referenceWidth,
        int referenceHeight,
        float referenceScale,
        List<ResolutionRule> resolutionRules
) {
    public static final float DEFAULT_AUTO_MIN_SCALE = 0.74F;
    public static final float DEFAULT_AUTO_MAX_SCALE = 1.0F;
    public static final int DEFAULT_REFERENCE_WIDTH = 1540;
    public static final int DEFAULT_REFERENCE_HEIGHT = 900;

    public static final GuiHudScaleProfile DEFAULT = new GuiHudScaleProfile(
            ScaleMode.AUTO,
            1.0F,
            DEFAULT_AUTO_MIN_SCALE,
            DEFAULT_AUTO_MAX_SCALE,
            DEFAULT_REFERENCE_WIDTH,
            DEFAULT_REFERENCE_HEIGHT,
            1.0F,
            List.of()
    );

    public GuiHudScaleProfile {
        mode = Objects.requireNonNullElse(mode, ScaleMode.AUTO);
        fixedScale = positiveScale(fixedScale, 1.0F);
        autoMinScale = positiveScale(autoMinScale, DEFAULT_AUTO_MIN_SCALE);
        // The maximum is raised to the minimum when it is smaller. For example, min 0.9 and max
        // 0.8 become 0.9 and 0.9, which makes AUTO scaling constant.
        autoMaxScale = Math.max(autoMinScale, positiveScale(autoMaxScale, DEFAULT_AUTO_MAX_SCALE));
        referenceWidth = Math.max(1, referenceWidth);
        referenceHeight = Math.max(1, referenceHeight);
        referenceScale = positiveScale(referenceScale, 1.0F);
        // Null rules are dropped and the list is copied into an immutable one in the same order,
        // which decides which matching rule wins.
        resolutionRules = List.copyOf(resolutionRules == null
                ? List.of()
                : resolutionRules.stream().filter(Objects::nonNull).toList());
    }

    public GuiHudScaleProfile() {
        this(ScaleMode.AUTO, 1.0F, DEFAULT_AUTO_MIN_SCALE, DEFAULT_AUTO_MAX_SCALE,
                DEFAULT_REFERENCE_WIDTH, DEFAULT_REFERENCE_HEIGHT, 1.0F, List.of());
    }

    public float resolveScale(int viewportWidth, int viewportHeight) {
        // NaN marks that no rule matched. Every rule scale is positive and finite, so any match
        // makes the finiteness check pass and skips the computed scale.
        float resolvedRuleScale = Float.NaN;
        // All rules are checked rather than stopping at the first, so a later matching rule
        // overrides an earlier one.
        for (ResolutionRule rule : resolutionRules) {
            if (rule.matches(viewportWidth, viewportHeight)) {
                resolvedRuleScale = rule.scale();
            }
        }
        if (Float.isFinite(resolvedRuleScale)) {
            return resolvedRuleScale;
        }
        return GuiViewportScaleResolver.resolve(
                viewportWidth,
                viewportHeight,
                mode,
                fixedScale,
                autoMinScale,
                autoMaxScale,
                referenceWidth,
                referenceHeight,
                referenceScale
        );
    }

    /**
     * NaN, infinities, zero and negative values all take the fallback.
     */
    private static float positiveScale(float value, float fallback) {
        return Float.isFinite(value) && value > 0.0F ? value : fallback;
    }

    public enum ScaleMode {
        AUTO,
        FIXED
    }

    public record ResolutionRule(int minWidth, int minHeight, int maxWidth, int maxHeight, float scale) {
        public ResolutionRule {
            minWidth = Math.max(0, minWidth);
            minHeight = Math.max(0, minHeight);
            // A maximum of zero or below means no upper bound. A positive maximum under the
            // minimum is raised to it, so min 800 with max 600 gives 800.
            maxWidth = maxWidth <= 0 ? 0 : Math.max(minWidth, maxWidth);
            maxHeight = maxHeight <= 0 ? 0 : Math.max(minHeight, maxHeight);
            scale = positiveScale(scale, 1.0F);
        }

        public boolean matches(int width, int height) {
            return width >= minWidth
                    && height >= minHeight
                    && (maxWidth == 0 || width <= maxWidth)
                    && (maxHeight == 0 || height <= maxHeight);
        }
    }
}
