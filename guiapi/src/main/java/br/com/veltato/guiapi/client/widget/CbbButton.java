/*
 * Draws a themed, clickable button whose colors, gradient, shadow and bevel come from the active
 * GuiTheme plus string metadata keys read through GuiThemeLoader. The constructors normalize the
 * label style, theme key and scale. Each render call builds a fresh ResolvedStyle from the Style
 * enum, an optional explicit theme key, the hover flag and the field_22763 flag. It then paints
 * shapes through GuiShapeRenderer and the trimmed label through GuiTextRenderer. The button keeps
 * no resolved colors between frames, and metadata values of none, off, false or null turn shadows
 * and bevels off instead of falling back.
 */
package br.com.veltato.guiapi.client.widget;

import br.com.veltato.guiapi.api.GuiTheme;
import br.com.veltato.guiapi.client.text.GuiTextRenderer;
import br.com.veltato.guiapi.client.theme.GuiThemeLoader;
import br.com.veltato.guiapi.document.GuiCornerRadii;
import br.com.veltato.guiapi.document.GuiTextStyle;

import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;

/**
 * Button whose look depends on both a fixed Style and, optionally, a theme key that replaces the
 * Style's own metadata prefix.
 */
@Environment(EnvType.CLIENT)
public class CbbButton extends class_4185 {
    /**
     * Chooses the base colors and metadata keys, and ICON_OVERLAY skips all shape drawing.
     */
    private final Style style;
    /**
     * Never null after construction; a null argument becomes GuiTextStyle.DEFAULT.
     */
    private final GuiTextStyle labelStyle;
    /**
     * Null when absent or blank, so themedPrefix returns null and the Style-based lookup runs
     * instead.
     */
    private final String themeStyleKey;
    /**
     * Always finite and positive; it scales padding and label metrics.
     */
    private final float documentScale;

    /**
     * The shorter constructors pass a null theme key and a scale of 1.0 to the full constructor.
     */
    public CbbButton(int x, int y, int width, int height, class_2561 message, Style style, class_4185.class_4241 onPress) {
        this(x, y, width, height, message, style, GuiTextStyle.DEFAULT, null, 1.0F, onPress);
    }

    public CbbButton(int x, int y, int width, int height, class_2561 message, Style style, GuiTextStyle labelStyle, class_4185.class_4241 onPress) {
        this(x, y, width, height, message, style, labelStyle, null, 1.0F, onPress);
    }

    public CbbButton(int x, int y, int width, int height, class_2561 message, Style style, GuiTextStyle labelStyle, String themeStyleKey, class_4185.class_4241 onPress) {
        this(x, y, width, height, message, style, labelStyle, themeStyleKey, 1.0F, onPress);
    }

    public CbbButton(int x, int y, int width, int height, class_2561 message, Style style, GuiTextStyle labelStyle, String themeStyleKey, float documentScale, class_4185.class_4241 onPress) {
        super(x, y, width, height, message, onPress, field_40754);
        this.style = style;
        this.labelStyle = labelStyle == null ? GuiTextStyle.DEFAULT : labelStyle;
        this.themeStyleKey = themeStyleKey == null || themeStyleKey.isBlank() ? null : themeStyleKey;
        // NaN, infinite, zero or negative scales fall back to 1.0, so contentScaled and the text
        // renderer never see a degenerate factor.
        this.documentScale = Float.isFinite(documentScale) && documentScale > 0.0F ? documentScale : 1.0F;
    }

    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float delta) {
        // The theme and the style are resolved on every frame, so metadata edits apply on the next
        // draw.
        GuiTheme theme = GuiThemeLoader.theme();
        boolean hovered = this.method_25367();
        ResolvedStyle resolved = this.resolveStyle(theme, hovered);
        int background = resolved.background();
        int border = resolved.border();
        int textColor = resolved.textColor();
        // An icon overlay draws only its label, leaving whatever is behind it visible.
        boolean transparentOverlay = this.style == Style.ICON_OVERLAY;
        if (!transparentOverlay) {
            // All four corners share the theme's button radius.
            GuiCornerRadii radii = GuiCornerRadii.uniform(theme.shapeRadii().button());
            if (resolved.shadowColor() != null) {
                // The shadow strength is raised to at least 1 whenever a shadow color exists.
                GuiShapeRenderer.drawShadow(graphics, this.method_46426(), this.method_46427(), this.field_22758, this.field_22759,
                    resolved.shadowColor(), Math.max(1, theme.shadowStrength()), radii);
            }
            GuiShapeRenderer.fillRoundedRectGradient(graphics, this.method_46426(), this.method_46427(), this.field_22758, this.field_22759,
                background, radii, resolved.gradient());
            GuiShapeRenderer.drawRoundedOutline(graphics, this.method_46426(), this.method_46427(), this.field_22758, this.field_22759, border, radii);
            // When only one bevel color is configured, the other is derived from the background:
            // 18% brighter for the light edge, 24% darker for the dark edge.
            if (resolved.bevelLight() != null || resolved.bevelDark() != null) {
                GuiShapeRenderer.drawBevel(graphics, this.method_46426(), this.method_46427(), this.field_22758, this.field_22759,
                    resolved.bevelLight() != null ? resolved.bevelLight() : GuiThemeLoader.brighten(background, 0.18F),
                    resolved.bevelDark() != null ? resolved.bevelDark() : GuiThemeLoader.darken(background, 0.24F));
            }
        }
        // Active tabs get an extra band in the border color, spanning from x+1 to x+width-1 and
        // from y+height-3 to y+height-1, two pixels tall just above the bottom edge.
        if (this.style == Style.ACTIVE_TAB || this.style == Style.ACTIVE_SUBTAB) {
            graphics.method_25294(
                this.method_46426() + 1,
                this.method_46427() + this.field_22759 - 3,
                this.method_46426() + this.field_22758 - 1,
                this.method_46427() + this.field_22759 - 1,
                border
            );
        }
        class_327 font = class_310.method_1551().field_1772;
        int horizontalPadding = this.contentScaled(5);
        // The label gets the width minus padding on both sides, but never less than a scaled 8.
        // For example, width 100 at scale 1 gives padding 5 and a text width of 90.
        int textWidth = Math.max(this.contentScaled(8), this.field_22758 - horizontalPadding * 2);
        int lineHeight = GuiTextRenderer.lineHeight(8, this.labelStyle, this.documentScale);
        GuiTextRenderer.drawAligned(
            graphics,
            font,
            GuiTextRenderer.trim(font, this.method_25369().getString(), textWidth, this.labelStyle, textColor, hovered, this.documentScale),
            this.method_46426() + horizontalPadding,
            this.method_46427() + Math.max(this.contentScaled(2), (this.field_22759 - lineHeight) / 2),
            textWidth,
            this.labelStyle,
            textColor,
            hovered,
            this.documentScale
        );
    }

    /**
     * Scales a pixel amount by documentScale, rounding and keeping positive inputs at 1 or more.
     * At scale 1.5, 5 becomes round(7.5) = 8. At scale 0.05, 5 rounds to 0 and is lifted to 1.
     * Zero and negative inputs are returned unscaled.
     */
    private int contentScaled(int value) {
        if (value <= 0) {
            return value;
        }
        return Math.max(1, Math.round(value * this.documentScale));
    }

    /**
     * Starts from the Style's colors, then applies exactly one of three metadata layers: the
     * explicit theme key, the tab keys, or the Style's button prefix. Disabled or hover overrides
     * follow, then the shadow and bevel colors. Every metadataFirstColor call receives the value
     * computed so far as its first argument.
     */
    private ResolvedStyle resolveStyle(GuiTheme theme, boolean hovered) {
        int background = this.style.background(theme);
        int border = this.style.border(theme);
        int textColor = this.style.text(theme);
        List<Integer> gradient = List.of();
        String explicitPrefix = this.themedPrefix();
        // With an explicit key, hover colors are resolved here, which is why the later hover
        // branch is skipped when explicitPrefix is set.
        if (explicitPrefix != null) {
            background = GuiThemeLoader.metadataFirstColor(background, explicitPrefix + ".background");
            border = GuiThemeLoader.metadataFirstColor(border, explicitPrefix + ".border", "theme.outlines.outerBorder");
            textColor = GuiThemeLoader.metadataFirstColor(textColor, explicitPrefix + ".text");
            gradient = GuiThemeLoader.metadataColors(explicitPrefix + ".gradient");
            if (hovered) {
                background = GuiThemeLoader.metadataFirstColor(background, explicitPrefix + ".hoverBackground", "theme.states.hover.background");
                border = GuiThemeLoader.metadataFirstColor(border, explicitPrefix + ".hoverBorder", "theme.states.hover.border", "theme.outlines.hoverBorder", "theme.outlines.focusBorder");
                textColor = GuiThemeLoader.metadataFirstColor(textColor, explicitPrefix + ".hoverText", "theme.states.hover.text");
            }
        } else if (this.style.isTab()) {
            boolean selected = this.style == Style.ACTIVE_TAB || this.style == Style.ACTIVE_SUBTAB;
            background = GuiThemeLoader.metadataFirstColor(background, selected ? "theme.tabs.backgroundActive" : "theme.tabs.background");
            border = GuiThemeLoader.metadataFirstColor(border, selected ? "theme.tabs.borderActive" : "theme.tabs.border", selected ? "theme.outlines.activeBorder" : "theme.outlines.outerBorder");
            textColor = GuiThemeLoader.metadataFirstColor(textColor, selected ? "theme.tabs.textActive" : "theme.tabs.text");
            if (hovered) {
                background = GuiThemeLoader.metadataFirstColor(background, "theme.tabs.backgroundHover", "theme.states.hover.background");
                border = GuiThemeLoader.metadataFirstColor(border, "theme.outlines.hoverBorder", "theme.states.hover.border");
                textColor = GuiThemeLoader.metadataFirstColor(textColor, "theme.states.hover.text");
            }
            gradient = GuiThemeLoader.metadataColors(selected ? "theme.gradients.tabActive" : "theme.gradients.tab");
        } else {
            String prefix = this.style.themePrefix();
            if (prefix != null) {
                background = GuiThemeLoader.metadataFirstColor(background, prefix + ".background");
                border = GuiThemeLoader.metadataFirstColor(border, prefix + ".border", "theme.outlines.outerBorder");
                textColor = GuiThemeLoader.metadataFirstColor(textColor, prefix + ".text");
                gradient = GuiThemeLoader.metadataColors(this.style.gradientKey());
            }
        }
        // When field_22763 is false, the disabled keys take priority. Background and border start
        // from the current color at 55% brightness, and text starts from the theme's muted color.
        // Without an explicit key, a null is passed in place of the prefixed key.
        if (!this.field_22763) {
            background = GuiThemeLoader.metadataFirstColor(multiply(background, 0.55F), explicitPrefix != null ? explicitPrefix + ".disabledBackground" : null, "theme.disabled.background", "theme.buttons.disabled.background", "theme.states.disabled.background");
            border = GuiThemeLoader.metadataFirstColor(multiply(border, 0.55F), explicitPrefix != null ? explicitPrefix + ".disabledBorder" : null, "theme.disabled.border", "theme.buttons.disabled.border", "theme.states.disabled.border", "theme.outlines.focusBorder");
            textColor = GuiThemeLoader.metadataFirstColor(theme.text().muted(), explicitPrefix != null ? explicitPrefix + ".disabledText" : null, "theme.disabled.text", "theme.buttons.disabled.text", "theme.states.disabled.text");
        } else if (hovered && explicitPrefix == null) {
            background = GuiThemeLoader.metadataFirstColor(background, this.style.hoverBackgroundKey(), "theme.states.hover.background");
            border = GuiThemeLoader.metadataFirstColor(border, this.style.hoverBorderKey(), "theme.states.hover.border", "theme.outlines.hoverBorder", "theme.outlines.focusBorder");
            textColor = GuiThemeLoader.metadataFirstColor(textColor, this.style.hoverTextKey(), "theme.states.hover.text");
            // Only flat buttons are brightened here, by 14% for the background and 10% for the
            // border, so gradient fills keep their metadata colors. Icon overlays also brighten
            // their text by 18%.
            if (gradient.isEmpty()) {
                background = GuiThemeLoader.brighten(background, 0.14F);
                border = GuiThemeLoader.brighten(border, 0.1F);
                if (this.style == Style.ICON_OVERLAY) {
                    textColor = GuiThemeLoader.brighten(textColor, 0.18F);
                }
            }
        }
        Integer shadowColor = resolveShadowColor(explicitPrefix);
        // Bevels can be switched off only through an explicit key's .bevel entry holding a
        // disabled token.
        boolean bevelEnabled = explicitPrefix == null || !isEffectDisabled(explicitPrefix + ".bevel");
        Integer bevelLight = bevelEnabled ? firstDefinedColor(explicitPrefix != null ? explicitPrefix + ".bevelLight" : null, "theme.effects.bevelLight") : null;
        Integer bevelDark = bevelEnabled ? firstDefinedColor(explicitPrefix != null ? explicitPrefix + ".bevelDark" : null, "theme.effects.bevelDark") : null;
        return new ResolvedStyle(background, border, textColor, gradient, shadowColor, bevelLight, bevelDark);
    }

    /**
     * Builds the metadata prefix from the theme key; for example, a key of cardAction yields
     * theme.cardAction.
     */
    private String themedPrefix() {
        return this.themeStyleKey == null ? null : "theme." + this.themeStyleKey;
    }

    /**
     * Null means no shadow is drawn. An explicit key can disable the shadow or supply a color
     * through .shadow, then .glow. Otherwise the global theme.shadows.button value is used.
     */
    private static Integer resolveShadowColor(String explicitPrefix) {
        if (explicitPrefix == null) {
            return GuiThemeLoader.metadataColorOrNull("theme.shadows.button");
        }
        ColorOverride shadowOverride = resolveColorOverride(explicitPrefix + ".shadow", explicitPrefix + ".glow");
        if (shadowOverride.disabled()) {
            return null;
        }
        if (shadowOverride.color() != null) {
            return shadowOverride.color();
        }
        return GuiThemeLoader.metadataColorOrNull("theme.shadows.button");
    }

    /**
     * A disabled token under primaryKey suppresses the color entirely. The fallback key is read
     * only when primaryKey yields no usable color, and a null primaryKey goes straight to the
     * fallback.
     */
    private static Integer firstDefinedColor(String primaryKey, String fallbackKey) {
        ColorOverride override = resolveColorOverride(primaryKey);
        if (override.disabled()) {
            return null;
        }
        if (override.color() != null) {
            return override.color();
        }
        return GuiThemeLoader.metadataColorOrNull(fallbackKey);
    }

    /**
     * Scans the keys in order. Null or blank keys and missing or blank values are skipped, and the
     * first disabled token stops the scan as disabled. When parseColorOrNull returns null, the
     * next key is tried. For example, .shadow set to off wins over a valid .glow.
     */
    private static ColorOverride resolveColorOverride(String... keys) {
        if (keys == null) {
            return new ColorOverride(null, false);
        }
        for (String key : keys) {
            if (key == null || key.isBlank()) {
                continue;
            }
            String raw = GuiThemeLoader.metadata(key);
            if (raw == null || raw.isBlank()) {
                continue;
            }
            if (isDisabledToken(raw)) {
                return new ColorOverride(null, true);
            }
            Integer color = GuiThemeLoader.parseColorOrNull(raw);
            if (color != null) {
                return new ColorOverride(color, false);
            }
        }
        return new ColorOverride(null, false);
    }

    /**
     * Only an explicit disabled token turns the effect off; a missing or other value leaves it on.
     */
    private static boolean isEffectDisabled(String key) {
        String raw = GuiThemeLoader.metadata(key);
        return raw != null && isDisabledToken(raw);
    }

    private static boolean isDisabledToken(String raw) {
        // Locale.ROOT keeps the lowercasing independent of the user's locale, so a value such as "
        // OFF " matches off.
        String normalized = raw.trim().toLowerCase(Locale.ROOT);
        return normalized.equals("none") || normalized.equals("off") || normalized.equals("false") || normalized.equals("null");
    }

    /**
     * Scales the three color channels and keeps the top byte unchanged. With a factor of 0.55,
     * 0xFF804020 becomes red 70, green 35 and blue 18, with the top byte still 0xFF.
     */
    private static int multiply(int color, float factor) {
        int a = color >>> 24;
        int r = Math.max(0, Math.round(((color >>> 16) & 0xFF) * factor));
        int g = Math.max(0, Math.round(((color >>> 8) & 0xFF) * factor));
        int b = Math.max(0, Math.round((color & 0xFF) * factor));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Fixed button looks, each mapping to base theme colors and, for non-tab buttons, to metadata
     * keys under theme.buttons and theme.gradients.
     */
    @Environment(EnvType.CLIENT)
    public enum Style {
        TAB,
        ACTIVE_TAB,
        SUBTAB,
        ACTIVE_SUBTAB,
        PRIMARY,
        SUCCESS,
        WARNING,
        DANGER,
        MUTED,
        ICON_OVERLAY;

        private boolean isTab() {
            return this == TAB
                || this == ACTIVE_TAB
                || this == SUBTAB
                || this == ACTIVE_SUBTAB;
        }

        /**
         * WARNING and ICON_OVERLAY have no prefix, so without an explicit key they keep their base
         * colors. MUTED reads the disabled-button keys.
         */
        private String themePrefix() {
            return switch (this) {
                case PRIMARY -> "theme.buttons.primary";
                case SUCCESS -> "theme.buttons.success";
                case DANGER -> "theme.buttons.danger";
                case MUTED -> "theme.buttons.disabled";
                case TAB, ACTIVE_TAB, SUBTAB, ACTIVE_SUBTAB, WARNING, ICON_OVERLAY -> null;
            };
        }

        /**
         * An empty string is returned where no gradient key applies; it is only looked up when
         * themePrefix is not null.
         */
        private String gradientKey() {
            return switch (this) {
                case PRIMARY -> "theme.gradients.buttonPrimary";
                case SUCCESS -> "theme.gradients.buttonSuccess";
                case DANGER -> "theme.gradients.buttonDanger";
                case WARNING -> "theme.gradients.buttonDanger";
                case TAB, ACTIVE_TAB, SUBTAB, ACTIVE_SUBTAB, MUTED, ICON_OVERLAY -> "";
            };
        }

        private String hoverBackgroundKey() {
            return switch (this) {
                case PRIMARY -> "theme.buttons.primary.hoverBackground";
                case SUCCESS -> "theme.buttons.success.hoverBackground";
                case DANGER -> "theme.buttons.danger.hoverBackground";
                case MUTED -> "theme.buttons.disabled.hoverBackground";
                case TAB, ACTIVE_TAB, SUBTAB, ACTIVE_SUBTAB, WARNING, ICON_OVERLAY -> null;
            };
        }

        private String hoverBorderKey() {
            return switch (this) {
                case PRIMARY -> "theme.buttons.primary.hoverBorder";
                case SUCCESS -> "theme.buttons.success.hoverBorder";
                case DANGER -> "theme.buttons.danger.hoverBorder";
                case MUTED -> "theme.buttons.disabled.hoverBorder";
                case TAB, ACTIVE_TAB, SUBTAB, ACTIVE_SUBTAB, WARNING, ICON_OVERLAY -> null;
            };
        }

        private String hoverTextKey() {
            return switch (this) {
                case PRIMARY -> "theme.buttons.primary.hoverText";
                case SUCCESS -> "theme.buttons.success.hoverText";
                case DANGER -> "theme.buttons.danger.hoverText";
                case MUTED -> "theme.buttons.disabled.hoverText";
                case TAB, ACTIVE_TAB, SUBTAB, ACTIVE_SUBTAB, WARNING, ICON_OVERLAY -> null;
            };
        }

        /**
         * ICON_OVERLAY returns zero for all channels, but that background is never painted because
         * rendering skips shapes for this Style.
         */
        private int background(GuiTheme theme) {
            return switch (this) {
                case TAB -> theme.surface().header();
                case ACTIVE_TAB -> theme.surface().panelAlt();
                case SUBTAB -> theme.surface().panel();
                case ACTIVE_SUBTAB -> theme.surface().panelAlt();
                case PRIMARY -> theme.surface().panelAlt();
                case SUCCESS -> theme.semanticColors().success();
                case WARNING -> theme.semanticColors().warning();
                case DANGER -> theme.semanticColors().danger();
                case MUTED -> theme.surface().panel();
                case ICON_OVERLAY -> 0x00000000;
            };
        }

        /**
         * Active tabs use the tab accent, and semantic Styles reuse their semantic color for the
         * border.
         */
        private int border(GuiTheme theme) {
            return switch (this) {
                case ACTIVE_TAB, ACTIVE_SUBTAB -> theme.accent().tab();
                case SUCCESS -> theme.semanticColors().success();
                case WARNING -> theme.semanticColors().warning();
                case DANGER -> theme.semanticColors().danger();
                case ICON_OVERLAY -> 0x00000000;
                default -> theme.border().active();
            };
        }

        private int text(GuiTheme theme) {
            return theme.text().primary();
        }
    }

    /**
     * Colors for one frame. A null shadowColor skips the shadow, and the bevel is drawn when at
     * least one bevel color is non-null.
     */
    @Environment(EnvType.CLIENT)
    private record ResolvedStyle(int background, int border, int textColor, List<Integer> gradient, Integer shadowColor, Integer bevelLight, Integer bevelDark) {
    }

    /**
     * Keeps two cases apart: disabled means an explicit off token was found, while a null color
     * with disabled false means nothing usable was found.
     */
    @Environment(EnvType.CLIENT)
    private record ColorOverride(Integer color, boolean disabled) {
    }
}
