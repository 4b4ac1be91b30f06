/*
 * Describes how a document's panel is sized and scaled: width and height bounds, an outer margin,
 * a fixed or automatic scale with its limits and reference screen, whether the document header is
 * shown, and a responsive mode. Every constructor funnels into the canonical one, whose compact
 * body clamps each value into a usable range, so every instance, DEFAULT included, holds
 * normalized values. The shorter constructors fill the later fields with a 1.0 reference scale, a
 * visible header and LEGACY_BOUNDS_ONLY. The with... methods return modified copies, because the
 * record is immutable.
 */
package br.com.veltato.guiapi.document;

import java.util.Objects;

public record GuiDocumentLayout(
        int minWidth,
        int minHeight,
        int maxWidth,
        int maxHeight,
        int outerMargin,
        ScaleMode scaleMode,
        float fixedScale,
        float autoMinScale,
        float autoMaxScale,
        int autoReferenceWidth,
        int autoReferenceHeight,
        float autoReferenceScale,
        boolean showDocumentHeader,
        ResponsiveMode responsiveMode
) {
    /**
     * These values apply when nothing else is given. Its autoMinScale and autoMaxScale must stay
     * positive, because the compact constructor reads DEFAULT for non-positive scales, and DEFAULT
     * is still null while it is being built.
     */
    public static final GuiDocumentLayout DEFAULT = new GuiDocumentLayout(
            320,
            200,
            1320,
            760,
            0,
            ScaleMode.AUTO,
            1.0f,
            0.74f,
            1.0f,
            1540,
            900,
            1.0f,
            true,
            ResponsiveMode.LEGACY_BOUNDS_ONLY
    );

    /**
     * Defaults autoReferenceScale to 1.0f, showDocumentHeader to true and responsiveMode to
     * LEGACY_BOUNDS_ONLY.
     */
    public GuiDocumentLayout(
            int minWidth,
            int minHeight,
            int maxWidth,
            int maxHeight,
            int outerMargin,
            ScaleMode scaleMode,
            float fixedScale,
            float autoMinScale,
            float autoMaxScale,
            int autoReferenceWidth,
            int autoReferenceHeight
    ) {
        this(
                minWidth,
                minHeight,
                maxWidth,
                maxHeight,
                outerMargin,
                scaleMode,
                fixedScale,
                autoMinScale,
                autoMaxScale,
                autoReferenceWidth,
                autoReferenceHeight,
                1.0f,
                true,
                ResponsiveMode.LEGACY_BOUNDS_ONLY
        );
    }

    /**
     * Same defaults as the shorter constructor, except that the header flag comes from the caller.
     */
    public GuiDocumentLayout(
            int minWidth,
            int minHeight,
            int maxWidth,
            int maxHeight,
            int outerMargin,
            ScaleMode scaleMode,
            float fixedScale,
            float autoMinScale,
            float autoMaxScale,
            int autoReferenceWidth,
            int autoReferenceHeight,
            boolean showDocumentHeader
    ) {
        this(
                minWidth,
                minHeight,
                maxWidth,
                maxHeight,
                outerMargin,
                scaleMode,
                fixedScale,
                autoMinScale,
                autoMaxScale,
                autoReferenceWidth,
                autoReferenceHeight,
                1.0f,
                showDocumentHeader,
                ResponsiveMode.LEGACY_BOUNDS_ONLY
        );
    }

    public GuiDocumentLayout(
            int minWidth,
            int minHeight,
            int maxWidth,
            int maxHeight,
            int outerMargin,
            ScaleMode scaleMode,
            float fixedScale,
            float autoMinScale,
            float autoMaxScale,
            int autoReferenceWidth,
            int autoReferenceHeight,
            float autoReferenceScale,
            boolean showDocumentHeader
    ) {
        this(
                minWidth,
                minHeight,
                maxWidth,
                maxHeight,
                outerMargin,
                scaleMode,
                fixedScale,
                autoMinScale,
                autoMaxScale,
                autoReferenceWidth,
                autoReferenceHeight,
                autoReferenceScale,
                showDocumentHeader,
                ResponsiveMode.LEGACY_BOUNDS_ONLY
        );
    }

    /**
     * The order matters here: the minimums are clamped first so the maximum checks compare against
     * the clamped values. For example, minWidth 0 with maxWidth -10 ends as 1 and 1.
     */
    public GuiDocumentLayout {
        minWidth = Math.max(1, minWidth);
        minHeight = Math.max(1, minHeight);
        maxWidth = Math.max(minWidth, maxWidth);
        maxHeight = Math.max(minHeight, maxHeight);
        outerMargin = Math.max(0, outerMargin);
        scaleMode = Objects.requireNonNullElse(scaleMode, ScaleMode.AUTO);
        // Non-positive scales are replaced rather than rejected: fixedScale and autoReferenceScale
        // fall back to 1.0, and the auto limits fall back to DEFAULT's 0.74 and 1.0.
        fixedScale = fixedScale <= 0.0f ? 1.0f : fixedScale;
        autoMinScale = autoMinScale <= 0.0f ? DEFAULT.autoMinScale : autoMinScale;
        autoMaxScale = autoMaxScale <= 0.0f ? DEFAULT.autoMaxScale : autoMaxScale;
        // An inverted range is collapsed upward, so a min of 0.9 with a max of 0.5 becomes 0.9 to
        // 0.9.
        if (autoMaxScale < autoMinScale) {
            autoMaxScale = autoMinScale;
        }
        // Reference dimensions are kept at 1 or more, like the minimum bounds.
        autoReferenceWidth = Math.max(1, autoReferenceWidth);
        autoReferenceHeight = Math.max(1, autoReferenceHeight);
        autoReferenceScale = autoReferenceScale <= 0.0f ? 1.0f : autoReferenceScale;
        responsiveMode = Objects.requireNonNullElse(responsiveMode, ResponsiveMode.LEGACY_BOUNDS_ONLY);
    }

    /**
     * Copies every field, including responsiveMode, and changes only the header flag;
     * GuiDocumentBuilder.build() uses this to apply its override.
     */
    public GuiDocumentLayout withShowDocumentHeader(boolean showDocumentHeader) {
        return new GuiDocumentLayout(
                minWidth,
                minHeight,
                maxWidth,
                maxHeight,
                outerMargin,
                scaleMode,
                fixedScale,
                autoMinScale,
                autoMaxScale,
                autoReferenceWidth,
                autoReferenceHeight,
                autoReferenceScale,
                showDocumentHeader,
                responsiveMode
        );
    }

    /**
     * Copies every field and changes only the responsive mode; a null mode becomes
     * LEGACY_BOUNDS_ONLY through the compact constructor.
     */
    public GuiDocumentLayout withResponsiveMode(ResponsiveMode responsiveMode) {
        return new GuiDocumentLayout(
                minWidth,
                minHeight,
                maxWidth,
                maxHeight,
                outerMargin,
                scaleMode,
                fixedScale,
                autoMinScale,
                autoMaxScale,
                autoReferenceWidth,
                autoReferenceHeight,
                autoReferenceScale,
                showDocumentHeader,
                responsiveMode
        );
    }

    public enum ScaleMode {
        AUTO,
        FIXED
    }

    /**
     * LEGACY_BOUNDS_ONLY is what every shorter constructor and a null argument produce, so UNIFORM
     * has to be chosen explicitly through the canonical constructor or withResponsiveMode.
     */
    public enum ResponsiveMode {
        LEGACY_BOUNDS_ONLY,
        UNIFORM
    }
}
