/*
 * Holds the string keys and fixed values that documents place in their metadata map, alongside the
 * structural fields of GuiDocument. GuiDocumentBuilder writes the portrait and presentation
 * entries through its helper methods, and GuiDocumentMetadataDefaults fills FONT_FALLBACK_RULES at
 * build time when a document has not set it. Values are plain strings, so flags are stored as
 * "true" or "false" and id lists as comma-separated text. The builder has no helper for the
 * standard presentation mode, so that value is written with metadata(key, value) directly.
 */
package br.com.veltato.guiapi.document;

/**
 * Chaves conhecidas de metadata do documento.
 * Os valores de metadata permanecem aceitos diretamente no documento, mas o servidor pode
 * injetar defaults transversais sem alterar a estrutura canonica do GuiDocument.
 */
public final class GuiDocumentMetadata {
    /**
     * Entrada de JSON contendo regras de compatibilidade/override de escala da GUI.
     */
    public static final String MINECRAFT_GUI_SCALE_RULES = "guiapi.minecraft_gui_scale";
    /**
     * Permite que a renderizacao da GUI registrada escale texto personalizado junto com regras
     * por tela definidas via {@link #MINECRAFT_GUI_SCALE_RULES}.
     */
    public static final String MINECRAFT_GUI_SCALE_USE_TEXT_SCALE = "guiapi.minecraft_gui_scale.use_text_scale";
    /**
     * Cadeia de fontes default injetada no servidor e aplicada somente
     * quando o documento nao define esta chave explicitamente.
     */
    public static final String FONT_FALLBACK_RULES = "guiapi.font.fallback_rules";
    /**
     * Hint opcional em pixels para controlar o tamanho minimo geral da coluna em tabelas nativas.
     */
    public static final String TABLE_MIN_COLUMN_WIDTH = "guiapi.table.min_column_width";
    /**
     * Ativa mascaras de silhueta nos nodes de retrato Cobblemon neste documento.
     */
    public static final String COBBLEMON_PORTRAIT_SILHOUETTE = "guiapi.cobblemon_portrait.silhouette";
    /**
     * Lista separada por virgula de node ids que devem renderizar retratos com o efeito de silhueta.
     * Usado para ativar o efeito por-retrato quando o flag global e false.
     */
    public static final String COBBLEMON_PORTRAIT_SILHOUETTE_IDS = "guiapi.cobblemon_portrait.silhouette_ids";
    /**
     * Define a forma como o documento deve ocupar a chrome fullscreen do jogador.
     * Modos aceitos: {@code standard}, {@code popup_only} e {@code floating_root}.
     */
    public static final String PRESENTATION_MODE = "guiapi.presentation.mode";
    /**
     * Apresentacao fullscreen padrao com root visivel e popups virtuais sobrepostos.
     */
    public static final String PRESENTATION_MODE_STANDARD = "standard";
    /**
     * Suprime o root fullscreen e deixa somente o conteudo virtual dos popups visivel.
     */
    public static final String PRESENTATION_MODE_POPUP_ONLY = "popup_only";
    /**
     * Mantem a superficie fullscreen do jogador, mas suprime a chrome/content do root visual e
     * tambem as backdrops dos popups.
     */
    public static final String PRESENTATION_MODE_FLOATING_ROOT = "floating_root";

    /**
     * The class holds only constants, and the private constructor keeps it from being
     * instantiated.
     */
    private GuiDocumentMetadata() {
    }
}
