/*
 * Always produces a replace-all patch of current; base revision is -1 without previous.
 */
package br.com.veltato.guiapi.document;

public final class GuiPatchBuilder {
    private GuiPatchBuilder() {
    }

    public static GuiPatch diff(GuiDocument previous, GuiDocument current) {
        long baseRevision = previous == null ? -1L : previous.revision();
        return GuiPatch.replace(current, baseRevision);
    }
}
