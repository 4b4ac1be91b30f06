/*
 * Collects the parts of a GUI document through chained setters and turns them into one GuiDocument
 * in build(). Setters store values in the builder's fields and replace null with a default where
 * one exists. The portrait, presentation and cooldown helpers all write string entries into the
 * shared metadata map through metadata(key, value), so the last write to a key wins. A root node
 * must be set before build(), which then merges the optional header override into the layout and
 * adds configured metadata defaults to a copy of the map.
 */
package br.com.veltato.guiapi.document;

import br.com.veltato.guiapi.api.GuiScreenKey;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Constroi documentos GuiDocument de forma incremental.
 */
public final class GuiDocumentBuilder {
    /**
     * Keys for click cooldowns: the default key holds the document-wide value, and the prefix is
     * followed by an action id, so actionClickCooldownMillis("buy", 500) stores "500" under
     * "interaction.cooldown.action.buy".
     */
    private static final String ACTION_COOLDOWN_DEFAULT_METADATA_KEY =
            "interaction.cooldown.default_ms";
    private static final String ACTION_COOLDOWN_ACTION_METADATA_PREFIX =
            "interaction.cooldown.action.";

    private final GuiScreenKey screenKey;
    private String title = "";
    private String subtitle = "";
    private GuiDocument.ThemeVariant themeVariant = GuiDocument.ThemeVariant.DEFAULT;
    /**
     * Stays null until root() is called, and build() refuses to run without it.
     */
    private GuiNode rootNode;
    private long revision;
    private GuiDocument.DocumentCapabilities capabilities = GuiDocument.DocumentCapabilities.DEFAULT;
    private final Map<String, String> metadata = new LinkedHashMap<>();
    private GuiDocumentLayout layout = GuiDocumentLayout.DEFAULT;
    /**
     * Null means no override, so build() keeps whatever header flag the layout already carries.
     */
    private Boolean showDocumentHeader;
    /**
     * The popup lists grow through popup()/messagePopup() and are replaced wholesale by
     * popups()/messagePopups(); both paths keep null entries out.
     */
    private final List<GuiPopup> popups = new ArrayList<>();
    private final List<GuiMessagePopup> messagePopups = new ArrayList<>();

    private GuiDocumentBuilder(GuiScreenKey screenKey) {
        this.screenKey = screenKey;
    }

    /**
     * Cria uma nova instancia de builder.
     */
    public static GuiDocumentBuilder screen(GuiScreenKey screenKey) {
        return new GuiDocumentBuilder(screenKey);
    }

    public GuiDocumentBuilder title(String title) {
        this.title = title == null ? "" : title;
        return this;
    }

    public GuiDocumentBuilder subtitle(String subtitle) {
        this.subtitle = subtitle == null ? "" : subtitle;
        return this;
    }

    public GuiDocumentBuilder themeVariant(GuiDocument.ThemeVariant themeVariant) {
        this.themeVariant = themeVariant == null ? GuiDocument.ThemeVariant.DEFAULT : themeVariant;
        return this;
    }

    public GuiDocumentBuilder root(GuiNode rootNode) {
        this.rootNode = rootNode;
        return this;
    }

    public GuiDocumentBuilder revision(long revision) {
        this.revision = revision;
        return this;
    }

    public GuiDocumentBuilder capabilities(GuiDocument.DocumentCapabilities capabilities) {
        this.capabilities = capabilities == null ? GuiDocument.DocumentCapabilities.DEFAULT : capabilities;
        return this;
    }

    /**
     * The LinkedHashMap keeps keys in insertion order, and writing an existing key replaces its
     * value without moving its position.
     */
    public GuiDocumentBuilder metadata(String key, String value) {
        metadata.put(key, value);
        return this;
    }

    /**
     * Habilita ou desabilita o efeito de silhueta nos nodes de retrato Cobblemon neste documento.
     */
    public GuiDocumentBuilder cobblemonPortraitSilhouette(boolean enabled) {
        return metadata(
                GuiDocumentMetadata.COBBLEMON_PORTRAIT_SILHOUETTE,
                Boolean.toString(enabled)
        );
    }

    /**
     * Adiciona um node id a lista de retratos que aplicam o efeito de silhueta neste documento.
     * Chame multiplas vezes para adicionar varios nodes; ids repetidos sao ignorados.
     */
    public GuiDocumentBuilder cobblemonPortraitSilhouette(String nodeId) {
        // A null or blank id is ignored, and any existing list is left unchanged.
        if (nodeId == null || nodeId.isBlank()) {
            return this;
        }
        String key = GuiDocumentMetadata.COBBLEMON_PORTRAIT_SILHOUETTE_IDS;
        String existing = metadata.get(key);
        // The first id starts the list with no separator.
        if (existing == null || existing.isBlank()) {
            return metadata(key, nodeId);
        }
        // Tokens are trimmed only for the comparison, so with an existing value "a, b" a call with
        // "b" changes nothing, while "c" yields "a, b,c".
        for (String token : existing.split(",")) {
            if (nodeId.equals(token.trim())) {
                return this;
            }
        }
        return metadata(key, existing + "," + nodeId);
    }

    /**
     * Marca o documento para a apresentacao {@code popup_only}, em que somente
     * os popups ficam visiveis, sem o painel root de fundo.
     */
    public GuiDocumentBuilder popupOnlyPresentation() {
        return metadata(
                GuiDocumentMetadata.PRESENTATION_MODE,
                GuiDocumentMetadata.PRESENTATION_MODE_POPUP_ONLY
        );
    }

    /**
     * Mantem a superficie fullscreen do jogador, mas suprime a chrome propria do root.
     */
    public GuiDocumentBuilder floatingRootPresentation() {
        return metadata(
                GuiDocumentMetadata.PRESENTATION_MODE,
                GuiDocumentMetadata.PRESENTATION_MODE_FLOATING_ROOT
        );
    }

    /**
     * Define o cooldown por clique padrao do documento, em milissegundos.
     * Valores negativos sao tratados como zero.
     */
    public GuiDocumentBuilder actionClickCooldownMillis(int millis) {
        // Negative input is clamped, so -5 is stored as "0".
        return metadata(
                ACTION_COOLDOWN_DEFAULT_METADATA_KEY,
                Integer.toString(Math.max(0, millis))
        );
    }

    /**
     * Define um cooldown por clique para um action id especifico.
     * Valores negativos sao tratados como zero.
     */
    public GuiDocumentBuilder actionClickCooldownMillis(String actionId, int millis) {
        // No entry is written for a null or blank action id.
        if (actionId == null || actionId.isBlank()) {
            return this;
        }
        return metadata(
                ACTION_COOLDOWN_ACTION_METADATA_PREFIX + actionId,
                Integer.toString(Math.max(0, millis))
        );
    }

    public GuiDocumentBuilder layout(GuiDocumentLayout layout) {
        this.layout = layout == null ? GuiDocumentLayout.DEFAULT : layout;
        return this;
    }

    public GuiDocumentBuilder showDocumentHeader(boolean value) {
        this.showDocumentHeader = value;
        return this;
    }

    public GuiDocumentBuilder popup(GuiPopup popup) {
        if (popup != null) {
            this.popups.add(popup);
        }
        return this;
    }

    /**
     * The list is cleared first, so passing null or an empty list removes every popup added
     * earlier.
     */
    public GuiDocumentBuilder popups(List<GuiPopup> popups) {
        this.popups.clear();
        if (popups != null) {
            this.popups.addAll(popups.stream().filter(Objects::nonNull).toList());
        }
        return this;
    }

    public GuiDocumentBuilder messagePopup(GuiMessagePopup messagePopup) {
        if (messagePopup != null) {
            this.messagePopups.add(messagePopup);
        }
        return this;
    }

    public GuiDocumentBuilder messagePopups(List<GuiMessagePopup> messagePopups) {
        this.messagePopups.clear();
        if (messagePopups != null) {
            this.messagePopups.addAll(messagePopups.stream().filter(Objects::nonNull).toList());
        }
        return this;
    }

    /**
     * Each call produces a new document from the builder's current state, so the builder can be
     * reused after more setter calls.
     */
    public GuiDocument build() {
        if (rootNode == null) {
            throw new IllegalStateException("GuiDocument root node is required");
        }
        GuiDocumentLayout resolvedLayout = layout == null
                ? GuiDocumentLayout.DEFAULT
                : layout;
        // The layout is rebuilt only when the override actually differs: a DEFAULT layout, whose
        // header flag is true, combined with showDocumentHeader(false) becomes a copy with the
        // header off.
        if (showDocumentHeader != null && resolvedLayout.showDocumentHeader() != showDocumentHeader) {
            resolvedLayout = resolvedLayout.withShowDocumentHeader(showDocumentHeader);
        }
        // Defaults go into a copy, so build() never changes the builder's own map, and a later
        // build() sees the same explicit entries.
        Map<String, String> resolvedMetadata = new LinkedHashMap<>(metadata);
        // This only fills keys the document left unset, so an explicitly written font fallback
        // entry is kept.
        GuiDocumentMetadataDefaults.applyConfiguredDefaults(resolvedMetadata);
        return new GuiDocument(
                screenKey,
                title,
                subtitle,
                themeVariant,
                rootNode,
                revision,
                capabilities,
                resolvedMetadata,
                resolvedLayout,
                popups,
                messagePopups
        );
    }
}
