/*
 * Wraps, trims, measures and draws styled GUI text on the client, applying a per-style scale
 * multiplied by a document scale. Every overload without a documentScale delegates with 1.0.
 * Wrapping divides the available width by the combined scale, then hands off to GuiStyledText with
 * a base style that carries the resolved font and color. Drawing measures the scaled width, aligns
 * it in the box, and reads shadow and outline colors from theme metadata. It then draws either
 * directly or under a translated and scaled transform. Font availability is read by reflection
 * from the client's font manager and cached until that manager instance changes.
 */
package br.com.veltato.guiapi.client.text;

import br.com.veltato.guiapi.client.theme.GuiThemeLoader;
import br.com.veltato.guiapi.document.GuiFontCatalog;
import br.com.veltato.guiapi.document.GuiTextStyle;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5481;

/**
 * Utilitario canonico para wrapping, trimming e renderizacao de texto styled no cliente.
 */
@Environment(EnvType.CLIENT)
public final class GuiTextRenderer {
    /**
     * Maps a font location string to whether it resolved to a real loaded font set; it is cleared
     * whenever cachedFontManager is replaced.
     */
    private static final Map<String, Boolean> FONT_AVAILABILITY_CACHE = new HashMap<>();
    /**
     * Identity of the font manager the cache was filled from, compared with != so a new manager
     * instance invalidates every cached answer.
     */
    private static Object cachedFontManager;

    private GuiTextRenderer() {
    }

    public static List<class_5481> wrap(class_327 font, String text, int width, GuiTextStyle style, int fallbackColor, boolean hovered) {
        return wrap(font, text, width, style, fallbackColor, hovered, 1.0f);
    }

    public static List<class_5481> wrap(class_327 font, String text, int width, GuiTextStyle style, int fallbackColor, boolean hovered, float documentScale) {
        float scale = scale(style, documentScale);
        // Text is laid out in unscaled units, so the box width is divided by the scale. Example:
        // width 200 at style scale 2 and document scale 1 gives layoutWidth 100, which fills 200
        // pixels once drawn at 2x. A zero or negative width becomes 1 before dividing, and the
        // result is never below 1.
        int layoutWidth = Math.max(1, Math.round(Math.max(1, width) / scale));
        return GuiStyledText.wrap(font, text, layoutWidth, baseStyle(style, fallbackColor, hovered));
    }

    public static class_5481 trim(class_327 font, String text, int width, GuiTextStyle style, int fallbackColor, boolean hovered) {
        return trim(font, text, width, style, fallbackColor, hovered, 1.0f);
    }

    public static class_5481 trim(class_327 font, String text, int width, GuiTextStyle style, int fallbackColor, boolean hovered, float documentScale) {
        List<class_5481> lines = wrap(font, text, width, style, fallbackColor, hovered, documentScale);
        // Only the first wrapped line is kept and the rest is dropped; when wrapping yields
        // nothing, an empty sequence is returned so callers never receive null.
        return lines.isEmpty() ? class_2561.method_43473().method_30937() : lines.get(0);
    }

    public static int renderedWidth(class_327 font, class_5481 sequence, GuiTextStyle style) {
        return renderedWidth(font, sequence, style, 1.0f);
    }

    public static int renderedWidth(class_327 font, class_5481 sequence, GuiTextStyle style, float documentScale) {
        // Unscaled font width times the combined scale, rounded; a width of 50 at scale 1.5 gives
        // 75.
        return Math.round(font.method_30880(sequence) * scale(style, documentScale));
    }

    public static int renderedWidth(class_327 font, String text, int width, GuiTextStyle style, int fallbackColor, boolean hovered) {
        return renderedWidth(font, text, width, style, fallbackColor, hovered, 1.0f);
    }

    public static int renderedWidth(class_327 font, String text, int width, GuiTextStyle style, int fallbackColor, boolean hovered, float documentScale) {
        // Measures only the first wrapped line, the same line that drawAligned(String) draws, so
        // layout and drawing agree.
        return renderedWidth(font, trim(font, text, width, style, fallbackColor, hovered, documentScale), style, documentScale);
    }

    public static int lineHeight(int baseHeight, GuiTextStyle style) {
        return lineHeight(baseHeight, style, 1.0f);
    }

    public static int lineHeight(int baseHeight, GuiTextStyle style, float documentScale) {
        // Example: base height 9 at scale 1.5 gives round(13.5) = 14; non-positive heights count
        // as 1, and the result is at least 1.
        return Math.max(1, Math.round(Math.max(1, baseHeight) * scale(style, documentScale)));
    }

    public static void drawAligned(class_332 graphics, class_327 font, class_5481 sequence, int x, int y, int width, GuiTextStyle style, int fallbackColor, boolean hovered) {
        drawAligned(graphics, font, sequence, x, y, width, style, fallbackColor, hovered, 1.0f);
    }

    public static void drawAligned(class_332 graphics, class_327 font, class_5481 sequence, int x, int y, int width, GuiTextStyle style, int fallbackColor, boolean hovered, float documentScale) {
        float scale = scale(style, documentScale);
        // Alignment uses the scaled width because that is what occupies the box, while the
        // transform below scales the glyphs themselves.
        int renderWidth = renderedWidth(font, sequence, style, documentScale);
        int startX = alignedX(x, width, renderWidth, style.alignment());
        int color = resolvedColor(style, fallbackColor, hovered);
        boolean shadow = shadowEnabled(style);
        // Both effect colors come from theme metadata rather than from the text color.
        Integer shadowColor = shadowColor(color);
        Integer outlineColor = outlineColor(color);
        // Near a scale of 1 the text is drawn straight at startX/y, skipping the transform push
        // and pop.
        if (Math.abs(scale - 1.0f) < 0.001f) {
            drawSequence(graphics, font, sequence, startX, y, color, shadow, shadowColor, outlineColor);
            return;
        }
        graphics.method_51448().method_22903();
        // Translating first and then drawing at 0,0 keeps the top-left corner at startX/y, so
        // scaling grows the text rightward and downward instead of moving it away from its
        // position.
        graphics.method_51448().method_46416(startX, y, 0.0f);
        graphics.method_51448().method_22905(scale, scale, 1.0f);
        drawSequence(graphics, font, sequence, 0, 0, color, shadow, shadowColor, outlineColor);
        // The pop must pair with the push above, or later GUI drawing inherits this translation
        // and scale.
        graphics.method_51448().method_22909();
    }

    public static void drawAligned(class_332 graphics, class_327 font, String text, int x, int y, int width, GuiTextStyle style, int fallbackColor, boolean hovered) {
        drawAligned(graphics, font, text, x, y, width, style, fallbackColor, hovered, 1.0f);
    }

    public static void drawAligned(class_332 graphics, class_327 font, String text, int x, int y, int width, GuiTextStyle style, int fallbackColor, boolean hovered, float documentScale) {
        drawAligned(graphics, font, trim(font, text, width, style, fallbackColor, hovered, documentScale), x, y, width, style, fallbackColor, hovered, documentScale);
    }

    public static List<class_5481> wrapLines(class_327 font, List<String> lines, int width, GuiTextStyle style, int fallbackColor, boolean hovered) {
        return wrapLines(font, lines, width, style, fallbackColor, hovered, 1.0f);
    }

    public static List<class_5481> wrapLines(class_327 font, List<String> lines, int width, GuiTextStyle style, int fallbackColor, boolean hovered, float documentScale) {
        List<class_5481> sequences = new ArrayList<>();
        // A null list yields no lines, and null entries wrap as empty strings; each entry wraps on
        // its own, and results are appended in input order.
        for (String line : lines == null ? List.<String>of() : lines) {
            sequences.addAll(wrap(font, line == null ? "" : line, width, style, fallbackColor, hovered, documentScale));
        }
        return sequences;
    }

    public static void draw(class_332 graphics, class_327 font, class_5481 sequence, int x, int y, int color) {
        // Plain draws follow the default style's shadow setting, which falls back to the theme
        // when the style leaves shadow unset.
        drawSequence(graphics, font, sequence, x, y, color, shadowEnabled(GuiTextStyle.DEFAULT), shadowColor(color), outlineColor(color));
    }

    public static void draw(class_332 graphics, class_327 font, class_5481 sequence, int x, int y, int color, float documentScale) {
        // Applies the document scale only; no style scale takes part here.
        if (Math.abs(documentScale - 1.0f) < 0.001f) {
            draw(graphics, font, sequence, x, y, color);
            return;
        }
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(x, y, 0.0f);
        graphics.method_51448().method_22905(documentScale, documentScale, 1.0f);
        drawSequence(graphics, font, sequence, 0, 0, color, shadowEnabled(GuiTextStyle.DEFAULT), shadowColor(color), outlineColor(color));
        graphics.method_51448().method_22909();
    }

    public static void draw(class_332 graphics, class_327 font, String text, int x, int y, int color) {
        drawString(graphics, font, text == null ? "" : text, x, y, color, shadowEnabled(GuiTextStyle.DEFAULT), shadowColor(color), outlineColor(color));
    }

    public static void draw(class_332 graphics, class_327 font, String text, int x, int y, int color, float documentScale) {
        if (Math.abs(documentScale - 1.0f) < 0.001f) {
            draw(graphics, font, text, x, y, color);
            return;
        }
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(x, y, 0.0f);
        graphics.method_51448().method_22905(documentScale, documentScale, 1.0f);
        drawString(graphics, font, text == null ? "" : text, 0, 0, color, shadowEnabled(GuiTextStyle.DEFAULT), shadowColor(color), outlineColor(color));
        graphics.method_51448().method_22909();
    }

    public static void drawCentered(class_332 graphics, class_327 font, class_5481 sequence, int centerX, int y, int color) {
        // Halving the unscaled width centres the text: width 50 at centerX 100 starts at x 75.
        draw(graphics, font, sequence, centerX - font.method_30880(sequence) / 2, y, color);
    }

    public static void drawCentered(class_332 graphics, class_327 font, class_5481 sequence, int centerX, int y, int color, float documentScale) {
        // The scaled width is rounded before halving. Example: width 50 at documentScale 2 gives
        // 100/2 = 50, so drawing starts at centerX - 50.
        draw(graphics, font, sequence, centerX - Math.round(font.method_30880(sequence) * documentScale) / 2, y, color, documentScale);
    }

    public static void drawCentered(class_332 graphics, class_327 font, String text, int centerX, int y, int color) {
        String safeText = text == null ? "" : text;
        draw(graphics, font, safeText, centerX - font.method_1727(safeText) / 2, y, color);
    }

    public static void drawCentered(class_332 graphics, class_327 font, String text, int centerX, int y, int color, float documentScale) {
        String safeText = text == null ? "" : text;
        draw(graphics, font, safeText, centerX - Math.round(font.method_1727(safeText) * documentScale) / 2, y, color, documentScale);
    }

    private static class_2583 baseStyle(GuiTextStyle style, int fallbackColor, boolean hovered) {
        // Starts from the base style with one flag turned off; font and color are layered on
        // afterwards.
        class_2583 resolved = class_2583.field_24360.method_10978(false);
        String resolvedFontId = resolveAvailableFontId(style.fontId());
        if (resolvedFontId != null) {
            try {
                // An id that the identifier parser rejects leaves the default font in place
                // instead of failing the whole wrap.
                resolved = resolved.method_27704(class_2960.method_60654(resolvedFontId));
            } catch (IllegalArgumentException ignored) {
            }
        }
        // Color is applied last and already includes the hover choice and the opacity.
        return resolved.method_36139(resolvedColor(style, fallbackColor, hovered));
    }

    // Se a fonte configurada nao estiver carregada, retorna null para
    // seguir com a fonte padrao.
    private static String resolveAvailableFontId(String configuredFontId) {
        // Normalization can turn a blank or unusable id into null, which means the default font is
        // used.
        String normalizedFontId = GuiFontCatalog.normalize(configuredFontId);
        if (normalizedFontId == null) {
            return null;
        }
        try {
            class_2960 fontLocation = class_2960.method_60654(normalizedFontId);
            return isFontAvailable(fontLocation) ? normalizedFontId : null;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    private static boolean isFontAvailable(class_2960 fontLocation) {
        class_310 client = class_310.method_1551();
        // With no client instance there is nothing to check, so the font is assumed available.
        if (client == null) {
            return true;
        }

        Object fontManager = readField(client, "fontManager");
        if (fontManager == null) {
            // If reflection cannot reach the manager, readField returns null and the font is again
            // assumed available.
            return true;
        }

        if (cachedFontManager != fontManager) {
            cachedFontManager = fontManager;
            FONT_AVAILABILITY_CACHE.clear();
        }

        String key = fontLocation.toString();
        // A font counts as available only when its location maps to a loaded set other than the
        // manager's missing-font set. When the set map cannot be read as a Map, the answer is true
        // and that answer stays cached until the manager changes.
        return FONT_AVAILABILITY_CACHE.computeIfAbsent(key, ignored -> {
            Object fontSets = readField(fontManager, "fontSets");
            Object missingFontSet = readField(fontManager, "missingFontSet");
            if (!(fontSets instanceof Map<?, ?> loadedFontSets)) {
                return true;
            }
            Object loadedFontSet = loadedFontSets.get(fontLocation);
            return loadedFontSet != null && loadedFontSet != missingFontSet;
        });
    }

    private static Object readField(Object target, String name) {
        try {
            // getDeclaredField searches only the runtime class itself, not its superclasses; any
            // lookup or access exception turns into null.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception ignored) {
            return null;
        }
    }

    private static int resolvedColor(GuiTextStyle style, int fallbackColor, boolean hovered) {
        // The hover color is used only while hovered and only when one is configured; otherwise
        // the normal color applies, and an unparsable value falls back to fallbackColor.
        String configured = hovered && style.hoverColor() != null ? style.hoverColor() : style.color();
        int parsed = GuiThemeLoader.parseColor(configured, fallbackColor);
        return applyOpacityPercent(parsed, style.opacityPercent());
    }

    private static int alignedX(int x, int width, int renderWidth, GuiTextStyle.Alignment alignment) {
        // A null alignment behaves as LEFT. Example: x 10, width 100, text 40 gives CENTER at 40
        // and RIGHT at 70. Text wider than the box clamps to x under both CENTER and RIGHT, so it
        // overflows to the right instead of starting before x.
        return switch (alignment == null ? GuiTextStyle.Alignment.LEFT : alignment) {
            case LEFT -> x;
            case CENTER -> x + Math.max(0, (width - renderWidth) / 2);
            case RIGHT -> x + Math.max(0, width - renderWidth);
        };
    }

    private static float scale(GuiTextStyle style, float documentScale) {
        // A null style, a non-finite scale or a non-positive scale all count as 1, as does a bad
        // document scale, so the product is always finite and positive.
        float styleScale = style == null || !Float.isFinite(style.scale()) || style.scale() <= 0.0f ? 1.0f : style.scale();
        float safeDocumentScale = Float.isFinite(documentScale) && documentScale > 0.0f ? documentScale : 1.0f;
        return styleScale * safeDocumentScale;
    }

    private static boolean shadowEnabled(GuiTextStyle style) {
        if (style != null && style.shadow() != null) {
            return style.shadow();
        }
        return GuiThemeLoader.theme().textShadow();
    }

    private static Integer shadowColor(int fallbackColor) {
        // The shadow color is looked up under the textEffects key first and then the shadows key;
        // a blank or missing value means no explicit shadow color.
        String configured = GuiThemeLoader.metadata("theme.textEffects.shadow");
        if (configured == null || configured.isBlank()) {
            configured = GuiThemeLoader.metadata("theme.shadows.text");
        }
        if (configured == null || configured.isBlank()) {
            return null;
        }
        return GuiThemeLoader.parseColorOrNull(configured);
    }

    private static Integer outlineColor(int fallbackColor) {
        String configured = GuiThemeLoader.metadata("theme.textEffects.outline");
        if (configured == null || configured.isBlank()) {
            return null;
        }
        return GuiThemeLoader.parseColorOrNull(configured);
    }

    private static void drawSequence(class_332 graphics, class_327 font, class_5481 sequence, int x, int y, int color, boolean shadow, Integer explicitShadowColor, Integer outlineColor) {
        // The outline is four copies offset by one pixel left, right, up and down, drawn before
        // the main text so that the text covers their centre.
        if (outlineColor != null) {
            graphics.method_51430(font, sequence, x - 1, y, outlineColor, false);
            graphics.method_51430(font, sequence, x + 1, y, outlineColor, false);
            graphics.method_51430(font, sequence, x, y - 1, outlineColor, false);
            graphics.method_51430(font, sequence, x, y + 1, outlineColor, false);
        }
        // With an explicit shadow color, the shadow is a separate copy at +1,+1 and the main text
        // is drawn without the built-in shadow so that no second shadow appears. Otherwise the
        // boolean is passed on and the font's own shadow is used.
        if (shadow && explicitShadowColor != null) {
            graphics.method_51430(font, sequence, x + 1, y + 1, explicitShadowColor, false);
            graphics.method_51430(font, sequence, x, y, color, false);
        } else {
            graphics.method_51430(font, sequence, x, y, color, shadow);
        }
    }

    /**
     * Mirrors drawSequence for plain strings, using the same outline offsets and shadow order.
     */
    private static void drawString(class_332 graphics, class_327 font, String text, int x, int y, int color, boolean shadow, Integer explicitShadowColor, Integer outlineColor) {
        if (outlineColor != null) {
            graphics.method_51433(font, text, x - 1, y, outlineColor, false);
            graphics.method_51433(font, text, x + 1, y, outlineColor, false);
            graphics.method_51433(font, text, x, y - 1, outlineColor, false);
            graphics.method_51433(font, text, x, y + 1, outlineColor, false);
        }
        if (shadow && explicitShadowColor != null) {
            graphics.method_51433(font, text, x + 1, y + 1, explicitShadowColor, false);
            graphics.method_51433(font, text, x, y, color, false);
        } else {
            graphics.method_51433(font, text, x, y, color, shadow);
        }
    }

    private static int darkShadow(int color) {
        int alpha = (color >>> 24) & 0xFF;
        if (alpha == 0) {
            alpha = 0xFF;
        }
        int red = ((color >>> 16) & 0xFF) / 4;
        int green = ((color >>> 8) & 0xFF) / 4;
        int blue = (color & 0xFF) / 4;
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    private static int withAlpha(int color, int alpha) {
        // Alpha is clamped to 0..255 and replaces the top byte, while the RGB bits are kept.
        return (Math.max(0, Math.min(alpha, 255)) << 24) | (color & 0xFFFFFF);
    }

    private static int applyOpacityPercent(int color, int opacityPercent) {
        int clamped = Math.max(0, Math.min(opacityPercent, 100));
        int baseAlpha = (color >>> 24) & 0xFF;
        // A color with zero alpha is treated as fully opaque, so colors parsed without an alpha
        // byte stay visible.
        if (baseAlpha == 0) {
            baseAlpha = 0xFF;
        }
        // Example: 0x00FF0000 at 50 percent has its base alpha raised to 255, then round(127.5) =
        // 128 gives 0x80FF0000. Percentages outside 0..100 are clamped first.
        int targetAlpha = Math.round(baseAlpha * (clamped / 100.0f));
        return withAlpha(color, targetAlpha);
    }
}
