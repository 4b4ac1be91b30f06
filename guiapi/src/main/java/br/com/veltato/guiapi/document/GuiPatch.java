/*
 * Records a revision step; replace builds a full-document patch targeting the document's own
 * revision.
 */
package br.com.veltato.guiapi.document;

public record GuiPatch(long baseRevision, long targetRevision, boolean replaceAll, GuiDocument document) {
    public static GuiPatch replace(GuiDocument document, long baseRevision) {
        return new GuiPatch(baseRevision, document.revision(), true, document);
    }
}
