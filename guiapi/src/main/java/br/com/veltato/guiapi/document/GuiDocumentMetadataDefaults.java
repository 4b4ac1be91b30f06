/*
 * Keeps one process-wide font fallback JSON string and copies it into a document's metadata at
 * build time, but only when that document has no entry of its own.
 */
package br.com.veltato.guiapi.document;

import java.util.Map;

/**
 * Aplica defaults transversais de metadata no build stage sem alterar contratos existentes.
 */
public final class GuiDocumentMetadataDefaults {
    /**
     * Volatile, so a value set on one thread is seen by builds on other threads; null means there
     * is nothing to inject.
     */
    private static volatile String fontFallbackRulesJson;

    private GuiDocumentMetadataDefaults() {
    }

    public static void setFontFallbackRulesJson(String rawJson) {
        // Blank input clears the setting, just as null does.
        fontFallbackRulesJson = rawJson == null || rawJson.isBlank() ? null : rawJson;
    }

    public static void applyConfiguredDefaults(Map<String, String> metadata) {
        if (metadata == null || metadata.containsKey(GuiDocumentMetadata.FONT_FALLBACK_RULES)) {
            return;
        }

        String rawJson = fontFallbackRulesJson;
        if (rawJson == null || rawJson.isBlank()) {
            return;
        }

        metadata.put(GuiDocumentMetadata.FONT_FALLBACK_RULES, rawJson);
    }
}
