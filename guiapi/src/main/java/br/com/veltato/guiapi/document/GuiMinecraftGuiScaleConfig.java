/*
 * Holds window-size rules that each carry a GUI scale, a global text scale and layout overrides,
 * plus a restore-on-close flag. findRule keeps the rules matching the current window size and
 * picks the most specific one. That rule's resolveLayout then merges its GuiLayoutOverride onto a
 * base GuiDocumentLayout field by field, clamping each value. Rules and layout overrides are
 * rebuilt or copied on the way in and out, and null fields mark values left unset, which the
 * withDefaults methods fill from another instance.
 */
package br.com.veltato.guiapi.document;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class GuiMinecraftGuiScaleConfig {

    private boolean enabled;
    /**
     * Boxed so null can mean unset; shouldRestoreOnClose reads null as true and withDefaults takes
     * the other config's value.
     */
    private Boolean restoreOnClose;
    private List<GuiScaleRule> rules;

    public GuiMinecraftGuiScaleConfig() {
        this(false, true, List.of());
    }

    public GuiMinecraftGuiScaleConfig(boolean enabled, boolean restoreOnClose, List<GuiScaleRule> rules) {
        this.enabled = enabled;
        this.restoreOnClose = restoreOnClose;
        this.rules = copyRules(rules);
    }

    /**
     * The flag alone is not enough: at least one rule must override something, so an enabled
     * config whose rules override nothing reports false and findRule returns null.
     */
    public boolean isEnabled() {
        return enabled && getRules().stream().anyMatch(GuiScaleRule::hasAnyOverride);
    }

    public boolean shouldRestoreOnClose() {
        return restoreOnClose == null || restoreOnClose;
    }

    /**
     * Each call rebuilds the list through copyRules, so findRule walks and copies the rules twice,
     * once inside isEnabled and once for the search.
     */
    public List<GuiScaleRule> getRules() {
        return copyRules(rules);
    }

    /**
     * enabled is kept as stored; only an unset restore flag or rule list is taken from defaults,
     * or from defaults() when null is passed.
     */
    public GuiMinecraftGuiScaleConfig withDefaults(GuiMinecraftGuiScaleConfig defaults) {
        GuiMinecraftGuiScaleConfig resolved = defaults == null ? defaults() : defaults;
        return new GuiMinecraftGuiScaleConfig(
            enabled,
            restoreOnClose == null ? resolved.shouldRestoreOnClose() : restoreOnClose,
            rules == null ? resolved.getRules() : rules
        );
    }

    /**
     * Among matching rules the largest minWidth wins, then minHeight, then maxWidth, then
     * guiScale. At 1920x1080, rules with minWidth 1280 and 1600 both match and the 1600 one is
     * returned. On the maxWidth tie-break an open bound of 0 ranks below any bounded rule.
     */
    public GuiScaleRule findRule(int windowWidth, int windowHeight) {
        if (!isEnabled()) {
            return null;
        }
        return getRules().stream()
            .filter(rule -> rule != null && rule.matches(windowWidth, windowHeight))
            .max(Comparator
                .comparingInt(GuiScaleRule::getMinWidth)
                .thenComparingInt(GuiScaleRule::getMinHeight)
                .thenComparingInt(GuiScaleRule::getMaxWidth)
                .thenComparingInt(GuiScaleRule::getGuiScale))
            .orElse(null);
    }

    public static GuiMinecraftGuiScaleConfig defaults() {
        return new GuiMinecraftGuiScaleConfig(false, true, List.of());
    }

    /**
     * Null entries are dropped, and each rule passes through withDefaults against a blank rule.
     * That turns zero or negative bounds and guiScale into 0, replaces an invalid text scale with
     * 1.0 and copies the layout.
     */
    private static List<GuiScaleRule> copyRules(List<GuiScaleRule> source) {
        if (source == null || source.isEmpty()) {
            return List.of();
        }
        List<GuiScaleRule> copy = new ArrayList<>(source.size());
        for (GuiScaleRule rule : source) {
            if (rule != null) {
                copy.add(rule.withDefaults(new GuiScaleRule()));
            }
        }
        return List.copyOf(copy);
    }

    /**
     * A window-size band plus the overrides that apply inside it; 0 in a bound or in guiScale
     * means not set.
     */
    public static final class GuiScaleRule {

        private int minWidth;
        private int minHeight;
        private int maxWidth;
        private int maxHeight;
        private int guiScale;
        private float globalTextScale;
        private GuiLayoutOverride layout;

        public GuiScaleRule() {
            this(0, 0, 0, 0, 0, 1.0F);
        }

        public GuiScaleRule(int minWidth, int minHeight, int maxWidth, int maxHeight, int guiScale) {
            this(minWidth, minHeight, maxWidth, maxHeight, guiScale, 1.0F);
        }

        public GuiScaleRule(
            int minWidth,
            int minHeight,
            int maxWidth,
            int maxHeight,
            int guiScale,
            float globalTextScale
        ) {
            this.minWidth = minWidth;
            this.minHeight = minHeight;
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            this.guiScale = guiScale;
            this.globalTextScale = globalTextScale;
        }

        /**
         * The getters clamp negatives to 0, so matching, sorting and withDefaults only ever see
         * values of 0 or more.
         */
        public int getMinWidth() {
            return Math.max(0, minWidth);
        }

        public int getMinHeight() {
            return Math.max(0, minHeight);
        }

        public int getMaxWidth() {
            return Math.max(0, maxWidth);
        }

        public int getMaxHeight() {
            return Math.max(0, maxHeight);
        }

        public int getGuiScale() {
            return Math.max(0, guiScale);
        }

        /**
         * Invalid or non-positive values read as 1.0, meaning no override; valid ones are floored
         * at 0.1, so 0.05 becomes 0.1.
         */
        public float getGlobalTextScale() {
            return Float.isFinite(globalTextScale) && globalTextScale > 0.0F
                ? Math.max(0.1F, globalTextScale)
                : 1.0F;
        }

        public GuiLayoutOverride getLayout() {
            return layout == null ? null : layout.copy();
        }

        public boolean hasGuiScaleOverride() {
            return getGuiScale() > 0;
        }

        public boolean hasTextScaleOverride() {
            return Math.abs(getGlobalTextScale() - 1.0F) > 0.0001F;
        }

        public boolean hasLayoutOverride() {
            return layout != null && layout.hasOverrides();
        }

        public boolean hasAnyOverride() {
            return hasGuiScaleOverride() || hasTextScaleOverride() || hasLayoutOverride();
        }

        /**
         * Bounds are inclusive and a max of 0 leaves that side open. A rule with nothing to
         * override never matches. Example: min 1280x0 with both maxima 0 matches 1280x720 and
         * 2560x1440 but not 1279x720.
         */
        public boolean matches(int windowWidth, int windowHeight) {
            return hasAnyOverride()
                && windowWidth >= getMinWidth()
                && windowHeight >= getMinHeight()
                && (getMaxWidth() <= 0 || windowWidth <= getMaxWidth())
                && (getMaxHeight() <= 0 || windowHeight <= getMaxHeight());
        }

        public GuiDocumentLayout resolveLayout(GuiDocumentLayout baseLayout) {
            GuiDocumentLayout resolvedBase = baseLayout == null ? GuiDocumentLayout.DEFAULT : baseLayout;
            return hasLayoutOverride() ? layout.resolve(resolvedBase) : resolvedBase;
        }

        /**
         * Each non-positive field takes the defaults' getter value, but the layout always comes
         * from this rule, never from defaults.
         */
        public GuiScaleRule withDefaults(GuiScaleRule defaults) {
            GuiScaleRule resolved = defaults == null ? new GuiScaleRule() : defaults;
            GuiScaleRule copy = new GuiScaleRule(
                minWidth <= 0 ? resolved.getMinWidth() : minWidth,
                minHeight <= 0 ? resolved.getMinHeight() : minHeight,
                maxWidth <= 0 ? resolved.getMaxWidth() : maxWidth,
                maxHeight <= 0 ? resolved.getMaxHeight() : maxHeight,
                guiScale <= 0 ? resolved.getGuiScale() : guiScale,
                Float.isFinite(globalTextScale) && globalTextScale > 0.0F
                    ? globalTextScale
                    : resolved.getGlobalTextScale()
            );
            copy.layout = layout == null ? null : layout.copy();
            return copy;
        }
    }

    /**
     * Each null field keeps the base layout's value when resolve merges this override.
     */
    public static final class GuiLayoutOverride {

        private Integer minWidth;
        private Integer minHeight;
        private Integer maxWidth;
        private Integer maxHeight;
        private Integer outerMargin;
        private GuiResponsiveLayoutOverride responsiveLayout;

        public Integer getMinWidth() {
            return minWidth;
        }

        public Integer getMinHeight() {
            return minHeight;
        }

        public Integer getMaxWidth() {
            return maxWidth;
        }

        public Integer getMaxHeight() {
            return maxHeight;
        }

        public Integer getOuterMargin() {
            return outerMargin;
        }

        public GuiResponsiveLayoutOverride getResponsiveLayout() {
            return responsiveLayout == null ? null : responsiveLayout.copy();
        }

        /**
         * A responsive override whose fields are all null does not count as an override.
         */
        public boolean hasOverrides() {
            return minWidth != null
                || minHeight != null
                || maxWidth != null
                || maxHeight != null
                || outerMargin != null
                || (responsiveLayout != null && responsiveLayout.hasOverrides());
        }

        public GuiLayoutOverride copy() {
            GuiLayoutOverride copy = new GuiLayoutOverride();
            copy.minWidth = minWidth;
            copy.minHeight = minHeight;
            copy.maxWidth = maxWidth;
            copy.maxHeight = maxHeight;
            copy.outerMargin = outerMargin;
            copy.responsiveLayout = responsiveLayout == null ? null : responsiveLayout.copy();
            return copy;
        }

        /**
         * Max dimensions are resolved first because the minimums are capped by them, and each max
         * is then raised to its min, so the result always has 1 <= min <= max. Example: minWidth
         * 500 with maxWidth 300 gives configured max 300, min capped to 300, max 300.
         */
        public GuiDocumentLayout resolve(GuiDocumentLayout baseLayout) {
            GuiDocumentLayout resolvedBase = baseLayout == null ? GuiDocumentLayout.DEFAULT : baseLayout;
            if (!hasOverrides()) {
                return resolvedBase;
            }

            GuiResponsiveLayoutOverride responsive = responsiveLayout;
            int configuredMaxWidth = intOrDefault(this.maxWidth, resolvedBase.maxWidth(), 1);
            int configuredMaxHeight = intOrDefault(this.maxHeight, resolvedBase.maxHeight(), 1);
            int minWidth = resolveMinDimension(this.minWidth, resolvedBase.minWidth(), configuredMaxWidth);
            int minHeight = resolveMinDimension(this.minHeight, resolvedBase.minHeight(), configuredMaxHeight);
            int maxWidth = Math.max(Math.max(1, minWidth), configuredMaxWidth);
            int maxHeight = Math.max(Math.max(1, minHeight), configuredMaxHeight);
            int outerMargin = resolvedBase.outerMargin();
            // Setting either margin triggers a merge where the larger one wins, and an unset side
            // contributes the base margin. A layout margin of 4 with no responsive margin over a
            // base of 10 still yields 10.
            if (this.outerMargin != null || (responsive != null && responsive.outerMargin != null)) {
                int layoutOuterMargin = this.outerMargin == null
                    ? resolvedBase.outerMargin()
                    : Math.max(0, this.outerMargin);
                int responsiveOuterMargin = responsive != null && responsive.outerMargin != null
                    ? Math.max(0, responsive.outerMargin)
                    : resolvedBase.outerMargin();
                outerMargin = Math.max(layoutOuterMargin, responsiveOuterMargin);
            }

            // Scale overrides that are null, non-finite or non-positive fall back to the base
            // value, and the result is floored at 0.1.
            float minScale = floatOrDefault(
                responsive == null ? null : responsive.minScale,
                resolvedBase.autoMinScale(),
                0.1F
            );
            float maxScale = floatOrDefault(
                responsive == null ? null : responsive.maxScale,
                resolvedBase.autoMaxScale(),
                0.1F
            );
            // Keeps the scale range ordered: min 1.5 with max 1.2 yields max 1.5.
            maxScale = Math.max(minScale, maxScale);

            int referenceWidth = intOrDefault(
                responsive == null ? null : responsive.referenceViewportWidth,
                resolvedBase.autoReferenceWidth(),
                1
            );
            int referenceHeight = intOrDefault(
                responsive == null ? null : responsive.referenceViewportHeight,
                resolvedBase.autoReferenceHeight(),
                1
            );
            float referenceScale = floatOrDefault(
                responsive == null ? null : responsive.referenceScale,
                resolvedBase.autoReferenceScale(),
                0.1F
            );

            // scaleMode, fixedScale, the header flag and responsiveMode always come from the base;
            // no override reaches them.
            return new GuiDocumentLayout(
                minWidth,
                minHeight,
                maxWidth,
                maxHeight,
                outerMargin,
                resolvedBase.scaleMode(),
                resolvedBase.fixedScale(),
                minScale,
                maxScale,
                referenceWidth,
                referenceHeight,
                referenceScale,
                resolvedBase.showDocumentHeader(),
                resolvedBase.responsiveMode()
            );
        }

        /**
         * A non-positive override means as large as the max, so 0 with a max of 400 gives 400.
         * Null keeps the base minimum, which may exceed the max; resolve then raises the max to
         * match.
         */
        private static int resolveMinDimension(Integer override, int fallback, int configuredMax) {
            if (override == null) {
                return Math.max(1, fallback);
            }
            if (override <= 0) {
                return Math.max(1, configuredMax);
            }
            return Math.max(1, Math.min(override, configuredMax));
        }

        /**
         * An override wins even when smaller than the fallback; only the minimum is enforced.
         */
        private static int intOrDefault(Integer override, int fallback, int minimum) {
            if (override == null) {
                return Math.max(minimum, fallback);
            }
            return Math.max(minimum, override);
        }

        private static float floatOrDefault(Float override, float fallback, float minimum) {
            if (override == null || !Float.isFinite(override) || override <= 0.0F) {
                return Math.max(minimum, fallback);
            }
            return Math.max(minimum, override);
        }
    }

    /**
     * GuiLayoutOverride.resolve reads these fields directly rather than through the getters, and
     * each null leaves the base layout's value in place.
     */
    public static final class GuiResponsiveLayoutOverride {

        private Integer referenceViewportWidth;
        private Integer referenceViewportHeight;
        private Integer outerMargin;
        private Float referenceScale;
        private Float minScale;
        private Float maxScale;

        public Integer getReferenceViewportWidth() {
            return referenceViewportWidth;
        }

        public Integer getReferenceViewportHeight() {
            return referenceViewportHeight;
        }

        public Integer getOuterMargin() {
            return outerMargin;
        }

        public Float getReferenceScale() {
            return referenceScale;
        }

        public Float getMinScale() {
            return minScale;
        }

        public Float getMaxScale() {
            return maxScale;
        }

        public boolean hasOverrides() {
            return referenceViewportWidth != null
                || referenceViewportHeight != null
                || outerMargin != null
                || referenceScale != null
                || minScale != null
                || maxScale != null;
        }

        /**
         * The fields are Integer and Float, which are immutable, so copying the references is
         * enough for an independent copy.
         */
        public GuiResponsiveLayoutOverride copy() {
            GuiResponsiveLayoutOverride copy = new GuiResponsiveLayoutOverride();
            copy.referenceViewportWidth = referenceViewportWidth;
            copy.referenceViewportHeight = referenceViewportHeight;
            copy.outerMargin = outerMargin;
            copy.referenceScale = referenceScale;
            copy.minScale = minScale;
            copy.maxScale = maxScale;
            return copy;
        }
    }
}
