/*
 * Fixed constants for client rendering: the default document layout, a dynamic margin bounded
 * between 6 and 14 with a divisor of 52, list row vertical padding and the default item icon size.
 */
package br.com.veltato.guiapi.client.screen;

import br.com.veltato.guiapi.document.GuiDocumentLayout;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
final class GuiRenderDefaults {
    static final GuiDocumentLayout DOCUMENT_LAYOUT = GuiDocumentLayout.DEFAULT;
    static final int DYNAMIC_MARGIN_MIN = 6;
    static final int DYNAMIC_MARGIN_MAX = 14;
    static final int DYNAMIC_MARGIN_DIVISOR = 52;
    static final int LIST_ROW_VERTICAL_PADDING = 8;
    static final int DEFAULT_ITEM_ICON_SIZE = 16;

    private GuiRenderDefaults() {
    }
}
