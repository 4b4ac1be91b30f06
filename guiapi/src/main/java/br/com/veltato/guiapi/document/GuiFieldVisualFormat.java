/*
 * Describes display-only number formatting for a field: either none (PLAIN) or NUMBER, with
 * grouping and decimal separators and a minimum count of fraction digits. The compact constructor
 * keeps a PLAIN instance free of separators, and the static factories build NUMBER instances.
 */
package br.com.veltato.guiapi.document;

import java.util.Objects;

/**
 * Regras de formatacao visual aplicadas apenas na renderizacao do campo.
 */
public record GuiFieldVisualFormat(
        Kind kind,
        String groupingSeparator,
        String decimalSeparator,
        int minimumFractionDigits
) {
    public static final GuiFieldVisualFormat PLAIN =
            new GuiFieldVisualFormat(Kind.PLAIN, null, null, 0);

    public GuiFieldVisualFormat {
        kind = Objects.requireNonNullElse(kind, Kind.PLAIN);
        minimumFractionDigits = Math.max(0, minimumFractionDigits);
        // PLAIN discards whatever separators and digit count were passed, so every PLAIN instance
        // equals the PLAIN constant.
        if (kind == Kind.PLAIN) {
            groupingSeparator = null;
            decimalSeparator = null;
            minimumFractionDigits = 0;
        } else {
            // Blank separators become null, so groupedNumber(" ", ",", -1) keeps no grouping
            // separator, uses "," for decimals and has 0 fraction digits.
            groupingSeparator = normalize(groupingSeparator);
            decimalSeparator = normalize(decimalSeparator);
        }
    }

    public static GuiFieldVisualFormat groupedInteger(String groupingSeparator) {
        return new GuiFieldVisualFormat(Kind.NUMBER, groupingSeparator, null, 0);
    }

    public static GuiFieldVisualFormat groupedNumber(
            String groupingSeparator,
            String decimalSeparator,
            int minimumFractionDigits
    ) {
        return new GuiFieldVisualFormat(Kind.NUMBER, groupingSeparator, decimalSeparator, minimumFractionDigits);
    }

    public boolean enabled() {
        return kind == Kind.NUMBER;
    }

    private static String normalize(String value) {
        return value == null || value.isBlank() ? null : value;
    }

    public enum Kind {
        PLAIN,
        NUMBER
    }
}
