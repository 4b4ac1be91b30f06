/*
 * Turns legacy-formatted strings into a chain of styled text components, and wraps or measures
 * them with the Minecraft font renderer. parse walks the input once. It gathers plain characters
 * in a buffer and flushes them as a styled literal whenever a color, format or hex code changes
 * the running style. Each flush goes through the font-fallback splitter, which reads rules from
 * theme metadata, parses each distinct JSON string once into a shared concurrent cache, and breaks
 * text into runs that keep or replace the font. wrap, trim and trimmedWidth all call parse first,
 * so they see the same styling.
 */
package br.com.veltato.guiapi.client.text;

import br.com.veltato.guiapi.client.theme.GuiThemeLoader;
import br.com.veltato.guiapi.config.GuiServerConfig;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import net.minecraft.class_5481;

/// Parses legacy color/format codes and mixed-script text into Minecraft text components
@Environment(EnvType.CLIENT)
public final class GuiStyledText {
    /**
     * Shared by every parse of fallback metadata; Gson instances can be reused across threads.
     */
    private static final Gson GSON = new Gson();
    /**
     * Font assigned to characters that the active font rule does not allow.
     */
    private static final class_2960 DEFAULT_FONT = class_2960.method_60654("minecraft:default");
    /**
     * Keyed by the raw metadata JSON, so unchanged metadata is parsed only once. Malformed JSON is
     * stored here too, as defaults. Entries are never removed.
     */
    private static final Map<String, GuiServerConfig.FontFallbackConfig> FONT_RULE_CACHE = new ConcurrentHashMap<>();

    private GuiStyledText() {
    }

    /// Parses legacy color/format codes with the default non-italic base style
    ///
    /// @param input legacy text that may contain `&`/`§` formatting codes
    /// @return parsed text component
    public static class_2561 parse(String input) {
        // Italic is turned off, so plain text never inherits italics from the empty style.
        return parse(input, class_2583.field_24360.method_10978(false));
    }

    /// Parses legacy color/format codes from a base style
    ///
    /// The parser supports both `&`/`§` legacy formatting and inline hex colors
    ///
    /// Supported inline hex color forms are `&#RRGGBB`, `&x&R&R&G&G&B&B`, `#RRGGBB`, `§#RRGGBB`, and `§x§R§R§G§G§B§B`; `&r` and `§r` reset to `baseStyle`
    ///
    /// Text that uses a font with configured fallback rules is split into segments so that characters the rule does not allow use the default font while preserving the rest of the style
    ///
    /// @param input     legacy text that may contain `&`/`§` formatting codes
    /// @param baseStyle style used before applying reset and inline formatting codes
    /// @return parsed text component
    public static class_2561 parse(String input, class_2583 baseStyle) {
        // Null or empty input returns an empty component without reading any font config.
        if (input == null || input.isEmpty()) {
            return class_2561.method_43473();
        }

        var root = class_2561.method_43473();
        // A null base falls back to the empty style. This value is kept separately because `&r`
        // and color codes rebuild the style from it.
        var baseReset = (baseStyle == null ? class_2583.field_24360 : baseStyle).method_10978(false);
        var current = baseReset;
        var buffer = new StringBuilder();

        for (int index = 0; index < input.length(); index++) {
            var currentChar = input.charAt(index);
            // A control character in the last position cannot start a code, so it falls through
            // and is kept as literal text.
            if (isControl(currentChar) && index + 1 < input.length()) {
                var parsedHex = tryParseHex(input, index);
                if (parsedHex != null) {
                    // The buffer is flushed before the style changes so that text already
                    // collected keeps the old style. A hex color replaces only the color and
                    // leaves bold or other formats in place.
                    flush(root, buffer, current);
                    current = current.method_27703(parseHexColor(parsedHex.hex()));
                    // For "&#FF0000Hi", consumed is 8, so the index moves 7 here and 1 in the
                    // loop, and parsing resumes at 'H'.
                    index += parsedHex.consumed() - 1;
                    continue;
                }

                // Codes are case-insensitive, so "&L" acts like "&l".
                var code = Character.toLowerCase(input.charAt(index + 1));
                var formatting = class_124.method_544(code);
                if (formatting != null) {
                    flush(root, buffer, current);
                    current = applyFormatting(baseReset, current, formatting);
                    index++;
                    continue;
                }
            }

            // A bare '#' needs six hex digits after it. "#12345" stays literal, while any
            // "#ABCDEF" in ordinary text becomes a color.
            if (currentChar == '#' && index + 6 < input.length() && isHex(input, index + 1, 6)) {
                flush(root, buffer, current);
                current = current.method_27703(parseHexColor(input.substring(index + 1, index + 7)));
                index += 6;
                continue;
            }

            buffer.append(currentChar);
        }

        // Emits the text that follows the last code.
        flush(root, buffer, current);
        return root;
    }

    /// Splits parsed text for Minecraft's native wrapping calculator
    ///
    /// @param font  Minecraft font renderer
    /// @param text  legacy text that may contain `&`/`§` formatting codes
    /// @param width maximum width in pixels
    /// @return visual lines using the same wrapping behavior as Minecraft widgets
    public static List<class_5481> wrap(class_327 font, String text, int width) {
        // The width is clamped to at least 1, so a zero or negative width still produces lines.
        return font.method_1728(parse(text), Math.max(1, width));
    }

    /// Splits parsed text for Minecraft's native wrapping calculator from a base style
    ///
    /// @param font      Minecraft font renderer
    /// @param text      legacy text that may contain `&`/`§` formatting codes
    /// @param width     maximum width in pixels
    /// @param baseStyle style used before applying reset and inline formatting codes
    /// @return visual lines using the same wrapping behavior as Minecraft widgets
    public static List<class_5481> wrap(class_327 font, String text, int width, class_2583 baseStyle) {
        return font.method_1728(parse(text, baseStyle), Math.max(1, width));
    }

    /// Returns only the first line that fits the configured width
    ///
    /// @param font  Minecraft font renderer
    /// @param text  legacy text that may contain `&`/`§` formatting codes
    /// @param width maximum width in pixels
    /// @return the first visual line using Minecraft's wrapper
    public static class_5481 trim(class_327 font, String text, int width) {
        var lines = wrap(font, text, width);
        // An empty line list, for example from empty input, gives an empty ordered text in place
        // of an index error.
        return lines.isEmpty() ? class_2561.method_43473().method_30937() : lines.get(0);
    }

    /// Returns only the first wrapped line from a base style
    ///
    /// @param font      Minecraft font renderer
    /// @param text      legacy text that may contain `&`/`§` formatting codes
    /// @param width     maximum width in pixels
    /// @param baseStyle style used before applying reset and inline formatting codes
    /// @return the first visual line using Minecraft's wrapper
    public static class_5481 trim(class_327 font, String text, int width, class_2583 baseStyle) {
        var lines = wrap(font, text, width, baseStyle);
        return lines.isEmpty() ? class_2561.method_43473().method_30937() : lines.get(0);
    }

    /// Returns the actual pixel width of {@link #trim(class_327, String, int)}
    ///
    /// @param font  Minecraft font renderer
    /// @param text  legacy text that may contain `&`/`§` formatting codes
    /// @param width maximum width in pixels
    /// @return rendered width of the first visual line
    public static int trimmedWidth(class_327 font, String text, int width) {
        return font.method_30880(trim(font, text, width));
    }

    /// Returns the actual pixel width of the first wrapped line using a base style
    ///
    /// @param font      Minecraft font renderer
    /// @param text      legacy text that may contain `&`/`§` formatting codes
    /// @param width     maximum width in pixels
    /// @param baseStyle style used before applying reset and inline formatting codes
    /// @return rendered width of the first visual line
    public static int trimmedWidth(class_327 font, String text, int width, class_2583 baseStyle) {
        return font.method_30880(trim(font, text, width, baseStyle));
    }

    /**
     * Recognizes "&#RRGGBB" (8 chars) and "&x&R&R&G&G&B&B" (14 chars). consumed counts the leading
     * control character, and the returned hex holds only the six digits.
     */
    private static ParsedHex tryParseHex(String input, int index) {
        if (index + 8 <= input.length() && input.charAt(index + 1) == '#' && isHex(input, index + 2, 6)) {
            return new ParsedHex(8, input.substring(index + 2, index + 8));
        }

        // Each of the six pairs must be a control character followed by a hex digit, and '&' and
        // '§' may be mixed. "&x&F&F&0&0&0&0" yields "FF0000". Any bad pair returns null, and the
        // caller then tries 'x' as an ordinary format code.
        if (index + 14 <= input.length() && Character.toLowerCase(input.charAt(index + 1)) == 'x') {
            var hex = new StringBuilder();
            var cursor = index + 2;
            for (int i = 0; i < 6; i++) {
                if (cursor + 1 >= input.length() || !isControl(input.charAt(cursor))) {
                    return null;
                }
                var value = input.charAt(cursor + 1);
                if (!isHexDigit(value)) {
                    return null;
                }
                hex.append(value);
                cursor += 2;
            }
            return new ParsedHex(14, hex.toString());
        }

        return null;
    }

    /**
     * Reset returns the base style. A color code also starts from the base, so in "&lA&cB" the B
     * is red but not bold. Other formats stack onto the current style.
     */
    private static class_2583 applyFormatting(class_2583 resetBase, class_2583 current, class_124 formatting) {
        if (formatting == class_124.field_1070) {
            return resetBase.method_10978(false);
        }
        if (formatting.method_543()) {
            return resetBase.method_10978(false).method_27707(formatting);
        }
        return current.method_27707(formatting);
    }

    /**
     * An empty buffer adds nothing. The buffer is cleared after use so the next run of text starts
     * empty.
     */
    private static void flush(class_5250 root, StringBuilder buffer, class_2583 style) {
        if (buffer.isEmpty()) {
            return;
        }
        for (var segment : splitForFontFallback(buffer.toString(), style)) {
            if (segment.text() != null && !segment.text().isEmpty()) {
                root.method_10852(class_2561.method_43470(segment.text()).method_10862(segment.style()));
            }
        }
        buffer.setLength(0);
    }

    private static List<TextSegment> splitForFontFallback(String text, class_2583 style) {
        if (text == null || text.isEmpty()) {
            // Empty text gives one empty segment, which flush then skips.
            return List.of(new TextSegment("", sanitizeStyle(style)));
        }

        var resolvedStyle = sanitizeStyle(style);
        // A style with no explicit font is never split.
        if (resolvedStyle.method_27708() == null) {
            return List.of(new TextSegment(text, resolvedStyle));
        }

        // Get the global config from shared theme resources to know if fallback is enabled
        var config = fontFallbackConfig(GuiThemeLoader.metadata("guiapi.font.fallback_rules"));
        // Missing, blank or disabled fallback metadata leaves the text as one segment.
        if (config == null || !config.isEnabled()) {
            return List.of(new TextSegment(text, resolvedStyle));
        }

        // Find the rule for the style's font
        String primaryFontId = resolvedStyle.method_27708().toString();

        // Only fonts that have a matching rule are split.
        GuiServerConfig.FontRule fontRule = config.findRule(primaryFontId);
        if (fontRule == null) {
            return List.of(new TextSegment(text, resolvedStyle));
        }

        // Check each character against the rule (allowed chars vs blocked chars)
        var segments = new ArrayList<TextSegment>();
        var buffer = new StringBuilder();
        // The initialized flag lets the first character choose the mode of the first segment.
        boolean segmentKeepsFont = true;
        boolean initialized = false;

        for (int index = 0; index < text.length(); index++) {
            char current = text.charAt(index);
            // True means the character keeps the style's font. If a rule allows only letters,
            // "ab12" becomes "ab" in the style's font and "12" in the default font.
            boolean keepsFont = fontRule.allows(current);

            if (!initialized) {
                segmentKeepsFont = keepsFont;
                initialized = true;
            } else if (keepsFont != segmentKeepsFont) {
                // Font changed, flush current buffer with the appropriate style
                segments.add(new TextSegment(buffer.toString(), segmentStyle(resolvedStyle, segmentKeepsFont)));
                buffer.setLength(0);
                segmentKeepsFont = keepsFont;
            }

            buffer.append(current);
        }

        // Flush remaining buffer
        if (!buffer.isEmpty()) {
            segments.add(new TextSegment(buffer.toString(), segmentStyle(resolvedStyle, segmentKeepsFont)));
        }

        // The result is immutable. The empty-list branch cannot occur for non-empty text, because
        // at least one segment is always added.
        return segments.isEmpty() ? List.of(new TextSegment(text, resolvedStyle)) : List.copyOf(segments);
    }

    private static GuiServerConfig.FontFallbackConfig fontFallbackConfig(String rawJson) {
        // Null is returned for blank metadata, and the splitter then leaves the text unchanged.
        if (rawJson == null || rawJson.isBlank()) {
            return null;
        }
        return FONT_RULE_CACHE.computeIfAbsent(rawJson, GuiStyledText::parseFontFallbackConfig);
    }

    private static GuiServerConfig.FontFallbackConfig parseFontFallbackConfig(String rawJson) {
        try {
            var parsed = GSON.fromJson(rawJson, GuiServerConfig.FontFallbackConfig.class);
            // Fields missing from the JSON are filled from defaults, and a literal "null" document
            // yields the defaults.
            return parsed == null ? GuiServerConfig.FontFallbackConfig.defaults() : parsed.withDefaults(GuiServerConfig.FontFallbackConfig.defaults());
        } catch (JsonSyntaxException exception) {
            // Malformed JSON falls back to defaults in place of throwing. Because the cache stores
            // the result, the same bad string is not parsed again.
            return GuiServerConfig.FontFallbackConfig.defaults();
        }
    }

    // Characters the rule allows keep the style's font; the rest switch to the default font
    private static class_2583 segmentStyle(class_2583 base, boolean keepFont) {
        if (keepFont) {
            return sanitizeStyle(base);
        }
        // Only the font is replaced; color and formats carry over.
        return sanitizeStyle(base.method_27704(DEFAULT_FONT));
    }

    private static class_2583 sanitizeStyle(class_2583 style) {
        // A null style gets the same non-italic empty style as parse's base; any other style,
        // italic included, is kept.
        return style == null ? class_2583.field_24360.method_10978(false) : style;
    }

    private static boolean isControl(char value) {
        // Accepts '&' and the section sign '§' (U+00A7) as interchangeable prefixes.
        return value == '&' || value == '\u00a7';
    }

    private static boolean isHex(String input, int start, int length) {
        // The bounds check lets callers probe near the end of the input without an index
        // exception.
        if (start + length > input.length()) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (!isHexDigit(input.charAt(start + i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isHexDigit(char value) {
        // Only ASCII hex digits are accepted.
        return value >= '0' && value <= '9'
                || value >= 'a' && value <= 'f'
                || value >= 'A' && value <= 'F';
    }

    private static class_5251 parseHexColor(String hex) {
        // Callers pass exactly six validated hex digits, so the value is at most 0xFFFFFF and
        // parseInt cannot overflow.
        return class_5251.method_27717(Integer.parseInt(hex, 16));
    }

    /**
     * Holds the number of input characters a hex code spans and its six color digits.
     */
    @Environment(EnvType.CLIENT)
    private record ParsedHex(int consumed, String hex) {
    }

    /**
     * One run of text that shares a single style, produced by the font-fallback splitter.
     */
    @Environment(EnvType.CLIENT)
    private record TextSegment(String text, class_2583 style) {
    }
}
