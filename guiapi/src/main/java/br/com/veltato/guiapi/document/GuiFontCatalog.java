/*
 * Maps the font identifiers that documents carry to a canonical id. The input is trimmed and
 * lowercased first, and known aliases (bare names, alternate weight-suffixed ids and
 * minecraft:cbbr_guiapi/ paths) are folded onto one constant. The default font maps to null, so a
 * null result means the default font. Any other id passes through in its trimmed, lowercased form,
 * which keeps the document portable without a fixed font list.
 */
package br.com.veltato.guiapi.document;

import java.util.Locale;

/**
 * Familias logicas de fonte suportadas pelo documento canonico.
 *
 * <p>O documento permanece portavel e carrega apenas identificadores logicos. Aliases conhecidos
 * sao normalizados para o identificador canonico; ids desconhecidos sao devolvidos em minusculas.</p>
 */
public final class GuiFontCatalog {
    /**
     * normalize() returns null for this id rather than returning the string itself.
     */
    public static final String DEFAULT = "minecraft:default";
    public static final String OSWALD = "cbbr_guiapi:oswald";
    public static final String OSWALD_700 = "cbbr_guiapi:oswald_700";
    public static final String RAJDHANI_500 = "cbbr_guiapi:rajdhani_500";
    public static final String RAJDHANI = "cbbr_guiapi:rajdhani";
    public static final String RAJDHANI_700 = "cbbr_guiapi:rajdhani_700";
    public static final String MONTSERRAT_400 = "cbbr_guiapi:montserrat_400";
    public static final String MONTSERRAT = "cbbr_guiapi:montserrat";
    public static final String MONTSERRAT_600 = "cbbr_guiapi:montserrat_600";
    public static final String RESOLVED_OSWALD = "cbbr_guiapi:oswald";
    public static final String RESOLVED_OSWALD_700 = "cbbr_guiapi:oswald_700";
    public static final String RESOLVED_RAJDHANI_500 = "cbbr_guiapi:rajdhani_500";
    public static final String RESOLVED_RAJDHANI = "cbbr_guiapi:rajdhani";
    public static final String RESOLVED_RAJDHANI_700 = "cbbr_guiapi:rajdhani_700";
    public static final String RESOLVED_MONTSERRAT_400 = "cbbr_guiapi:montserrat_400";
    public static final String RESOLVED_MONTSERRAT = "cbbr_guiapi:montserrat";
    public static final String RESOLVED_MONTSERRAT_600 = "cbbr_guiapi:montserrat_600";

    private GuiFontCatalog() {
    }

    /**
     * Examples: "  Oswald " gives cbbr_guiapi:oswald, "cbbr_guiapi:rajdhani_600" gives the plain
     * rajdhani id, "Default" gives null, and an unknown "My:Font" comes back as "my:font".
     */
    public static String normalize(String fontId) {
        if (fontId == null || fontId.isBlank()) {
            return null;
        }
        // Locale.ROOT keeps lowercasing independent of the system locale, and every case label is
        // lowercase, so the labels match whatever case the input used.
        return switch (fontId.trim().toLowerCase(Locale.ROOT)) {
            case "default", DEFAULT -> null;
            case "oswald", OSWALD, "cbbr_guiapi:oswald_600", "minecraft:cbbr_guiapi/oswald" -> OSWALD;
            case "oswald_700", OSWALD_700, "minecraft:cbbr_guiapi/oswald_700" -> OSWALD_700;
            case "rajdhani_500", RAJDHANI_500, "minecraft:cbbr_guiapi/rajdhani_500" -> RAJDHANI_500;
            case "rajdhani", RAJDHANI, "cbbr_guiapi:rajdhani_600", "minecraft:cbbr_guiapi/rajdhani" -> RAJDHANI;
            case "rajdhani_700", RAJDHANI_700, "minecraft:cbbr_guiapi/rajdhani_700" -> RAJDHANI_700;
            case "montserrat_400", MONTSERRAT_400, "minecraft:cbbr_guiapi/montserrat_400" -> MONTSERRAT_400;
            case "montserrat", MONTSERRAT, "cbbr_guiapi:montserrat_500", "minecraft:cbbr_guiapi/montserrat" -> MONTSERRAT;
            case "montserrat_600", MONTSERRAT_600, "minecraft:cbbr_guiapi/montserrat_600" -> MONTSERRAT_600;
            default -> fontId.trim().toLowerCase(Locale.ROOT);
        };
    }
}
