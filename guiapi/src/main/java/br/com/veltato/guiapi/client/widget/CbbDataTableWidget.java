/*
 * Draws a scrollable table of Row records below a fixed header and turns mouse clicks, wheel
 * steps, scrollbar drags and arrow or confirm keys into row indices passed to onSelect. The render
 * pass and every input handler derive the same visible row count from the widget height minus one
 * header row. They share scrollOffset as the index of the first drawn row. GuiScrollBar supplies
 * the scrollbar geometry and the mapping from mouse Y to an offset, and a drag started by
 * handleScrollbarClick continues until the left button is released.
 */
package br.com.veltato.guiapi.client.widget;

import br.com.veltato.guiapi.api.GuiTheme;
import br.com.veltato.guiapi.client.text.GuiTextRenderer;
import br.com.veltato.guiapi.client.theme.GuiThemeLoader;

import java.util.List;
import java.util.function.IntConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3532;
import net.minecraft.class_6382;

@Environment(EnvType.CLIENT)
public final class CbbDataTableWidget extends class_339 {
    /**
     * Indices into this list are the values handed to onSelect, and its size bounds every scroll
     * and selection calculation.
     */
    private final List<Row> rows;
    private final IntConsumer onSelect;
    /**
     * Final, so the handlers below only report a target index through onSelect; the highlight this
     * instance draws always stays on the index given at construction.
     */
    private final int selectedRow;
    private final int rowHeight;
    /**
     * Index of the first row drawn in the body; wheel, drag, click and key handling all move it.
     */
    private int scrollOffset;
    /**
     * Set only by handleScrollbarClick and cleared only on left-button release; while it is set,
     * left-button drag events map mouse Y straight to scrollOffset.
     */
    private boolean draggingScrollbar;
    /**
     * Distance from the thumb's top to the cursor, kept for the whole drag so the thumb does not
     * jump under the pointer.
     */
    private double scrollbarGrabOffset;

    public CbbDataTableWidget(
            int x,
            int y,
            int width,
            int height,
            List<Row> rows,
            int selectedRow,
            IntConsumer onSelect,
            int rowHeight
    ) {
        super(x, y, width, height, class_2561.method_43470("Data Table"));
        this.rows = rows;
        this.selectedRow = selectedRow;
        this.onSelect = onSelect;
        this.rowHeight = rowHeight;
    }

    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float delta) {
        GuiTheme theme = GuiThemeLoader.theme();
        // The header is exactly one row tall, and the handlers repeat this arithmetic, so they
        // must stay in step with it.
        int headerHeight = rowHeight;
        int bodyY = method_46427() + headerHeight;
        int bodyHeight = field_22759 - headerHeight;
        // With height 200 and rowHeight 20 the body is 180 tall, giving 9 rows; with 15 rows
        // maxOffset is 6. Math.max keeps at least one row even when the body is shorter than a
        // row.
        int visibleRows = Math.max(1, bodyHeight / rowHeight);
        int maxOffset = Math.max(0, rows.size() - visibleRows);
        // Clamped on every frame, so an offset set elsewhere is pulled back into 0..maxOffset
        // before any row is drawn.
        this.scrollOffset = class_3532.method_15340(this.scrollOffset, 0, maxOffset);
        boolean showScrollbar = GuiScrollBar.isVisible(visibleRows, rows.size());
        int contentRight = GuiScrollBar.contentRight(method_55442(), showScrollbar);

        graphics.method_25294(method_46426(), method_46427(), method_55442(), method_55443(), theme.surface().panel());
        graphics.method_49601(method_46426(), method_46427(), field_22758, field_22759, theme.border().strong());
        graphics.method_25294(method_46426(), method_46427(), method_55442(), bodyY, theme.surface().header());
        int labelX = method_46426() + 8;
        // Columns sit at fixed distances from contentRight, so they stay right-aligned whether or
        // not the scrollbar takes width.
        int weightX = contentRight - 144;
        int minX = contentRight - 98;
        int maxX = contentRight - 58;
        int stateX = contentRight - 22;
        GuiTextRenderer.draw(graphics, class_310.method_1551().field_1772, "Task", labelX, method_46427() + 8, theme.text().secondary());
        GuiTextRenderer.draw(graphics, class_310.method_1551().field_1772, "W", weightX, method_46427() + 8, theme.text().secondary());
        GuiTextRenderer.draw(graphics, class_310.method_1551().field_1772, "Min", minX, method_46427() + 8, theme.text().secondary());
        GuiTextRenderer.draw(graphics, class_310.method_1551().field_1772, "Max", maxX, method_46427() + 8, theme.text().secondary());
        GuiTextRenderer.draw(graphics, class_310.method_1551().field_1772, "On", stateX, method_46427() + 8, theme.text().secondary());
        // Bounds the rows drawn in the loop to the body inside the one-pixel border and left of
        // contentRight; it is paired with method_44380 after the loop.
        graphics.method_44379(method_46426() + 1, bodyY + 1, contentRight - 1, method_55443() - 1);

        for (int localIndex = 0; localIndex < visibleRows; localIndex++) {
            int rowIndex = this.scrollOffset + localIndex;
            // Stops early when the last page holds fewer rows than visibleRows.
            if (rowIndex >= this.rows.size()) {
                break;
            }
            Row row = this.rows.get(rowIndex);
            int rowY = bodyY + localIndex * this.rowHeight;
            boolean selected = rowIndex == this.selectedRow;
            boolean hovered = mouseX >= method_46426() && mouseX <= contentRight
                    && mouseY >= rowY && mouseY <= rowY + this.rowHeight;
            int background = selected ? theme.surface().panelAlt() : theme.surface().panel();
            // Hover only lightens unselected rows, so the selected colour always stays as it is.
            if (hovered && !selected) {
                background = brighten(background, 0.08F);
            }

            // The fill stops one pixel short of the next row, leaving a line of the panel colour
            // between rows.
            graphics.method_25294(method_46426(), rowY, method_55442(), rowY + this.rowHeight - 1, background);
            GuiTextRenderer.draw(graphics, class_310.method_1551().field_1772, row.label(), labelX, rowY + 7, theme.text().primary());
            GuiTextRenderer.draw(graphics, class_310.method_1551().field_1772, Integer.toString(row.weight()), weightX, rowY + 7, theme.text().primary());
            GuiTextRenderer.draw(graphics, class_310.method_1551().field_1772, Integer.toString(row.min()), minX, rowY + 7, theme.text().primary());
            GuiTextRenderer.draw(graphics, class_310.method_1551().field_1772, Integer.toString(row.max()), maxX, rowY + 7, theme.text().primary());
            GuiTextRenderer.draw(graphics, class_310.method_1551().field_1772, row.enabled() ? "Y" : "N", stateX + 2, rowY + 7, row.enabled() ? theme.semanticColors().success() : theme.text().muted());
        }
        graphics.method_44380();

        GuiScrollBar.render(
                graphics,
                theme,
                bodyY,
                method_55443(),
                method_55442(),
                visibleRows,
                rows.size(),
                scrollOffset,
                GuiScrollBar.contains(mouseX, mouseY, bodyY, method_55443(), method_55442(), visibleRows, rows.size()),
                draggingScrollbar
        );
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Inactive, hidden or missed widgets decline the click so other widgets can take it.
        if (!this.field_22763 || !this.field_22764 || !method_25405(mouseX, mouseY)) {
            return false;
        }

        // Focus is set before any early return, so a click on the header or on empty space below
        // the rows still focuses the widget.
        method_25365(true);

        int visibleRows = Math.max(1, (field_22759 - rowHeight) / rowHeight);
        // The scrollbar is tested first, so a left click on it never also selects the row beneath.
        if (button == 0 && handleScrollbarClick(mouseX, mouseY, visibleRows)) {
            return true;
        }

        // With the widget at y 50 and rowHeight 20, mouseY 95 gives localY 25, which is local row
        // 1 plus scrollOffset; a negative localY is a header click.
        int localY = (int) mouseY - method_46427() - this.rowHeight;
        if (localY < 0) {
            return false;
        }

        int rowIndex = (localY / rowHeight) + this.scrollOffset;
        // The strip below the last drawn row selects nothing.
        if (rowIndex < 0 || rowIndex >= this.rows.size() || localY / rowHeight >= visibleRows) {
            return false;
        }

        ensureVisible(rowIndex);
        this.onSelect.accept(rowIndex);
        return true;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (!method_25405(mouseX, mouseY)) {
            return false;
        }

        int visibleRows = Math.max(1, (field_22759 - rowHeight) / rowHeight);
        int maxOffset = Math.max(0, rows.size() - visibleRows);
        // Only the sign of the wheel amount counts, so each event moves exactly one row, and a
        // positive amount moves toward the top.
        this.scrollOffset = class_3532.method_15340(this.scrollOffset - (int) Math.signum(verticalAmount), 0, maxOffset);
        return true;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Any other drag falls through to the inherited handling.
        if (this.draggingScrollbar && button == 0) {
            int bodyY = method_46427() + rowHeight;
            int visibleRows = Math.max(1, (field_22759 - rowHeight) / rowHeight);
            this.scrollOffset = GuiScrollBar.scrollOffsetForMouse(
                    mouseY,
                    this.scrollbarGrabOffset,
                    bodyY,
                    method_55443(),
                    visibleRows,
                    this.rows.size()
            );
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Consumes only the release that ends a scrollbar drag.
        if (button == 0 && this.draggingScrollbar) {
            this.draggingScrollbar = false;
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    /**
     * Starts a drag when the press lands on the scrollbar and scrolls at once, so a click on the
     * track jumps there without further movement.
     */
    private boolean handleScrollbarClick(double mouseX, double mouseY, int visibleRows) {
        int bodyY = method_46427() + rowHeight;
        if (!GuiScrollBar.contains(mouseX, mouseY, bodyY, method_55443(), method_55442(), visibleRows, rows.size())) {
            return false;
        }

        this.draggingScrollbar = true;
        int thumbTop = GuiScrollBar.thumbTop(bodyY, method_55443(), visibleRows, rows.size(), scrollOffset);
        int thumbHeight = GuiScrollBar.thumbHeight(bodyY, method_55443(), visibleRows, rows.size());
        // Keep the grab point when the thumb itself is clicked, otherwise center the thumb on the cursor
        this.scrollbarGrabOffset = mouseY >= thumbTop && mouseY <= thumbTop + thumbHeight
                ? mouseY - thumbTop
                : thumbHeight / 2.0D;
        this.scrollOffset = GuiScrollBar.scrollOffsetForMouse(
                mouseY,
                this.scrollbarGrabOffset,
                bodyY,
                method_55443(),
                visibleRows,
                rows.size()
        );
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Keys act only while the widget is focused and has rows, so the index arithmetic below
        // always has a last row.
        if (!this.field_22763 || !this.field_22764 || !method_25370() || this.rows.isEmpty()) {
            return false;
        }

        // GLFW key codes: 265 = up, 264 = down, 257 = enter, 32 = space
        if (keyCode == 265) {
            // Up stops at row 0 and down stops at the last row, so holding either key never leaves
            // the list.
            int target = Math.max(0, this.selectedRow - 1);
            ensureVisible(target);
            this.onSelect.accept(target);
            return true;
        }

        if (keyCode == 264) {
            int target = Math.min(this.rows.size() - 1, this.selectedRow + 1);
            ensureVisible(target);
            this.onSelect.accept(target);
            return true;
        }

        // Enter and space send the current selection again, scrolling it into view first.
        if (keyCode == 257 || keyCode == 32) {
            ensureVisible(this.selectedRow);
            this.onSelect.accept(this.selectedRow);
            return true;
        }

        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    protected void method_47399(class_6382 narration) {
        // Narration is passed to the inherited method_37021 with the same builder.
        method_37021(narration);
    }

    /**
     * Moves each colour channel the given fraction of the way toward 255 and keeps alpha
     * unchanged: a channel of 100 with 0.08 gains round(155 × 0.08) = 12, giving 112.
     */
    private static int brighten(int color, float amount) {
        int a = color >>> 24;
        int r = Math.min(255, ((color >>> 16) & 0xFF) + Math.round((255 - ((color >>> 16) & 0xFF)) * amount));
        int g = Math.min(255, ((color >>> 8) & 0xFF) + Math.round((255 - ((color >>> 8) & 0xFF)) * amount));
        int b = Math.min(255, (color & 0xFF) + Math.round((255 - (color & 0xFF)) * amount));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Scrolls as little as possible. With offset 3 and 9 visible rows, rows 3 to 11 show; index 14
     * sets the offset to 14 − 9 + 1 = 6, and index 1 sets it to 1.
     */
    private void ensureVisible(int index) {
        int visibleRows = Math.max(1, (field_22759 - rowHeight) / rowHeight);
        if (index < this.scrollOffset) {
            this.scrollOffset = index;
            return;
        }
        int maxVisibleIndex = this.scrollOffset + visibleRows - 1;
        if (index > maxVisibleIndex) {
            this.scrollOffset = Math.max(0, index - visibleRows + 1);
        }
    }

    /**
     * One table line: label, weight, min and max are drawn as text and enabled as Y or N.
     */
    @Environment(EnvType.CLIENT)
    public record Row(String id, String label, int weight, int min, int max, boolean enabled) {
    }
}
