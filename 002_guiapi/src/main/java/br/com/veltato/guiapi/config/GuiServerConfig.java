/*
 * Holds the server settings read from JSON: a positive version number and a font fallback section
 * made of per-font character rules. normalize repairs a freshly deserialized instance in place. It
 * replaces a non-positive version and rebuilds the fallback section through withDefaults, which
 * copies every rule so null entries disappear and null strings become empty.
 * FontFallbackConfig.findRule matches a font id case-insensitively after trimming. FontRule.allows
 * decides each character by checking the extra-character list first and then fixed Unicode
 * categories in order, using the static classifiers at the bottom.
 */
package br.com.veltato.guiapi.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class GuiServerConfig {
    /**
     * Defaults to 1; normalize puts 1 back when the JSON holds zero or a negative number.
     */
    public int version = 1;
    public FontFallbackConfig fontFallback = FontFallbackConfig.defaults();

    public static GuiServerConfig defaults() {
        return new GuiServerConfig();
    }

    /**
     * Mutates this instance and is meant to run after Gson fills the public fields, which may then
     * be null or non-positive.
     */
    public void normalize() {
        GuiServerConfig defaults = defaults();
        this.version = this.version > 0 ? this.version : defaults.version;

        // A null section becomes the disabled default. Otherwise the enabled flag is kept and the
        // rules are copied, falling back to the default (empty) rules only when the list itself is
        // null.
        this.fontFallback = this.fontFallback == null
                ? FontFallbackConfig.defaults()
                : this.fontFallback.withDefaults(defaults.fontFallback);
    }

    public static final class FontFallbackConfig {
        public boolean enabled;
        /**
         * Public so Gson can set it directly, so it may hold null or contain null entries until it
         * passes through copyRules.
         */
        public List<FontRule> rules = List.of();

        public FontFallbackConfig() {
        }

        public FontFallbackConfig(boolean enabled, List<FontRule> rules) {
            this.enabled = enabled;
            this.rules = copyRules(rules);
        }

        public static FontFallbackConfig defaults() {
            return new FontFallbackConfig(false, List.of());
        }

        /**
         * The flag alone is not enough: an enabled section with no non-null rules reports false,
         * so findRule returns null and the manager publishes no rules.
         */
        public boolean isEnabled() {
            return this.enabled && !getRules().isEmpty();
        }

        /**
         * Builds a fresh unmodifiable copy on every call and reruns withDefaults on each rule, so
         * callers can never change the stored list.
         */
        public List<FontRule> getRules() {
            return copyRules(this.rules);
        }

        public FontFallbackConfig withDefaults(FontFallbackConfig defaults) {
            FontFallbackConfig resolvedDefaults = defaults == null ? defaults() : defaults;
            return new FontFallbackConfig(this.enabled, this.rules == null ? resolvedDefaults.getRules() : this.rules);
        }

        /**
         * Example: the argument " Pixel " and a rule with fontId "PIXEL" both normalize to "pixel"
         * and match. When several rules share an id, the first in list order wins.
         */
        public FontRule findRule(String fontId) {
            if (!isEnabled() || fontId == null || fontId.isBlank()) {
                return null;
            }

            String normalizedFontId = normalizeFontId(fontId);
            return getRules().stream()
                    .filter(rule -> rule != null && normalizedFontId.equals(normalizeFontId(rule.getFontId())))
                    .findFirst()
                    .orElse(null);
        }

        /**
         * Drops null entries and rebuilds each rule against an empty FontRule, so null fontId and
         * null extra characters become "". List.copyOf makes the result unmodifiable.
         */
        private static List<FontRule> copyRules(List<FontRule> source) {
            if (source == null || source.isEmpty()) {
                return List.of();
            }

            List<FontRule> copy = new ArrayList<>(source.size());
            for (FontRule rule : source) {
                if (rule != null) {
                    copy.add(rule.withDefaults(new FontRule()));
                }
            }
            return List.copyOf(copy);
        }
    }

    public static final class FontRule {
        public String fontId;
        public boolean allowBasicLatinLetters;
        public boolean allowDigits;
        public boolean allowWhitespace;
        public boolean allowAccentedLatinLetters;
        public boolean allowPunctuation;
        public boolean allowSymbols;
        /**
         * Characters in this string are allowed whatever the category flags say.
         */
        public String additionallyAllowedCharacters = "";

        public FontRule() {
        }

        public FontRule(
                String fontId,
                boolean allowBasicLatinLetters,
                boolean allowDigits,
                boolean allowWhitespace,
                boolean allowAccentedLatinLetters,
                boolean allowPunctuation,
                boolean allowSymbols,
                String additionallyAllowedCharacters
        ) {
            this.fontId = fontId;
            this.allowBasicLatinLetters = allowBasicLatinLetters;
            this.allowDigits = allowDigits;
            this.allowWhitespace = allowWhitespace;
            this.allowAccentedLatinLetters = allowAccentedLatinLetters;
            this.allowPunctuation = allowPunctuation;
            this.allowSymbols = allowSymbols;
            this.additionallyAllowedCharacters = additionallyAllowedCharacters == null ? "" : additionallyAllowedCharacters;
        }

        public String getFontId() {
            return this.fontId == null ? "" : this.fontId;
        }

        public String getAdditionallyAllowedCharacters() {
            return this.additionallyAllowedCharacters == null ? "" : this.additionallyAllowedCharacters;
        }

        /**
         * Order decides the answer. The extra list beats everything, then the first matching
         * category's flag is returned, so '5' with allowDigits false is refused even if
         * allowSymbols is true. A letter outside the Latin blocks, such as Greek 'Ω', matches no
         * category and returns false.
         */
        public boolean allows(char value) {
            if (getAdditionallyAllowedCharacters().indexOf(value) >= 0) {
                return true;
            }

            if (Character.isWhitespace(value)) {
                return this.allowWhitespace;
            }

            if (Character.isDigit(value)) {
                return this.allowDigits;
            }

            if (isBasicLatinLetter(value)) {
                return this.allowBasicLatinLetters;
            }

            if (isAccentedLatinLetter(value)) {
                return this.allowAccentedLatinLetters;
            }

            if (isPunctuation(value)) {
                return this.allowPunctuation;
            }

            if (isSymbol(value)) {
                return this.allowSymbols;
            }

            return false;
        }

        /**
         * Only fontId and the extra characters fall back, and only when blank; the six flags
         * always come from this rule. Because copyRules passes an empty FontRule, blank values end
         * up as "".
         */
        public FontRule withDefaults(FontRule defaults) {
            FontRule resolvedDefaults = defaults == null ? new FontRule() : defaults;
            return new FontRule(
                    getFontId().isBlank() ? resolvedDefaults.getFontId() : this.fontId,
                    this.allowBasicLatinLetters,
                    this.allowDigits,
                    this.allowWhitespace,
                    this.allowAccentedLatinLetters,
                    this.allowPunctuation,
                    this.allowSymbols,
                    getAdditionallyAllowedCharacters().isBlank()
                            ? resolvedDefaults.getAdditionallyAllowedCharacters()
                            : this.additionallyAllowedCharacters
            );
        }
    }

    /**
     * Null or blank gives ""; otherwise the id is trimmed and lower-cased with Locale.ROOT so the
     * result does not depend on the default locale.
     */
    public static String normalizeFontId(String fontId) {
        return fontId == null || fontId.isBlank() ? "" : fontId.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean isBasicLatinLetter(char value) {
        return value >= 'a' && value <= 'z' || value >= 'A' && value <= 'Z';
    }

    /**
     * Takes non-ASCII letters from the Latin-1 Supplement and Latin Extended blocks, e.g. 'é'
     * gives true. It works on a single char, so only Basic Multilingual Plane characters can
     * match.
     */
    private static boolean isAccentedLatinLetter(char value) {
        if (!Character.isLetter(value) || isBasicLatinLetter(value)) {
            return false;
        }

        Character.UnicodeBlock block = Character.UnicodeBlock.of(value);
        return Objects.equals(block, Character.UnicodeBlock.LATIN_1_SUPPLEMENT)
                || Objects.equals(block, Character.UnicodeBlock.LATIN_EXTENDED_A)
                || Objects.equals(block, Character.UnicodeBlock.LATIN_EXTENDED_B)
                || Objects.equals(block, Character.UnicodeBlock.LATIN_EXTENDED_ADDITIONAL);
    }

    /**
     * Uses Unicode general categories; for example '-' is DASH_PUNCTUATION and '!' is
     * OTHER_PUNCTUATION, while '$' and '+' fall to isSymbol as currency and math symbols.
     */
    private static boolean isPunctuation(char value) {
        return switch (Character.getType(value)) {
            case Character.CONNECTOR_PUNCTUATION,
                    Character.DASH_PUNCTUATION,
                    Character.START_PUNCTUATION,
                    Character.END_PUNCTUATION,
                    Character.INITIAL_QUOTE_PUNCTUATION,
                    Character.FINAL_QUOTE_PUNCTUATION,
                    Character.OTHER_PUNCTUATION -> true;
            default -> false;
        };
    }

    private static boolean isSymbol(char value) {
        return switch (Character.getType(value)) {
            case Character.MATH_SYMBOL,
                    Character.CURRENCY_SYMBOL,
                    Character.MODIFIER_SYMBOL,
                    Character.OTHER_SYMBOL -> true;
            default -> false;
        };
    }
}
