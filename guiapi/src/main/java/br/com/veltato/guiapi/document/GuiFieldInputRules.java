/*
 * Decides whether typed characters are allowed in an input field, checking either a single
 * character or every character of a sequence. Each character is tested against the blacklist, then
 * the whitelist, then the general character mode, so a listed character overrides the mode. The
 * shared constants back the static factories, which return the same instances on every call.
 */
package br.com.veltato.guiapi.document;

import java.util.Objects;

/**
 * Regras portaveis de aceitacao de caracteres para inputs.
 *
 * <p>O modo de caracteres define a regra geral, enquanto whitelist/blacklist
 * permitem excecoes pontuais; a blacklist tem precedencia sobre a whitelist.
 */
public record GuiFieldInputRules(
        CharacterMode mode,
        String whitelist,
        String blacklist
) {
    public static final GuiFieldInputRules DEFAULT =
            new GuiFieldInputRules(CharacterMode.ANY, null, null);

    public static final GuiFieldInputRules DIGITS_ONLY =
            new GuiFieldInputRules(CharacterMode.DIGITS, null, null);

    public static final GuiFieldInputRules LETTERS_ONLY =
            new GuiFieldInputRules(CharacterMode.LETTERS, null, null);

    public static final GuiFieldInputRules ALPHANUMERIC_ONLY =
            new GuiFieldInputRules(CharacterMode.ALPHANUMERIC, null, null);

    public GuiFieldInputRules {
        mode = Objects.requireNonNullElse(mode, CharacterMode.ANY);
        whitelist = normalize(whitelist);
        blacklist = normalize(blacklist);
    }

    public static GuiFieldInputRules digitsOnly() {
        return DIGITS_ONLY;
    }

    public static GuiFieldInputRules lettersOnly() {
        return LETTERS_ONLY;
    }

    public static GuiFieldInputRules alphanumericOnly() {
        return ALPHANUMERIC_ONLY;
    }

    /**
     * Null and empty text pass; otherwise a single rejected character rejects the whole value.
     */
    public boolean accepts(CharSequence value) {
        if (value == null) {
            return true;
        }
        for (int index = 0; index < value.length(); index++) {
            if (!accepts(value.charAt(index))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Example: DIGITS with whitelist "-," and blacklist "," accepts "-12", because "-" is
     * whitelisted, but rejects "1,2", because the blacklist check runs first.
     */
    public boolean accepts(char character) {
        if (blacklist != null && blacklist.indexOf(character) >= 0) {
            return false;
        }
        if (whitelist != null && whitelist.indexOf(character) >= 0) {
            return true;
        }
        return switch (mode) {
            case ANY -> true;
            case LETTERS -> Character.isLetter(character);
            case DIGITS -> Character.isDigit(character);
            case ALPHANUMERIC -> Character.isLetterOrDigit(character);
        };
    }

    /**
     * Blank lists become null, so a whitespace-only list such as " " disables that list instead of
     * naming the space character.
     */
    private static String normalize(String value) {
        return value == null || value.isBlank() ? null : value;
    }

    public enum CharacterMode {
        ANY,
        LETTERS,
        DIGITS,
        ALPHANUMERIC
    }
}
