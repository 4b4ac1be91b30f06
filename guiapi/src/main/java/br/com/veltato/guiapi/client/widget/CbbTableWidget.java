/*
 * Draws a scrollable, selectable table with a header row and equal-height body rows. Column 0 can
 * lead with a Cobblemon portrait, a type icon or an item, and one chosen column can show a strip
 * of item icons. Row height, header height and leading-visual width are computed once in the
 * constructor from all rows, so drawing and every input handler share the same grid. Clicks,
 * wheel, scrollbar drags and keys all move the view through setScrollOffset and report choices
 * through onSelect. The widget never changes selectedRowId itself, so a new selection appears only
 * in a widget built with the new id. Dragging over a portrait's interaction area rotates that
 * row's portrait, and per-row angles are kept for the widget's lifetime.
 */
package br.com.veltato.guiapi.client.widget;

import br.com.veltato.guiapi.api.GuiTheme;
import br.com.veltato.guiapi.client.screen.GuiCobblemonPortraitRenderer;
import br.com.veltato.guiapi.client.text.GuiTextRenderer;
import br.com.veltato.guiapi.client.theme.GuiThemeLoader;
import br.com.veltato.guiapi.document.GuiCobblemonPortraitRenderConfig;
import br.com.veltato.guiapi.document.GuiCobblemonPortraitVisual;
import br.com.veltato.guiapi.document.GuiCobblemonTypeIconVisual;
import br.com.veltato.guiapi.document.GuiCornerRadii;
import br.com.veltato.guiapi.document.GuiTextStyle;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.client.gui.TypeIcon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.stream.IntStream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3532;
import net.minecraft.class_5481;
import net.minecraft.class_6382;

/**
 * Keeps layout derived at construction (effective row and header heights, leading visual width)
 * together with mutable interaction state: the scroll offset, the scrollbar drag and the portrait
 * drag.
 */
@Environment(EnvType.CLIENT)
public final class CbbTableWidget extends class_339 {
    /**
     * Rotation per pixel of mouse movement during a portrait drag; e.g. a 20 pixel horizontal drag
     * adds 15 to rotationY.
     */
    private static final float MOUSE_ROTATION_SENSITIVITY = 0.75f;
    /**
     * Fill and outline colours for a portrait's interaction box, drawn only when the portrait's
     * showInteractionArea is set.
     */
    private static final int PORTRAIT_INTERACTION_AREA_FILL = 0x2248B4FF;
    private static final int PORTRAIT_INTERACTION_AREA_OUTLINE = 0xCC48B4FF;

    private final List<Column> columns;
    private final List<Row> rows;
    private final Consumer<String> onSelect;
    private final IntConsumer onScrollOffsetChanged;
    /**
     * Compared with Row.id to mark the selected row; a null or unmatched id marks no row, and
     * keyboard navigation then starts from row 0.
     */
    private final String selectedRowId;
    /**
     * When true, header and row heights grow to fit each text style's line height and text is
     * centered vertically; when false, text sits at fixed offsets below the row or header top.
     */
    private final boolean respectTextStyleScale;
    /**
     * Minimum row height requested by the caller; effectiveRowHeight never falls below it.
     */
    private final int rowHeight;
    /**
     * Height of every body row, fixed at construction and used as the divisor for all row-index
     * and visible-row math in drawing and input handling.
     */
    private final int effectiveRowHeight;
    private final int effectiveHeaderHeight;
    /**
     * Width of the slot shared by first-column portraits, type icons and items, so text in column
     * 0 starts at the same x in every row that has a leading visual.
     */
    private final int effectiveLeadingVisualWidth;
    private final GuiCobblemonPortraitRenderConfig defaultPortraitRenderConfig;
    /**
     * Scale applied to layout constants through contentScaled and passed to the text renderer.
     */
    private final float documentScale;
    private final GuiCobblemonPortraitRenderer portraitRenderer = new GuiCobblemonPortraitRenderer();
    /**
     * Rotation per row id, created on the first drag movement and kept while the widget lives;
     * rows never dragged render at zero rotation.
     */
    private final Map<String, RotationState> portraitRotationStates = new HashMap<>();
    /**
     * Index of the first visible row. After construction it changes only through setScrollOffset,
     * so the callback sees every change.
     */
    private int scrollOffset;
    private boolean draggingScrollbar;
    /**
     * Distance from the thumb top to the grab point, kept so the thumb stays under the same point
     * of the cursor while dragging.
     */
    private double scrollbarGrabOffset;
    /**
     * Id of the row whose portrait is being rotated, or null when no portrait drag is active; it
     * is checked before the scrollbar drag in the drag and release handlers.
     */
    private String draggingPortraitRowId;
    private boolean draggingPortraitInvert;
    /**
     * Last mouse position seen during a portrait drag; each drag event rotates by the movement
     * since this point, not by dragX or dragY.
     */
    private double lastPortraitMouseX;
    private double lastPortraitMouseY;

    /**
     * Stores the lists as given and derives the layout. documentScale and respectTextStyleScale
     * are assigned before the resolve calls because contentScaled and the height logic read them,
     * and the row height is resolved before the header height because the header falls back to it.
     */
    public CbbTableWidget(
        int x,
        int y,
        int width,
        int height,
        List<Column> columns,
        List<Row> rows,
        String selectedRowId,
        Consumer<String> onSelect,
        IntConsumer onScrollOffsetChanged,
        int rowHeight,
        int initialScrollOffset,
        GuiCobblemonPortraitRenderConfig defaultPortraitRenderConfig,
        float documentScale,
        boolean respectTextStyleScale
    ) {
        super(x, y, width, height, class_2561.method_43470("Table"));
        this.columns = columns;
        this.rows = rows;
        this.selectedRowId = selectedRowId;
        this.onSelect = onSelect;
        this.onScrollOffsetChanged = onScrollOffsetChanged;
        this.respectTextStyleScale = respectTextStyleScale;
        this.rowHeight = rowHeight;
        // Non-finite or non-positive scales fall back to 1.0, e.g. NaN or -2 both become 1.0.
        this.documentScale = Float.isFinite(documentScale) && documentScale > 0.0f ? documentScale : 1.0f;
        this.effectiveRowHeight = resolveEffectiveRowHeight(rows);
        this.effectiveHeaderHeight = resolveEffectiveHeaderHeight(columns, this.effectiveRowHeight);
        this.effectiveLeadingVisualWidth = resolveLeadingVisualWidth(rows);
        // A negative initial offset becomes 0. An offset past the end is kept here and clamped on
        // the first draw, which then reports the corrected value through onScrollOffsetChanged.
        this.scrollOffset = Math.max(0, initialScrollOffset);
        this.defaultPortraitRenderConfig = defaultPortraitRenderConfig == null
            ? GuiCobblemonPortraitRenderConfig.defaults()
            : defaultPortraitRenderConfig.withDefaults();
    }

    /**
     * Same as the full constructor with respectTextStyleScale off, so text sits at fixed offsets
     * and the header height equals the row height.
     */
    public CbbTableWidget(
        int x,
        int y,
        int width,
        int height,
        List<Column> columns,
        List<Row> rows,
        String selectedRowId,
        Consumer<String> onSelect,
        IntConsumer onScrollOffsetChanged,
        int rowHeight,
        int initialScrollOffset,
        GuiCobblemonPortraitRenderConfig defaultPortraitRenderConfig,
        float documentScale
    ) {
        this(x, y, width, height, columns, rows, selectedRowId, onSelect, onScrollOffsetChanged, rowHeight, initialScrollOffset, defaultPortraitRenderConfig, documentScale, false);
    }

    /**
     * Same as above with a document scale of 1.
     */
    public CbbTableWidget(
        int x,
        int y,
        int width,
        int height,
        List<Column> columns,
        List<Row> rows,
        String selectedRowId,
        Consumer<String> onSelect,
        IntConsumer onScrollOffsetChanged,
        int rowHeight,
        int initialScrollOffset,
        GuiCobblemonPortraitRenderConfig defaultPortraitRenderConfig
    ) {
        this(x, y, width, height, columns, rows, selectedRowId, onSelect, onScrollOffsetChanged, rowHeight, initialScrollOffset, defaultPortraitRenderConfig, 1.0f);
    }

    /**
     * Same as above with the default portrait config and a document scale of 1.
     */
    public CbbTableWidget(
        int x,
        int y,
        int width,
        int height,
        List<Column> columns,
        List<Row> rows,
        String selectedRowId,
        Consumer<String> onSelect,
        IntConsumer onScrollOffsetChanged,
        int rowHeight,
        int initialScrollOffset
    ) {
        this(x, y, width, height, columns, rows, selectedRowId, onSelect, onScrollOffsetChanged, rowHeight, initialScrollOffset, GuiCobblemonPortraitRenderConfig.defaults(), 1.0f);
    }

    /**
     * Draws the frame, header titles with dividers, the visible rows and then the scrollbar, in
     * that order. Visible rows and column widths are recomputed every frame from the widget's
     * current size.
     */
    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float delta) {
        GuiTheme theme = GuiThemeLoader.theme();
        int headerHeight = effectiveHeaderHeight;
        int bodyY = method_46427() + headerHeight;
        int bodyHeight = field_22759 - headerHeight;
        // Counts only rows that fit fully, with a minimum of 1; e.g. field_22759 100, header 24
        // and row 24 give 76 / 24 = 3 rows.
        int visibleRows = Math.max(1, bodyHeight / effectiveRowHeight);
        int maxOffset = Math.max(0, rows.size() - visibleRows);
        // Re-clamps the offset every frame, e.g. 10 rows with 3 visible allow offsets 0 to 7. A
        // value outside that range is corrected and reported through onScrollOffsetChanged.
        setScrollOffset(class_3532.method_15340(scrollOffset, 0, maxOffset));
        boolean showScrollbar = GuiScrollBar.isVisible(visibleRows, rows.size());
        int contentRight = GuiScrollBar.contentRight(method_55442(), showScrollbar);
        int panelBackground = GuiThemeLoader.metadataFirstColor(theme.surface().panel(), "theme.table.rowBackground");
        int headerBackground = GuiThemeLoader.metadataFirstColor(theme.surface().header(), "theme.table.headerBackground");
        int headerText = GuiThemeLoader.metadataFirstColor(theme.text().secondary(), "theme.table.headerText");
        int divider = GuiThemeLoader.metadataFirstColor(theme.border().subtle(), "theme.table.divider");
        int selectedBackground = GuiThemeLoader.metadataFirstColor(theme.surface().panelAlt(), "theme.table.rowSelected");
        int selectedBorder = GuiThemeLoader.metadataFirstColor(theme.border().active(), "theme.table.rowSelectedBorder");
        // The hover fallback is derived from the already resolved panel colour, so it follows a
        // metadata override of the row background.
        int hoverBackground = GuiThemeLoader.metadataFirstColor(GuiThemeLoader.brighten(panelBackground, 0.08f), "theme.table.rowHover");
        // The selected-row glow is optional: the table key is tried first, then the shared
        // selected-row shadow key, and when both give null no glow is drawn.
        Integer selectedGlow = GuiThemeLoader.metadataColorOrNull("theme.table.rowSelectedGlow");
        if (selectedGlow == null) {
            selectedGlow = GuiThemeLoader.metadataColorOrNull("theme.shadows.selectedRow");
        }
        graphics.method_25294(method_46426(), method_46427(), method_55442(), method_55443(), panelBackground);
        graphics.method_49601(method_46426(), method_46427(), field_22758, field_22759, GuiThemeLoader.metadataFirstColor(theme.border().strong(), "theme.outlines.outerBorder"));
        graphics.method_25294(method_46426(), method_46427(), method_55442(), bodyY, headerBackground);
        // Divider along the bottom of the header, ending at contentRight so it stops short of the
        // scrollbar column.
        graphics.method_25294(method_46426() + 1, bodyY - 1, contentRight - 1, bodyY, divider);

        // Computed once per frame and shared by the header and row loops, so titles and cells use
        // the same column positions.
        List<Integer> effectiveWidths = effectiveColumnWidths(showScrollbar);
        // Header and rows both start columns contentScaled(8) in from the left edge;
        // startPortraitDrag repeats this offset to locate portraits for hit testing.
        int currentX = method_46426() + contentScaled(8);
        graphics.method_44379(method_46426() + 1, method_46427() + 1, contentRight - 1, bodyY - 1);
        for (int index = 0; index < columns.size(); index++) {
            Column column = columns.get(index);
            int columnWidth = effectiveWidths.get(index);
            // Limits the column to the space left before contentRight minus a margin. Once a
            // column has no room, the loop stops, so that column and all later ones are skipped.
            int availableWidth = Math.max(0, Math.min(columnWidth, contentRight - currentX - contentScaled(6)));
            if (availableWidth <= 0) {
                break;
            }
            // Text gets the column width minus padding, but never less than contentScaled(12).
            int textWidth = Math.max(contentScaled(12), availableWidth - contentScaled(8));
            class_5481 title = GuiTextRenderer.trim(class_310.method_1551().field_1772, column.title(), textWidth, column.style(), headerText, false, documentScale);
            // With style scaling, the title is centered vertically in the header; otherwise it
            // sits contentScaled(8) below the widget top.
            if (respectTextStyleScale) {
                GuiTextRenderer.drawAligned(graphics, class_310.method_1551().field_1772, title, currentX, alignedTextY(method_46427(), headerHeight, column.style()), textWidth, column.style(), headerText, false, documentScale);
            } else {
                GuiTextRenderer.draw(graphics, class_310.method_1551().field_1772, title, currentX, method_46427() + contentScaled(8), headerText, documentScale);
            }
            // Dividers go only between columns, contentScaled(4) left of where the next column
            // starts, and never past contentRight - 1.
            if (index < columns.size() - 1) {
                int dividerX = Math.min(contentRight - 1, currentX + columnWidth - contentScaled(4));
                graphics.method_25294(dividerX, method_46427() + contentScaled(4), dividerX + 1, bodyY - contentScaled(4), GuiThemeLoader.multiplyAlpha(divider, 0.75f));
            }
            currentX += columnWidth;
        }
        graphics.method_44380();

        graphics.method_44379(method_46426() + 1, bodyY + 1, contentRight - 1, method_55443() - 1);
        // Draws at most visibleRows rows starting at scrollOffset; the break handles a last page
        // with fewer rows.
        for (int localIndex = 0; localIndex < visibleRows; localIndex++) {
            int rowIndex = scrollOffset + localIndex;
            if (rowIndex >= rows.size()) {
                break;
            }
            Row row = rows.get(rowIndex);
            int rowY = bodyY + (localIndex * effectiveRowHeight);
            boolean selected = row.id().equals(selectedRowId);
            // The hover band ends at contentRight, so a mouse over the scrollbar does not
            // highlight a row.
            boolean hovered = mouseX >= method_46426() && mouseX <= contentRight
                && mouseY >= rowY && mouseY <= rowY + effectiveRowHeight;
            // Selection takes priority over hover, so a selected row keeps its selected background
            // under the mouse.
            int background = selected ? selectedBackground : panelBackground;
            if (hovered && !selected) {
                background = hoverBackground;
            }
            GuiCornerRadii rowRadii = GuiCornerRadii.uniform(theme.shapeRadii().tableRow());
            // The glow is drawn first, and the fill and outline are drawn over it. Shadow strength
            // is passed as at least 1.
            if (selectedGlow != null && selected) {
                GuiShapeRenderer.drawGlowOutline(graphics, method_46426() + 1, rowY, field_22758 - 2, effectiveRowHeight - 1, selectedGlow, Math.max(1, theme.shadowStrength()), rowRadii);
            }
            GuiShapeRenderer.fillRoundedRect(graphics, method_46426() + 1, rowY, field_22758 - 2, effectiveRowHeight - 1, background, rowRadii);
            if (selected) {
                GuiShapeRenderer.drawRoundedOutline(graphics, method_46426() + 1, rowY, field_22758 - 2, effectiveRowHeight - 1, selectedBorder, rowRadii);
                // Selected rows also get a narrow accent bar in the border colour, inside the left
                // padding before cellX (from contentScaled(4) to contentScaled(6)).
                graphics.method_25294(method_46426() + contentScaled(4), rowY + contentScaled(3), method_46426() + contentScaled(6), rowY + effectiveRowHeight - contentScaled(4), selectedBorder);
            }

            int cellX = method_46426() + contentScaled(8);
            for (int columnIndex = 0; columnIndex < columns.size(); columnIndex++) {
                // Rows with fewer cells than columns show empty text in the missing columns; extra
                // cells are never drawn.
                String value = columnIndex < row.cells().size() ? row.cells().get(columnIndex) : "";
                int columnWidth = effectiveWidths.get(columnIndex);
                int availableWidth = Math.max(0, Math.min(columnWidth, contentRight - cellX - contentScaled(6)));
                if (availableWidth <= 0) {
                    break;
                }
                int textX = cellX;
                // Only column 0 gets a leading visual, chosen in this order: portrait, then type
                // icon, then a non-empty item. Each branch yields the x where text begins.
                if (columnIndex == 0) {
                    if (row.portrait() != null) {
                        textX = renderPortrait(graphics, row, cellX, rowY, delta);
                    } else if (row.typeIcon() != null) {
                        textX = renderTypeIcon(graphics, row, cellX, rowY);
                    } else if (row.icon() != null && !row.icon().method_7960()) {
                        // Centers the item in the shared slot, e.g. a slot of 36 and an icon of 16
                        // put it 10 pixels in.
                        int iconX = cellX + Math.max(0, (effectiveLeadingVisualWidth - row.iconSize()) / 2);
                        // Centered vertically, but never closer than contentScaled(2) to the row
                        // top.
                        GuiTextures.renderItem(graphics, row.icon(), iconX, rowY + Math.max(contentScaled(2), (effectiveRowHeight - row.iconSize()) / 2), row.iconSize());
                        textX = cellX + effectiveLeadingVisualWidth + contentScaled(4);
                    }
                }
                // The strip starts at the cell's left edge, and the cell's text then begins after
                // the last icon drawn.
                if (!row.icons().isEmpty() && columnIndex == row.iconColumnIndex()) {
                    textX = renderIconStrip(graphics, row, cellX, rowY, availableWidth);
                }
                // Inactive rows only change text colour; clicks and keys still select them.
                int rowTextColor = row.active()
                    ? GuiThemeLoader.metadataFirstColor(theme.text().primary(), "theme.table.rowText", "theme.text.primary")
                    : GuiThemeLoader.metadataFirstColor(theme.text().muted(), "theme.states.disabled.text", "theme.text.muted");
                // Subtracts the space taken by a leading visual or strip, e.g. 120 available with
                // text starting 40 in gives 120 - 40 - 8 = 72 at scale 1.
                int textWidth = Math.max(contentScaled(12), availableWidth - (textX - cellX) - contentScaled(8));
                class_5481 trimmed = GuiTextRenderer.trim(class_310.method_1551().field_1772, value, textWidth, row.textStyle(), rowTextColor, false, documentScale);
                if (respectTextStyleScale) {
                    GuiTextRenderer.drawAligned(graphics, class_310.method_1551().field_1772, trimmed, textX, alignedTextY(rowY, effectiveRowHeight, row.textStyle()), textWidth, row.textStyle(), rowTextColor, false, documentScale);
                } else {
                    // Without style scaling, cell text sits a fixed contentScaled(7) below the row
                    // top.
                    GuiTextRenderer.draw(graphics, class_310.method_1551().field_1772, trimmed, textX, rowY + contentScaled(7), rowTextColor, documentScale);
                }
                cellX += columnWidth;
            }
        }
        graphics.method_44380();

        // The scrollbar is drawn last, over the rows. Its hover flag comes from the same
        // GuiScrollBar.contains test that click handling uses.
        GuiScrollBar.render(graphics, theme, bodyY, method_55443(), method_55442(), visibleRows, rows.size(), scrollOffset,
            GuiScrollBar.contains(mouseX, mouseY, bodyY, method_55443(), method_55442(), visibleRows, rows.size()),
            draggingScrollbar);
    }

    /**
     * Handles a press. On button 0 the scrollbar is tested first, then the row under the cursor is
     * found from its offset below the header. Any button selects that row, and button 0 on a
     * rotatable portrait also starts a rotation drag.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!field_22763 || !field_22764 || !method_25405(mouseX, mouseY)) {
            return false;
        }
        method_25365(true);
        int visibleRows = Math.max(1, (field_22759 - effectiveHeaderHeight) / effectiveRowHeight);
        if (button == 0 && handleScrollbarClick(mouseX, mouseY, visibleRows)) {
            return true;
        }
        // A press on the header gives a negative localY and is not consumed.
        int localY = (int) mouseY - method_46427() - effectiveHeaderHeight;
        if (localY < 0) {
            return false;
        }
        // E.g. row height 24, localY 55 and offset 2: 55 / 24 = 2, so row index 4. A press below
        // the last row, or below the last drawn row, returns false.
        int rowIndex = (localY / effectiveRowHeight) + scrollOffset;
        if (rowIndex < 0 || rowIndex >= rows.size() || localY / effectiveRowHeight >= visibleRows) {
            return false;
        }
        Row row = rows.get(rowIndex);
        // Both paths scroll the row into view and select it; the portrait path only adds drag
        // state, so pressing on a portrait still selects its row.
        if (button == 0 && startPortraitDrag(row, mouseX, mouseY, rowIndex)) {
            ensureVisible(rowIndex);
            onSelect.accept(row.id());
            return true;
        }
        ensureVisible(rowIndex);
        onSelect.accept(row.id());
        return true;
    }

    /**
     * Moves one row per wheel event whatever the amount, using only the sign of verticalAmount; a
     * positive amount moves toward the top. horizontalAmount is ignored.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (!method_25405(mouseX, mouseY)) {
            return false;
        }
        int visibleRows = Math.max(1, (field_22759 - effectiveHeaderHeight) / effectiveRowHeight);
        int maxOffset = Math.max(0, rows.size() - visibleRows);
        setScrollOffset(class_3532.method_15340(scrollOffset - (int) Math.signum(verticalAmount), 0, maxOffset));
        return true;
    }

    /**
     * Portrait rotation is handled before scrollbar dragging; any other drag goes to the
     * superclass.
     */
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && draggingPortraitRowId != null) {
            float direction = draggingPortraitInvert ? -1.0f : 1.0f;
            // computeIfAbsent creates the state on the first movement, so startPortraitDrag never
            // has to touch the map.
            RotationState currentState = portraitRotationStates.computeIfAbsent(draggingPortraitRowId, ignored -> new RotationState(0.0f, 0.0f));
            // Vertical movement changes rotationX, clamped to -90..90. E.g. moving up 40 pixels
            // gives a delta of -40, so rotationX rises by 30; an inverted portrait reverses the
            // sign.
            currentState.rotationX = class_3532.method_15363(
                currentState.rotationX - (float) (mouseY - lastPortraitMouseY) * MOUSE_ROTATION_SENSITIVITY * direction,
                -90.0f,
                90.0f
            );
            // Horizontal movement changes rotationY without any limit.
            currentState.rotationY += (float) ((mouseX - lastPortraitMouseX) * MOUSE_ROTATION_SENSITIVITY * direction);
            // Stores the position so the next event applies only the new movement.
            lastPortraitMouseX = mouseX;
            lastPortraitMouseY = mouseY;
            return true;
        }
        if (draggingScrollbar && button == 0) {
            int bodyY = method_46427() + effectiveHeaderHeight;
            int visibleRows = Math.max(1, (field_22759 - effectiveHeaderHeight) / effectiveRowHeight);
            // The offset is recomputed from the absolute mouse y and the grab offset, not added up
            // from dragY.
            setScrollOffset(GuiScrollBar.scrollOffsetForMouse(mouseY, scrollbarGrabOffset, bodyY, method_55443(), visibleRows, rows.size()));
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Ends whichever drag is active. The portrait's rotation state is kept, so the model stays at
     * its last angle.
     */
    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 0 && draggingPortraitRowId != null) {
            draggingPortraitRowId = null;
            draggingPortraitInvert = false;
            return true;
        }
        if (button == 0 && draggingScrollbar) {
            draggingScrollbar = false;
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    /**
     * Keys work only while focused and with at least one row. One key code moves to the previous
     * row, another to the next, and two more re-select the current row. Each case clamps at the
     * ends, scrolls into view and reports through onSelect.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!field_22763 || !field_22764 || !method_25370() || rows.isEmpty()) {
            return false;
        }
        // With no matching selected id this is 0, so moving forward lands on row 1 and moving back
        // stays on row 0.
        int currentIndex = currentIndex();
        if (keyCode == 265) {
            int target = Math.max(0, currentIndex - 1);
            ensureVisible(target);
            onSelect.accept(rows.get(target).id());
            return true;
        }
        if (keyCode == 264) {
            int target = Math.min(rows.size() - 1, currentIndex + 1);
            ensureVisible(target);
            onSelect.accept(rows.get(target).id());
            return true;
        }
        if (keyCode == 257 || keyCode == 32) {
            ensureVisible(currentIndex);
            onSelect.accept(rows.get(currentIndex).id());
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    protected void method_47399(class_6382 narration) {
        method_37021(narration);
    }

    /**
     * Linear search for the selected row. It returns 0 rather than -1 when nothing matches,
     * because callers use the result directly as an index.
     */
    private int currentIndex() {
        for (int index = 0; index < rows.size(); index++) {
            if (rows.get(index).id().equals(selectedRowId)) {
                return index;
            }
        }
        return 0;
    }

    /**
     * Starts a scrollbar drag when the press hits the scrollbar area. Pressing on the thumb keeps
     * the grab point; pressing the track centers the thumb on the cursor (e.g. a thumb height of
     * 30 gives a grab offset of 15), and the offset moves there at once.
     */
    private boolean handleScrollbarClick(double mouseX, double mouseY, int visibleRows) {
        int bodyY = method_46427() + effectiveHeaderHeight;
        if (!GuiScrollBar.contains(mouseX, mouseY, bodyY, method_55443(), method_55442(), visibleRows, rows.size())) {
            return false;
        }
        draggingScrollbar = true;
        int thumbTop = GuiScrollBar.thumbTop(bodyY, method_55443(), visibleRows, rows.size(), scrollOffset);
        int thumbHeight = GuiScrollBar.thumbHeight(bodyY, method_55443(), visibleRows, rows.size());
        scrollbarGrabOffset = mouseY >= thumbTop && mouseY <= thumbTop + thumbHeight
            ? mouseY - thumbTop
            : thumbHeight / 2.0;
        setScrollOffset(GuiScrollBar.scrollOffsetForMouse(mouseY, scrollbarGrabOffset, bodyY, method_55443(), visibleRows, rows.size()));
        return true;
    }

    /**
     * Scrolls as little as possible: a row above the view becomes the top row and a row below
     * becomes the bottom row. E.g. 3 visible rows, offset 0 and index 5 set the offset to 3; an
     * already visible row leaves the view unchanged.
     */
    private void ensureVisible(int index) {
        int visibleRows = Math.max(1, (field_22759 - effectiveHeaderHeight) / effectiveRowHeight);
        if (index < scrollOffset) {
            setScrollOffset(index);
            return;
        }
        int maxVisibleIndex = scrollOffset + visibleRows - 1;
        if (index > maxVisibleIndex) {
            setScrollOffset(Math.max(0, index - visibleRows + 1));
        }
    }

    /**
     * Only a real change reaches onScrollOffsetChanged, so the clamp on every draw does not fire
     * the callback each frame.
     */
    private void setScrollOffset(int scrollOffset) {
        if (this.scrollOffset == scrollOffset) {
            return;
        }
        this.scrollOffset = scrollOffset;
        onScrollOffsetChanged.accept(scrollOffset);
    }

    /**
     * Null or blank names give null; otherwise the trimmed name is looked up, and renderTypeIcon
     * checks the result for null.
     */
    private ElementalType resolveElementalType(String typeName) {
        if (typeName == null || typeName.isBlank()) {
            return null;
        }
        return ElementalTypes.get(typeName.trim());
    }

    /**
     * Column header data. The width is used as is when all columns fit and as a proportion
     * otherwise; a null style becomes the default.
     */
    @Environment(EnvType.CLIENT)
    public record Column(String id, String title, int width, GuiTextStyle style) {
        public Column(String id, String title, int width) {
            this(id, title, width, GuiTextStyle.DEFAULT);
        }

        public Column {
            style = style == null ? GuiTextStyle.DEFAULT : style;
        }
    }

    /**
     * One table row. cells map to columns by index. portrait, typeIcon and icon are alternatives
     * for the column 0 visual. icons and iconSizes form a strip in column iconColumnIndex.
     * portraitFallback is drawn when the portrait renderer returns false.
     */
    @Environment(EnvType.CLIENT)
    public record Row(
        String id,
        List<String> cells,
        class_1799 icon,
        int iconSize,
        GuiCobblemonPortraitVisual portrait,
        GuiCobblemonTypeIconVisual typeIcon,
        class_1799 portraitFallback,
        int portraitFallbackSize,
        List<class_1799> icons,
        List<Integer> iconSizes,
        int iconColumnIndex,
        boolean active,
        GuiTextStyle textStyle
    ) {
        /**
         * Item-only row with no portrait, type icon or strip, an empty fallback item and a
         * fallback size of 16.
         */
        public Row(String id, List<String> cells, class_1799 icon, int iconSize, boolean active) {
            this(id, cells, icon, iconSize, null, null, class_1799.field_8037, 16, List.of(), List.of(), 0, active, GuiTextStyle.DEFAULT);
        }

        /**
         * Portrait or type-icon row with an empty leading item. Because renderTypeIcon falls back
         * to that item, a type-icon row with an unknown primary type shows no visual.
         */
        public Row(String id, List<String> cells, GuiCobblemonPortraitVisual portrait, GuiCobblemonTypeIconVisual typeIcon, class_1799 portraitFallback, int portraitFallbackSize, boolean active) {
            this(id, cells, class_1799.field_8037, 16, portrait, typeIcon, portraitFallback, portraitFallbackSize, List.of(), List.of(), 0, active, GuiTextStyle.DEFAULT);
        }

        /**
         * Lists are copied so later edits to the caller's lists do not reach the row. A negative
         * iconColumnIndex becomes 0, and a null fallback item or style gets the default.
         */
        public Row {
            cells = cells == null ? List.of() : List.copyOf(cells);
            icons = icons == null ? List.of() : List.copyOf(icons);
            iconSizes = iconSizes == null ? List.of() : List.copyOf(iconSizes);
            iconColumnIndex = Math.max(0, iconColumnIndex);
            portraitFallback = portraitFallback == null ? class_1799.field_8037 : portraitFallback;
            textStyle = textStyle == null ? GuiTextStyle.DEFAULT : textStyle;
        }

        /**
         * Per-icon size, never below 16. A missing entry uses the row's iconSize; e.g. sizes [24]
         * with three icons give 24, then max(16, iconSize) twice.
         */
        private int iconSizeAt(int index) {
            if (index < 0 || index >= iconSizes.size()) {
                return Math.max(16, iconSize);
            }
            return Math.max(16, iconSizes.get(index));
        }

        private int portraitWidth() {
            return portrait == null ? 0 : portrait.width();
        }

        private int portraitHeight() {
            return portrait == null ? 0 : portrait.height();
        }

        /**
         * Fixed, unscaled heights of 18 or 36, while leadingVisualWidth scales the same sizes with
         * contentScaled.
         */
        private int typeIconHeight() {
            return typeIcon == null ? 0 : typeIcon.small() ? 18 : 36;
        }
    }

    /**
     * Rotation angles for one row's portrait, changed in place by the drag handler and read by
     * renderPortrait.
     */
    @Environment(EnvType.CLIENT)
    private static final class RotationState {
        private float rotationX;
        private float rotationY;

        private RotationState(float rotationX, float rotationY) {
            this.rotationX = rotationX;
            this.rotationY = rotationY;
        }
    }

    /**
     * Tallest visual over all rows, taken from the portrait, type icon, non-empty leading item and
     * strip icon sizes as drawn. An empty table gives 16.
     */
    private static int maxVisualHeight(List<Row> rows) {
        return rows.stream()
            .mapToInt(row -> Math.max(
                Math.max(row.portraitHeight(), Math.max(row.typeIconHeight(), row.icon() == null || row.icon().method_7960() ? 0 : row.iconSize())),
                IntStream.range(0, row.icons().size()).map(row::iconSizeAt).max().orElse(0)
            ))
            .max()
            .orElse(16);
    }

    /**
     * Tallest text line over all rows, measured at base size contentScaled(11) for each row's
     * style.
     */
    private int maxTextHeight(List<Row> rows) {
        return rows.stream()
            .mapToInt(row -> GuiTextRenderer.lineHeight(contentScaled(11), row.textStyle(), documentScale))
            .max()
            .orElse(contentScaled(11));
    }

    /**
     * The larger of the caller's minimum and the tallest visual plus contentScaled(8) padding;
     * e.g. rowHeight 20 and a 32-pixel portrait at scale 1 give 40.
     */
    private int resolveEffectiveRowHeight(List<Row> rows) {
        int visualHeight = maxVisualHeight(rows);
        if (respectTextStyleScale) {
            visualHeight = Math.max(visualHeight, maxTextHeight(rows));
        }
        return Math.max(rowHeight, visualHeight + contentScaled(8));
    }

    /**
     * Widest leading visual over all rows, never below contentScaled(16), so item rows keep a slot
     * of at least that width.
     */
    private int resolveLeadingVisualWidth(List<Row> rows) {
        int maxWidth = rows.stream()
            .mapToInt(this::leadingVisualWidth)
            .max()
            .orElse(contentScaled(16));
        return Math.max(contentScaled(16), maxWidth);
    }

    /**
     * Same order as drawing: portrait, then type icon, then item. Type icon widths are scaled
     * here, but portrait and item sizes are not.
     */
    private int leadingVisualWidth(Row row) {
        if (row == null) {
            return 0;
        }
        if (row.portrait() != null) {
            return row.portraitWidth();
        }
        if (row.typeIcon() != null) {
            return row.typeIcon().small() ? contentScaled(18) : contentScaled(36);
        }
        return row.icon() == null || row.icon().method_7960() ? 0 : row.iconSize();
    }

    /**
     * Without style scaling the header matches the row height. With it, the header also fits the
     * tallest column title plus contentScaled(8).
     */
    private int resolveEffectiveHeaderHeight(List<Column> columns, int fallbackHeight) {
        if (!respectTextStyleScale) {
            return fallbackHeight;
        }
        int headerTextHeight = columns.stream()
            .mapToInt(column -> GuiTextRenderer.lineHeight(contentScaled(11), column.style(), documentScale))
            .max()
            .orElse(contentScaled(11));
        return Math.max(fallbackHeight, headerTextHeight + contentScaled(8));
    }

    private int alignedTextY(int topY, int areaHeight, GuiTextStyle style) {
        int lineHeight = GuiTextRenderer.lineHeight(contentScaled(11), style, documentScale);
        return topY + Math.max(contentScaled(2), (areaHeight - lineHeight) / 2);
    }

    /**
     * Draws the portrait centered in the shared slot with the row's current rotation. It draws the
     * fallback item when the renderer returns false, optionally overlays the interaction box, and
     * returns the x where text begins.
     */
    private int renderPortrait(class_332 graphics, Row row, int cellX, int rowY, float delta) {
        GuiCobblemonPortraitVisual portrait = row.portrait();
        if (portrait == null) {
            return cellX;
        }
        int portraitX = cellX + Math.max(0, (effectiveLeadingVisualWidth - row.portraitWidth()) / 2);
        // startPortraitDrag computes this same position for hit testing, so the two calculations
        // must stay in step.
        int portraitY = rowY + Math.max(contentScaled(2), (effectiveRowHeight - portrait.height()) / 2);
        RotationState rotationState = portraitRotationStates.get(row.id());
        boolean rendered = portraitRenderer.render(
            graphics,
            row.id(),
            portrait,
            portraitX,
            portraitY,
            delta,
            defaultPortraitRenderConfig,
            rotationState == null ? 0.0f : rotationState.rotationX,
            rotationState == null ? 0.0f : rotationState.rotationY
        );
        if (!rendered && row.portraitFallback() != null && !row.portraitFallback().method_7960()) {
            // The requested fallback size, never below contentScaled(16) and never above the
            // smaller portrait side; e.g. a 40x32 portrait and size 48 give 32, centered in the
            // box.
            int fallbackSize = Math.min(Math.min(row.portraitWidth(), row.portraitHeight()), Math.max(contentScaled(16), row.portraitFallbackSize()));
            int fallbackX = portraitX + Math.max(0, (row.portraitWidth() - fallbackSize) / 2);
            int fallbackY = portraitY + Math.max(0, (row.portraitHeight() - fallbackSize) / 2);
            GuiTextures.renderItem(graphics, row.portraitFallback(), fallbackX, fallbackY, fallbackSize);
        }
        if (portrait.showInteractionArea()) {
            renderInteractionArea(graphics, interactionBounds(portraitX, portraitY, row.portraitWidth(), row.portraitHeight(), portrait));
        }
        return cellX + effectiveLeadingVisualWidth + contentScaled(4);
    }

    /**
     * Draws the type icon for the primary and optional secondary type. An unresolved primary type
     * falls back to the row's item, or to no visual with text starting at cellX.
     */
    private int renderTypeIcon(class_332 graphics, Row row, int cellX, int rowY) {
        GuiCobblemonTypeIconVisual typeIcon = row.typeIcon();
        if (typeIcon == null) {
            return cellX;
        }
        ElementalType primaryType = resolveElementalType(typeIcon.primaryType());
        if (primaryType == null) {
            if (row.icon() != null && !row.icon().method_7960()) {
                int fallbackIconX = cellX + Math.max(0, (effectiveLeadingVisualWidth - row.iconSize()) / 2);
                GuiTextures.renderItem(graphics, row.icon(), fallbackIconX, rowY + Math.max(contentScaled(2), (effectiveRowHeight - row.iconSize()) / 2), row.iconSize());
                return cellX + effectiveLeadingVisualWidth + contentScaled(4);
            }
            return cellX;
        }
        ElementalType secondaryType = resolveElementalType(typeIcon.secondaryType());
        // Same size that leadingVisualWidth reports for type icons, so the icon centers in the
        // shared slot.
        int iconSize = typeIcon.small() ? contentScaled(18) : contentScaled(36);
        float iconX = cellX + Math.max(0.0f, (effectiveLeadingVisualWidth - iconSize) / 2.0f);
        float iconY = rowY + Math.max(contentScaled(2), (effectiveRowHeight - iconSize) / 2.0f);
        new TypeIcon(iconX, iconY, primaryType, secondaryType, false, typeIcon.small(), 15.0f, 7.5f, typeIcon.opacity()).render(graphics);
        return cellX + effectiveLeadingVisualWidth + contentScaled(4);
    }

    /**
     * Lays icons left to right with a contentScaled(2) gap, skipping empty entries and stopping at
     * the first icon that would cross the cell's right margin. It returns the x after the last
     * icon drawn plus its gap, where the text begins.
     */
    private int renderIconStrip(class_332 graphics, Row row, int cellX, int rowY, int availableWidth) {
        int drawX = cellX;
        int gap = contentScaled(2);
        for (int index = 0; index < row.icons().size(); index++) {
            class_1799 icon = row.icons().get(index);
            int iconSize = row.iconSizeAt(index);
            if (icon == null || icon.method_7960()) {
                continue;
            }
            if (drawX + iconSize > cellX + availableWidth - contentScaled(4)) {
                break;
            }
            GuiTextures.renderItem(graphics, icon, drawX, rowY + Math.max(contentScaled(2), (effectiveRowHeight - iconSize) / 2), iconSize);
            drawX += iconSize + gap;
        }
        return drawX;
    }

    /**
     * Rebuilds where renderPortrait placed this row's portrait from the scroll offset and shared
     * layout, and starts a rotation drag when the press falls inside the interaction bounds.
     * Portraits without mouseRotation never start a drag.
     */
    private boolean startPortraitDrag(Row row, double mouseX, double mouseY, int rowIndex) {
        if (row.portrait() == null || !row.portrait().mouseRotation()) {
            return false;
        }
        int bodyY = method_46427() + effectiveHeaderHeight;
        int rowY = bodyY + ((rowIndex - scrollOffset) * effectiveRowHeight);
        int portraitX = method_46426() + contentScaled(8) + Math.max(0, (effectiveLeadingVisualWidth - row.portraitWidth()) / 2);
        int portraitY = rowY + Math.max(contentScaled(2), (effectiveRowHeight - row.portraitHeight()) / 2);
        int[] interactionBounds = interactionBounds(portraitX, portraitY, row.portraitWidth(), row.portraitHeight(), row.portrait());
        // Bounds are half-open: the right and bottom edges count as outside.
        if (mouseX < interactionBounds[0] || mouseX >= interactionBounds[0] + interactionBounds[2]
            || mouseY < interactionBounds[1] || mouseY >= interactionBounds[1] + interactionBounds[3]) {
            return false;
        }
        draggingPortraitRowId = row.id();
        draggingPortraitInvert = row.portrait().mouseRotationInvert();
        lastPortraitMouseX = mouseX;
        lastPortraitMouseY = mouseY;
        return true;
    }

    /**
     * Keeps the requested widths when they fit the inner width (widget minus padding and
     * scrollbar). Otherwise each width is scaled proportionally with a contentScaled(48) minimum,
     * room is left for each later column's minimum, and the last column gets the rest. E.g. inner
     * 300 with requests 200/200/200 gives 100, 100 and 100. With no inner width every column gets 0,
     * so none is drawn.
     */
    private List<Integer> effectiveColumnWidths(boolean showScrollbar) {
        int innerWidth = Math.max(0, field_22758 - contentScaled(16) - GuiScrollBar.reservedWidth(showScrollbar));
        if (columns.isEmpty() || innerWidth <= 0) {
            return Collections.nCopies(columns.size(), 0);
        }
        int totalRequested = columns.stream().mapToInt(Column::width).sum();
        // A zero or negative total also keeps the raw widths, which avoids dividing by zero below.
        if (totalRequested <= 0 || totalRequested <= innerWidth) {
            return columns.stream().map(Column::width).toList();
        }

        List<Integer> widths = new ArrayList<>(columns.size());
        int used = 0;
        int minColumnWidth = contentScaled(48);
        for (int index = 0; index < columns.size(); index++) {
            if (index == columns.size() - 1) {
                widths.add(Math.max(minColumnWidth, innerWidth - used));
                break;
            }
            int scaled = Math.max(minColumnWidth, Math.round(((float) columns.get(index).width() / totalRequested) * innerWidth));
            int remainingColumns = columns.size() - index - 1;
            int maxAllowed = Math.max(minColumnWidth, innerWidth - used - (remainingColumns * minColumnWidth));
            int clamped = Math.min(scaled, maxAllowed);
            widths.add(clamped);
            used += clamped;
        }
        return widths;
    }

    /**
     * Scales a layout constant by documentScale, rounding and keeping positive values at least 1;
     * zero and negative values pass through unchanged. E.g. 8 at 0.6 gives 5, and 1 at 0.2 gives
     * 1.
     */
    private int contentScaled(int value) {
        if (value <= 0) {
            return value;
        }
        return Math.max(1, Math.round(value * documentScale));
    }

    /**
     * The box defaults to the portrait size. A custom size stays centered on the portrait and is
     * then shifted by the offsets. Returns {x, y, width, height}; e.g. a 40x40 portrait at (10,10)
     * with a 20x20 area and offset (0,5) gives {20, 25, 20, 20}.
     */
    private static int[] interactionBounds(int portraitX, int portraitY, int portraitWidth, int portraitHeight, GuiCobblemonPortraitVisual portrait) {
        int interactionWidth = portrait.interactionWidth() > 0 ? portrait.interactionWidth() : portraitWidth;
        int interactionHeight = portrait.interactionHeight() > 0 ? portrait.interactionHeight() : portraitHeight;
        int interactionX = portraitX + ((portraitWidth - interactionWidth) / 2) + portrait.interactionOffsetX();
        int interactionY = portraitY + ((portraitHeight - interactionHeight) / 2) + portrait.interactionOffsetY();
        return new int[] { interactionX, interactionY, interactionWidth, interactionHeight };
    }

    /**
     * Takes {x, y, width, height}. The fill call gets right and bottom edges computed from width
     * and height, while the outline call gets width and height directly.
     */
    private static void renderInteractionArea(class_332 graphics, int[] interactionBounds) {
        graphics.method_25294(
            interactionBounds[0],
            interactionBounds[1],
            interactionBounds[0] + interactionBounds[2],
            interactionBounds[1] + interactionBounds[3],
            PORTRAIT_INTERACTION_AREA_FILL
        );
        graphics.method_49601(
            interactionBounds[0],
            interactionBounds[1],
            interactionBounds[2],
            interactionBounds[3],
            PORTRAIT_INTERACTION_AREA_OUTLINE
        );
    }
}
