/*
 * Defines the server-side GUI configuration: a font fallback section and a map of item highlight
 * profiles keyed by id, with built-in defaults for both. normalize is the repair step to run after
 * loading. It fills missing sections, merges stored profiles over the built-in ones and normalizes
 * every effect. For configs stored before version 2 it also moves the stars of two built-in
 * profiles to the top right. findRule picks the FontRule for a font id, and that rule's allows
 * method then decides each character by Unicode category and an extra allow list.
 */
package br.com.veltato.guiapi.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public final class GuiServerConfig {
    /**
     * Current schema version; normalize compares the stored value against 2 before overwriting it
     * with this default.
     */
    public int version = 2;
    public FontFallbackConfig fontFallback = FontFallbackConfig.defaults();
    public Map<String, GuiItemHighlightProfile> itemHighlights = defaultItemHighlights();

    public static GuiServerConfig defaults() {
        return new GuiServerConfig();
    }

    public void normalize() {
        GuiServerConfig defaults = defaults();
        // Saved before being overwritten so the migration check below sees the value that was
        // loaded.
        int storedVersion = version;
        version = defaults.version;
        fontFallback = fontFallback == null
                ? FontFallbackConfig.defaults()
                : fontFallback.withDefaults(defaults.fontFallback);
        // Starts from the built-in profiles and lets stored entries replace them by id. A config
        // missing an id still gets its default, and a stored profile replaces the default's
        // effects rather than merging with them.
        Map<String, GuiItemHighlightProfile> mergedHighlights = new LinkedHashMap<>(defaultItemHighlights());
        if (itemHighlights != null) {
            itemHighlights.forEach((id, profile) -> {
                if (id != null && !id.isBlank() && profile != null) {
                    mergedHighlights.put(id, profile);
                }
            });
        }
        itemHighlights = mergedHighlights;
        // Repeats the id and null check on the merged map, so the normalize call below never meets
        // a null profile.
        itemHighlights.entrySet().removeIf(entry -> entry.getKey() == null || entry.getKey().isBlank() || entry.getValue() == null);
        itemHighlights.values().forEach(GuiItemHighlightProfile::normalize);
        // Runs last, so it works on merged and normalized profiles. With a stored version of 1,
        // star effects of the two built-in ids move even when they were customized, while other
        // effects and profiles keep their positions.
        if (storedVersion < 2) {
            migrateBuiltInStarPositions();
        }
    }

    private void migrateBuiltInStarPositions() {
        moveBuiltInStarsToTopRight("cbbrpasse:pending_reward");
        moveBuiltInStarsToTopRight("cbbr_guiapi:star");
    }

    private void moveBuiltInStarsToTopRight(String profileId) {
        GuiItemHighlightProfile profile = itemHighlights.get(profileId);
        if (profile == null) {
            return;
        }
        // getEffects returns a copied list but the same Effect objects, so setting the position
        // here changes the stored profile.
        for (GuiItemHighlightProfile.Effect effect : profile.getEffects()) {
            // Only star effects move, so a border in the same profile stays where it is.
            if ("star".equals(effect.type)) {
                effect.position = "top_right";
            }
        }
    }

    /**
     * Builds fresh profile objects on every call, so normalize and other callers can mutate the
     * result without touching other copies.
     */
    public static Map<String, GuiItemHighlightProfile> defaultItemHighlights() {
        Map<String, GuiItemHighlightProfile> profiles = new LinkedHashMap<>();
        profiles.put("cbbrpasse:pending_reward", new GuiItemHighlightProfile(List.of(
                new GuiItemHighlightProfile.Effect("star", "#ffffff", "top_right", "bob", "!", 0.35F, 1.0F, 1),
                new GuiItemHighlightProfile.Effect("border", "#ffd166", "top_left", "pulse", "!", 0.45F, 0.8F, 1)
        )));
        profiles.put("cbbrpasse:claimable_reward", new GuiItemHighlightProfile(List.of(
                new GuiItemHighlightProfile.Effect("star", "#ffffff", "top_right", "bob", "!", 1.0F, 1.0F, 1)
        )));
        profiles.put("cbbrpasse:claimed_reward", new GuiItemHighlightProfile(List.of(
                new GuiItemHighlightProfile.Effect("monochrome", "#ffffff", "top_left", "none", "!", 1.0F, 1.0F, 1)
        )));
        profiles.put("cbbr_guiapi:star", new GuiItemHighlightProfile(List.of(
                new GuiItemHighlightProfile.Effect("star", "#ffffff", "top_right", "bob", "!", 1.0F, 1.0F, 1)
        )));
        profiles.put("cbbr_guiapi:border", new GuiItemHighlightProfile(List.of(
                new GuiItemHighlightProfile.Effect("border", "#ffd166", "top_left", "pulse", "!", 0.45F, 0.8F, 1)
        )));
        profiles.put("cbbr_guiapi:badge", new GuiItemHighlightProfile(List.of(
                new GuiItemHighlightProfile.Effect("badge", "#ffd166", "top_left", "none", "!", 0.9F, 1.0F, 1)
        )));
        profiles.put("cbbr_guiapi:glow", new GuiItemHighlightProfile(List.of(
                new GuiItemHighlightProfile.Effect("glow", "#ffd166", "top_left", "pulse", "!", 0.22F, 0.8F, 1)
        )));
        return profiles;
    }

    public static final class FontFallbackConfig {
        public boolean enabled;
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

        public boolean isEnabled() {
            // A config with enabled set but no rules counts as disabled, and findRule then returns
            // null for every font.
            return enabled && !getRules().isEmpty();
        }

        public List<FontRule> getRules() {
            return copyRules(rules);
        }

        /**
         * Keeps this instance's enabled flag and takes the defaults' rules only when its own list
         * is null, so an empty list stays empty. The constructor then passes the rules through
         * copyRules.
         */
        public FontFallbackConfig withDefaults(FontFallbackConfig defaults) {
            FontFallbackConfig resolved = defaults == null ? defaults() : defaults;
            return new FontFallbackConfig(
                    enabled,
                    rules == null ? resolved.getRules() : rules
            );
        }

        public FontRule findRule(String fontId) {
            if (!isEnabled() || fontId == null || fontId.isBlank()) {
                return null;
            }
            // Both sides are trimmed and lowercased, so " Custom:Font " matches a rule for
            // "custom:font"; when ids repeat, the first rule in list order wins.
            String normalized = normalizeFontId(fontId);
            return getRules().stream()
                    .filter(rule -> rule != null && normalized.equals(normalizeFontId(rule.getFontId())))
                    .findFirst()
                    .orElse(null);
        }

        /**
         * Drops null rules and rebuilds each one through withDefaults with an empty FontRule. This
         * turns a null fontId or extra list into "", and the result is an immutable list.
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
         * Characters listed here are allowed regardless of the category flags below.
         */
        public String additionallyAllowedCharacters = "";

        public FontRule() {
        }

        public FontRule(String fontId,
                        boolean allowBasicLatinLetters,
                        boolean allowDigits,
                        boolean allowWhitespace,
                        boolean allowAccentedLatinLetters,
                        boolean allowPunctuation,
                        boolean allowSymbols,
                        String additionallyAllowedCharacters) {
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
            return fontId == null ? "" : fontId;
        }

        public String getAdditionallyAllowedCharacters() {
            return additionallyAllowedCharacters == null ? "" : additionallyAllowedCharacters;
        }

        /**
         * Checks run in a fixed order and the first matching category decides: the extra list,
         * then whitespace, digits, ASCII letters, accented Latin letters, punctuation and symbols.
         * For example '$' is a currency symbol and depends on allowSymbols, and a character in
         * none of the groups is rejected.
         */
        public boolean allows(char value) {
            if (getAdditionallyAllowedCharacters().indexOf(value) >= 0) {
                return true;
            }
            if (Character.isWhitespace(value)) {
                return allowWhitespace;
            }
            // Character.isDigit also accepts non-ASCII decimal digits, which all fall under
            // allowDigits.
            if (Character.isDigit(value)) {
                return allowDigits;
            }
            if (isBasicLatinLetter(value)) {
                return allowBasicLatinLetters;
            }
            if (isAccentedLatinLetter(value)) {
                return allowAccentedLatinLetters;
            }
            if (isPunctuation(value)) {
                return allowPunctuation;
            }
            if (isSymbol(value)) {
                return allowSymbols;
            }
            return false;
        }

        /**
         * Keeps every flag from this rule and fills only a blank fontId or a blank extra list from
         * the defaults; an extra list holding just a space counts as blank and is replaced.
         */
        public FontRule withDefaults(FontRule defaults) {
            FontRule resolved = defaults == null ? new FontRule() : defaults;
            return new FontRule(
                    getFontId().isBlank() ? resolved.getFontId() : fontId,
                    allowBasicLatinLetters,
                    allowDigits,
                    allowWhitespace,
                    allowAccentedLatinLetters,
                    allowPunctuation,
                    allowSymbols,
                    getAdditionallyAllowedCharacters().isEmpty()
                            ? resolved.getAdditionallyAllowedCharacters()
                            : additionallyAllowedCharacters
            );
        }
    }

    public static String normalizeFontId(String fontId) {
        // findRule rejects blank ids before calling this, so rules whose fontId normalizes to ""
        // never match.
        return fontId == null || fontId.isBlank() ? "" : fontId.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean isBasicLatinLetter(char value) {
        return value >= 'a' && value <= 'z' || value >= 'A' && value <= 'Z';
    }

    private static boolean isAccentedLatinLetter(char value) {
        // ASCII letters are excluded because allows already routes them to allowBasicLatinLetters;
        // for example 'é' is in Latin-1 Supplement and counts, while a Greek letter does not.
        if (!Character.isLetter(value) || isBasicLatinLetter(value)) {
            return false;
        }

        Character.UnicodeBlock block = Character.UnicodeBlock.of(value);
        return Objects.equals(block, Character.UnicodeBlock.LATIN_1_SUPPLEMENT)
                || Objects.equals(block, Character.UnicodeBlock.LATIN_EXTENDED_A)
                || Objects.equals(block, Character.UnicodeBlock.LATIN_EXTENDED_B)
                || Objects.equals(block, Character.UnicodeBlock.LATIN_EXTENDED_ADDITIONAL);
    }

    private static boolean isPunctuation(char value) {
        // Uses the Unicode general category, so '-' counts as dash punctuation and '_' as
        // connector punctuation.
        return switch (Character.getType(value)) {
            case Character.DASH_PUNCTUATION,
                    Character.START_PUNCTUATION,
                    Character.END_PUNCTUATION,
                    Character.CONNECTOR_PUNCTUATION,
                    Character.OTHER_PUNCTUATION,
                    Character.INITIAL_QUOTE_PUNCTUATION,
                    Character.FINAL_QUOTE_PUNCTUATION -> true;
            default -> false;
        };
    }

    private static boolean isSymbol(char value) {
        // '+' and '<' are math symbols and '^' is a modifier symbol, so all depend on allowSymbols
        // unless listed as extra characters.
        return switch (Character.getType(value)) {
            case Character.MATH_SYMBOL,
                    Character.CURRENCY_SYMBOL,
                    Character.MODIFIER_SYMBOL,
                    Character.OTHER_SYMBOL -> true;
            default -> false;
        };
    }
}
