/*
 * Unmodifiable description of one screen: key, title and subtitle, theme, root node tree,
 * revision, capabilities, metadata, layout, and two popup lists. The compact constructor throws
 * NullPointerException naming any missing core field and puts GuiDocumentLayout.DEFAULT in place
 * of a null layout. Null metadata and lists become empty, and non-null ones are copied into
 * unmodifiable collections. The two shorter constructors fill the trailing parts with those same
 * defaults.
 */
package br.com.veltato.guiapi.document;

import br.com.veltato.guiapi.api.GuiScreenKey;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public record GuiDocument(
        GuiScreenKey screenKey,
        String title,
        String subtitle,
        ThemeVariant themeVariant,
        GuiNode rootNode,
        long revision,
        DocumentCapabilities capabilities,
        Map<String, String> metadata,
        GuiDocumentLayout layout,
        List<GuiPopup> popups,
        List<GuiMessagePopup> messagePopups
) {
    public GuiDocument {
        Objects.requireNonNull(screenKey, "screenKey");
        Objects.requireNonNull(title, "title");
        Objects.requireNonNull(subtitle, "subtitle");
        Objects.requireNonNull(themeVariant, "themeVariant");
        Objects.requireNonNull(rootNode, "rootNode");
        Objects.requireNonNull(capabilities, "capabilities");
        layout = Objects.requireNonNullElse(layout, GuiDocumentLayout.DEFAULT);
        // Map.copyOf and List.copyOf throw on null keys, values or elements. Because the record
        // stores the copies, later changes to the caller's collections do not reach the document.
        metadata = Map.copyOf(metadata == null ? Map.of() : metadata);
        popups = List.copyOf(popups == null ? List.of() : popups);
        messagePopups = List.copyOf(messagePopups == null ? List.of() : messagePopups);
    }

    public GuiDocument(
            GuiScreenKey screenKey,
            String title,
            String subtitle,
            ThemeVariant themeVariant,
            GuiNode rootNode,
            long revision,
            DocumentCapabilities capabilities,
            Map<String, String> metadata
    ) {
        this(screenKey, title, subtitle, themeVariant, rootNode, revision, capabilities, metadata,
                GuiDocumentLayout.DEFAULT, List.of(), List.of());
    }

    public GuiDocument(
            GuiScreenKey screenKey,
            String title,
            String subtitle,
            ThemeVariant themeVariant,
            GuiNode rootNode,
            long revision,
            DocumentCapabilities capabilities,
            Map<String, String> metadata,
            GuiDocumentLayout layout,
            List<GuiPopup> popups
    ) {
        this(screenKey, title, subtitle, themeVariant, rootNode, revision, capabilities, metadata, layout,
                popups, List.of());
    }

    public enum ThemeVariant {
        DEFAULT,
        DANGER,
        SUCCESS,
        SPECIAL
    }

    /**
     * A null capabilities argument is rejected, not defaulted, so callers pass DEFAULT to allow
     * both closing on Esc and theme reload.
     */
    public record DocumentCapabilities(boolean closeOnEsc, boolean allowThemeReload) {
        public static final DocumentCapabilities DEFAULT = new DocumentCapabilities(true, true);
    }
}
