/*
 * Turns a GuiMessagePopup into a positioned View and later paints a list of such views. layout
 * resolves the scales, shrinks the viewport by the popup margin, wraps the popup's lines to fit
 * both the width and the number of lines that fit the height, sizes a box around the wrapped text,
 * places it by anchor and stack offset, and resolves the text, background and border colours.
 * render takes views built this way and draws each one's background, border and lines, dropping
 * lines that would spill past the bottom padding. stackOffset shifts a box away from its anchored
 * edge.
 */
package br.com.veltato.guiapi.client.screen;

import br.com.veltato.guiapi.api.GuiTheme;
import br.com.veltato.guiapi.client.text.GuiStyledText;
import br.com.veltato.guiapi.client.text.GuiTextRenderer;
import br.com.veltato.guiapi.client.theme.GuiThemeLoader;
import br.com.veltato.guiapi.document.GuiInsets;
import br.com.veltato.guiapi.document.GuiMessagePopup;
import br.com.veltato.guiapi.document.GuiNode;
import br.com.veltato.guiapi.document.GuiTextStyle;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5481;

@Environment(EnvType.CLIENT)
public final class GuiMessagePopupRenderer {
    /**
     * Passed as the z argument of method_46416 once at the start of render, before any view is
     * drawn.
     */
    private static final float MESSAGE_CONTENT_Z = 320f;

    private GuiMessagePopupRenderer() {
    }

    /**
     * Scales a base of 6 by layoutScale alone (multiplier 1). With layoutScale 1.5 it returns 9,
     * and the result is never below 1.
     */
    public static int scaledGap(float layoutScale) {
        return scaled(6, layoutScale, 1f);
    }

    /**
     * Returns null when there is nothing to show: no popup or font, a hidden popup, a non-positive
     * viewport, margins that leave no room, or no wrapped lines. Otherwise the returned bounds
     * always lie inside the margin-inset viewport.
     */
    public static View layout(
            GuiMessagePopup popup,
            class_327 font,
            GuiTheme theme,
            int viewportWidth,
            int viewportHeight,
            int stackOffset,
            float layoutScale,
            float contentScale,
            String fontFamily
    ) {
        if (popup == null || !popup.visible() || font == null || viewportWidth <= 0 || viewportHeight <= 0) {
            return null;
        }
        // Zero, negative, NaN or infinite scales from the caller become 1.
        float safeLayoutScale = positiveScale(layoutScale);
        float safeContentScale = positiveScale(contentScale);
        // Margins, padding and max width scale by layout scale times the popup's boxScale, while
        // text scales by the popup's textScale times contentScale.
        float boxScale = popup.boxScale();
        float textScale = popup.textScale() * safeContentScale;
        Bounds safeBounds = new Bounds(0, 0, viewportWidth, viewportHeight)
                .inset(scaledInsets(popup.margin(), safeLayoutScale, boxScale));
        // Margins that use up the whole viewport leave nothing to draw in.
        if (safeBounds.width <= 0 || safeBounds.height <= 0) {
            return null;
        }

        GuiInsets padding = scaledInsets(popup.padding(), safeLayoutScale, boxScale);
        int maxWidth = Math.min(safeBounds.width, scaled(popup.maxWidth(), safeLayoutScale, boxScale));
        // The wrap width is the box width minus horizontal padding, never under 12 content-scaled
        // pixels. Example: maxWidth 200 and padding 8 on each side at scale 1 give 184.
        int wrapWidth = Math.max(contentScaled(12, safeContentScale), maxWidth - padding.left() - padding.right());
        // Line height is 11 × textScale, floored at 9 content-scaled pixels. Example: textScale
        // 0.5 gives round(5.5) = 6, which is raised to 9 at contentScale 1.
        int lineStep = Math.max(contentScaled(9, safeContentScale), Math.round(11f * textScale));
        // Counts how many lines fit between the vertical paddings, with a minimum of 1. Example:
        // height 100, padding 8 + 8 and lineStep 11 give 84 / 11 = 7.
        int maxVisibleLines = Math.max(1, (safeBounds.height - padding.top() - padding.bottom()) / lineStep);
        // Wrapping happens in unscaled font units, so the pixel wrap width is divided by
        // textScale. Example: 184 px at textScale 2 becomes 92.
        int splitWidth = Math.max(1, Math.round(wrapWidth / textScale));
        int toneColor = textToneColor(popup.tone(), theme);
        // parseColor is given the theme's tone colour as its fallback, and the text opacity
        // percent then scales the alpha.
        int textColor = applyOpacityPercent(GuiThemeLoader.parseColor(popup.textColor(), toneColor), popup.textOpacityPercent());
        // Without a font family, the default style and GuiStyledText wrapping are used. With one,
        // a style carrying that family is built for GuiTextRenderer.
        GuiTextStyle fontStyle = fontFamily == null
                ? GuiTextStyle.DEFAULT
                : new GuiTextStyle(fontFamily, 1f, null, null, 100, GuiTextStyle.Alignment.LEFT);

        // Lines are collected only until maxVisibleLines is reached, checked both between source
        // lines and inside one line's wrapped parts, so overflow text is dropped.
        List<class_5481> wrappedLines = new ArrayList<>();
        for (String line : popup.lines()) {
            if (wrappedLines.size() >= maxVisibleLines) {
                break;
            }
            // Null or empty source lines are replaced by a single space before wrapping, so they
            // are never passed as empty strings.
            List<class_5481> split = fontFamily == null
                    ? GuiStyledText.wrap(font, line == null || line.isEmpty() ? " " : line, splitWidth)
                    : GuiTextRenderer.wrap(font, line == null || line.isEmpty() ? " " : line, splitWidth, fontStyle, textColor, false);
            for (class_5481 part : split) {
                wrappedLines.add(part);
                if (wrappedLines.size() >= maxVisibleLines) {
                    break;
                }
            }
        }
        // This happens when popup.lines() is empty or when wrapping yields no parts.
        if (wrappedLines.isEmpty()) {
            return null;
        }

        // The box width follows the widest wrapped line, measured by method_30880 and multiplied
        // by textScale, rather than the wrap width, so short messages get narrow boxes.
        int textWidth = wrappedLines.stream()
                .mapToInt(line -> Math.round(font.method_30880(line) * textScale))
                .max()
                .orElse(0);
        // Width is at least 24 content-scaled pixels and at most the safe width. Height is at
        // least one line plus padding and at most the safe height.
        int width = Math.min(safeBounds.width, Math.max(contentScaled(24, safeContentScale), textWidth + padding.left() + padding.right()));
        int height = Math.min(
                safeBounds.height,
                Math.max(lineStep + padding.top() + padding.bottom(), wrappedLines.size() * lineStep + padding.top() + padding.bottom())
        );

        int x = switch (popup.anchor()) {
            case TOP_LEFT, CENTER_LEFT, BOTTOM_LEFT -> safeBounds.x;
            case TOP_CENTER, CENTER, BOTTOM_CENTER -> safeBounds.x + Math.max(0, (safeBounds.width - width) / 2);
            case TOP_RIGHT, CENTER_RIGHT, BOTTOM_RIGHT -> safeBounds.right() - width;
        };
        // stackOffset pushes top and centre anchors downward and bottom anchors upward, away from
        // their edge.
        int y = switch (popup.anchor()) {
            case TOP_LEFT, TOP_CENTER, TOP_RIGHT -> safeBounds.y + stackOffset;
            case CENTER_LEFT, CENTER, CENTER_RIGHT -> safeBounds.y + Math.max(0, (safeBounds.height - height) / 2) + stackOffset;
            case BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT -> safeBounds.bottom() - height - stackOffset;
        };
        // Clamping keeps the box inside the safe bounds even for a large stackOffset. Example: a
        // bottom anchor whose offset exceeds the free space lands at safeBounds.y.
        x = Math.max(safeBounds.x, Math.min(x, safeBounds.right() - width));
        y = Math.max(safeBounds.y, Math.min(y, safeBounds.bottom() - height));

        GuiTheme resolvedTheme = theme == null ? GuiThemeLoader.theme() : theme;
        // The theme's panelAlt surface at alpha 216 and its strong border at alpha 240 are passed
        // to parseColor as fallbacks.
        int background = GuiThemeLoader.parseColor(
                popup.backgroundColor(),
                withAlpha(resolvedTheme.surface().panelAlt(), 216)
        );
        int border = GuiThemeLoader.parseColor(
                popup.borderColor(),
                withAlpha(resolvedTheme.border().strong(), 240)
        );
        // Lines go into an immutable copy, and the background and border alpha are scaled by their
        // opacity percents here, so render uses the colours as stored.
        return new View(
                new Bounds(x, y, width, height),
                List.copyOf(wrappedLines),
                padding,
                lineStep,
                textScale,
                popup.textAlignment(),
                textColor,
                applyOpacityPercent(background, popup.backgroundOpacityPercent()),
                applyOpacityPercent(border, popup.borderOpacityPercent())
        );
    }

    /**
     * Draws views in list order, so later views paint over earlier ones. All drawing sits inside
     * one outer method_22903/method_22909 pair shifted by MESSAGE_CONTENT_Z, with method_51452
     * called before and after.
     */
    public static void render(class_332 graphics, class_327 font, List<View> views) {
        if (graphics == null || font == null || views == null || views.isEmpty()) {
            return;
        }
        graphics.method_51452();
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(0, 0, MESSAGE_CONTENT_Z);
        for (View view : views) {
            Bounds bounds = view.bounds();
            // The fill spans the full bounds, and method_49601 then receives the same rectangle as
            // x, y, width and height.
            graphics.method_25294(bounds.x(), bounds.y(), bounds.right(), bounds.bottom(), view.backgroundColor());
            graphics.method_49601(bounds.x(), bounds.y(), bounds.width(), bounds.height(), view.borderColor());
            int contentLeft = bounds.x() + view.padding().left();
            int contentRight = bounds.right() - view.padding().right();
            int lineY = bounds.y() + view.padding().top();
            for (class_5481 line : view.lines()) {
                // Stops when the next line would end more than one pixel below the bottom padding.
                // With views from layout, this mainly drops the single line when the safe height
                // is shorter than one line plus padding.
                if (lineY + view.lineStep() > bounds.bottom() - view.padding().bottom() + 1) {
                    break;
                }
                int lineWidth = Math.round(font.method_30880(line) * view.textScale());
                int availableWidth = Math.max(0, contentRight - contentLeft);
                // Alignment works in scaled pixels, and RIGHT puts the line's right edge on
                // contentRight.
                int textX = switch (view.textAlignment()) {
                    case LEFT -> contentLeft;
                    case CENTER -> contentLeft + Math.max(0, (availableWidth - lineWidth) / 2);
                    case RIGHT -> contentRight - lineWidth;
                };
                // The clamp favours the left edge: a line wider than the content area starts at
                // contentLeft and overflows to the right.
                textX = Math.max(contentLeft, Math.min(textX, contentRight - lineWidth));
                // Each line gets its own nested pair, translated to (textX, lineY) and scaled by
                // textScale. It is then drawn at 0,0, so the scale does not multiply the position.
                graphics.method_51448().method_22903();
                graphics.method_51448().method_46416(textX, lineY, 0);
                graphics.method_51448().method_22905(view.textScale(), view.textScale(), 1);
                GuiTextRenderer.draw(graphics, font, line, 0, 0, view.textColor());
                graphics.method_51448().method_22909();
                lineY += view.lineStep();
            }
        }
        graphics.method_51452();
        graphics.method_51448().method_22909();
    }

    private static GuiInsets scaledInsets(GuiInsets insets, float layoutScale, float multiplier) {
        return new GuiInsets(
                scaled(insets.top(), layoutScale, multiplier),
                scaled(insets.right(), layoutScale, multiplier),
                scaled(insets.bottom(), layoutScale, multiplier),
                scaled(insets.left(), layoutScale, multiplier)
        );
    }

    /**
     * Non-positive values pass through unscaled, so zero insets stay zero. Positive results never
     * round down to 0. Example: 3 × 0.1 × 1 = 0.3 becomes 1.
     */
    private static int scaled(int value, float layoutScale, float multiplier) {
        if (value <= 0) {
            return value;
        }
        return Math.max(1, Math.round(value * layoutScale * multiplier));
    }

    /**
     * Follows the same rule as scaled, using a single factor.
     */
    private static int contentScaled(int value, float scale) {
        if (value <= 0) {
            return value;
        }
        return Math.max(1, Math.round(value * scale));
    }

    private static float positiveScale(float value) {
        return Float.isFinite(value) && value > 0f ? value : 1f;
    }

    /**
     * A null theme falls back to GuiThemeLoader.theme(), and a null tone gives the primary text
     * colour.
     */
    private static int textToneColor(GuiNode.TextTone tone, GuiTheme theme) {
        GuiTheme resolvedTheme = theme == null ? GuiThemeLoader.theme() : theme;
        if (tone == null) {
            return resolvedTheme.text().primary();
        }
        return switch (tone) {
            case PRIMARY -> resolvedTheme.text().primary();
            case SECONDARY -> resolvedTheme.text().secondary();
            case MUTED -> resolvedTheme.text().muted();
            case INVERSE -> resolvedTheme.text().inverse();
            case INFO -> resolvedTheme.semanticColors().info();
            case SUCCESS -> resolvedTheme.semanticColors().success();
            case WARNING -> resolvedTheme.semanticColors().warning();
            case DANGER -> resolvedTheme.semanticColors().danger();
            case SPECIAL -> resolvedTheme.semanticColors().special();
        };
    }

    /**
     * Replaces the top byte of an ARGB int with an alpha clamped to 0..255, keeping the RGB bits.
     */
    private static int withAlpha(int color, int alpha) {
        int clamped = Math.max(0, Math.min(alpha, 255));
        return (clamped << 24) | (color & 0x00FFFFFF);
    }

    /**
     * An alpha of 0 is read as 255, so plain RGB values count as opaque; the alpha is then scaled
     * by the percent clamped to 0..100. Example: alpha 200 at 50% gives 100, and 0x00FF0000 at 50%
     * gives round(127.5) = 128.
     */
    private static int applyOpacityPercent(int color, int opacityPercent) {
        int clamped = Math.max(0, Math.min(opacityPercent, 100));
        int baseAlpha = (color >>> 24) & 0xFF;
        if (baseAlpha == 0) {
            baseAlpha = 255;
        }
        int resolvedAlpha = Math.round(baseAlpha * (clamped / 100f));
        return withAlpha(color, resolvedAlpha);
    }

    /**
     * Holds everything render needs, fully resolved: bounds in screen pixels, wrapped lines in
     * font units, and final ARGB colours.
     */
    @Environment(EnvType.CLIENT)
    public record View(
            Bounds bounds,
            List<class_5481> lines,
            GuiInsets padding,
            int lineStep,
            float textScale,
            GuiMessagePopup.TextAlignment textAlignment,
            int textColor,
            int backgroundColor,
            int borderColor
    ) {
    }

    /**
     * A rectangle whose right and bottom are x + width and y + height. inset never yields a
     * negative width or height.
     */
    @Environment(EnvType.CLIENT)
    public record Bounds(int x, int y, int width, int height) {
        public int right() {
            return x + width;
        }

        public int bottom() {
            return y + height;
        }

        private Bounds inset(GuiInsets insets) {
            return new Bounds(
                    x + insets.left(),
                    y + insets.top(),
                    Math.max(0, width - insets.left() - insets.right()),
                    Math.max(0, height - insets.top() - insets.bottom())
            );
        }
    }
}
