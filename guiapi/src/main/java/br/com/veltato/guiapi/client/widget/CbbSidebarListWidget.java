/*
 * Draws a scrollable vertical list of entries and reports a chosen row's id through a consumer.
 * Each row shows a portrait, an item icon or a status dot, then a trimmed title and a
 * right-aligned badge. Row height is fixed once in the constructor, and the render, click, wheel,
 * drag and key handlers all divide the widget height by it to get the visible row count, so their
 * row math agrees. A left press grabs the scrollbar, starts a portrait rotation drag or just
 * selects a row; drags update whichever grab is active, and release ends it. Every scroll change
 * goes through setScrollOffset, and per-entry rotation angles persist across frames in a map keyed
 * by entry id.
 */
package br.com.veltato.guiapi.client.widget;

import br.com.veltato.guiapi.api.GuiTheme;
import br.com.veltato.guiapi.client.screen.GuiCobblemonPortraitRenderer;
import br.com.veltato.guiapi.client.text.GuiTextRenderer;
import br.com.veltato.guiapi.client.theme.GuiThemeLoader;
import br.com.veltato.guiapi.document.GuiCobblemonPortraitRenderConfig;
import br.com.veltato.guiapi.document.GuiCobblemonPortraitVisual;
import br.com.veltato.guiapi.document.GuiCornerRadii;
import br.com.veltato.guiapi.document.GuiTextStyle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;

/**
 * Widget de sidebar com lista vertical de entradas.
 */
@Environment(EnvType.CLIENT)
public final class CbbSidebarListWidget extends net.minecraft.class_339 {
    /**
     * One row of the list; id is matched against the widget's selected id and passed to the
     * selection consumer, and it keys the per-portrait rotation state.
     */
    @Environment(EnvType.CLIENT)
    public record Entry(String id, String title, String badge, class_1799 icon, int iconSize,
            GuiCobblemonPortraitVisual portrait, class_1799 portraitFallback, int portraitFallbackSize,
            boolean online, GuiTextStyle titleStyle, GuiTextStyle badgeStyle) {
        /**
         * Short form for rows without a portrait: empty fallback stack, fallback size 16 and
         * default text styles.
         */
        public Entry(String id, String title, String badge, class_1799 icon, int iconSize, boolean online) {
            this(id, title, badge, icon, iconSize, null, class_1799.field_8037, 16, online, GuiTextStyle.DEFAULT,
                GuiTextStyle.DEFAULT);
        }

        /**
         * Null fallback and null styles are swapped for the empty stack and DEFAULT, so render
         * code calls methods on them without null checks.
         */
        public Entry {
            portraitFallback = portraitFallback == null ? class_1799.field_8037 : portraitFallback;
            titleStyle = titleStyle == null ? GuiTextStyle.DEFAULT : titleStyle;
            badgeStyle = badgeStyle == null ? GuiTextStyle.DEFAULT : badgeStyle;
        }

        /**
         * Zero when there is no portrait, so the height scan in maxVisualHeight treats such rows
         * as having no portrait.
         */
        private int portraitWidth() {
            return this.portrait == null ? 0 : this.portrait.width();
        }

        private int portraitHeight() {
            return this.portrait == null ? 0 : this.portrait.height();
        }
    }

    /**
     * Rotation change per pixel of mouse movement; a 10-pixel drag changes the angle by 7.5.
     */
    private static final float MOUSE_ROTATION_SENSITIVITY = 0.75F;
    private static final int PORTRAIT_INTERACTION_AREA_FILL = 0x2248B4FF;
    private static final int PORTRAIT_INTERACTION_AREA_OUTLINE = 0xCC48B4FF;

    private final java.util.List<Entry> entries;
    private final java.util.function.Consumer<String> onSelect;
    private final java.util.function.IntConsumer onScrollOffsetChanged;
    private final String selectedId;
    private final int rowHeight;
    /**
     * Actual row pitch used everywhere, never smaller than rowHeight.
     */
    private final int effectiveRowHeight;
    private final GuiCobblemonPortraitRenderConfig defaultPortraitRenderConfig;
    private final float documentScale;
    private final GuiCobblemonPortraitRenderer portraitRenderer = new GuiCobblemonPortraitRenderer();
    /**
     * Entries get a state only when first dragged; until then the portrait is rendered with both
     * angles at zero.
     */
    private final java.util.Map<String, RotationState> portraitRotationStates = new java.util.HashMap<>();
    /**
     * Index of the first visible entry, counted in entries rather than pixels.
     */
    private int scrollOffset;
    private boolean draggingScrollbar;
    /**
     * Distance from the thumb top to the cursor at grab time, kept so dragging does not make the
     * thumb jump.
     */
    private double scrollbarGrabOffset;
    private String draggingPortraitEntryId;
    private boolean draggingPortraitInvert;
    private double lastPortraitMouseX;
    private double lastPortraitMouseY;

    public CbbSidebarListWidget(int x, int y, int width, int height, java.util.List<Entry> entries, String selectedId,
            java.util.function.Consumer<String> onSelect, int rowHeight) {
        this(x, y, width, height, entries, selectedId, onSelect, rowHeight, scrollOffset -> { }, 0,
            GuiCobblemonPortraitRenderConfig.defaults(), 1.0F);
    }

    public CbbSidebarListWidget(int x, int y, int width, int height, java.util.List<Entry> entries, String selectedId,
            java.util.function.Consumer<String> onSelect, int rowHeight,
            GuiCobblemonPortraitRenderConfig defaultPortraitRenderConfig) {
        this(x, y, width, height, entries, selectedId, onSelect, rowHeight, scrollOffset -> { }, 0,
                defaultPortraitRenderConfig, 1.0F);
    }

    public CbbSidebarListWidget(int x, int y, int width, int height, java.util.List<Entry> entries, String selectedId,
            java.util.function.Consumer<String> onSelect, int rowHeight,
            java.util.function.IntConsumer onScrollOffsetChanged, int initialScrollOffset,
            GuiCobblemonPortraitRenderConfig defaultPortraitRenderConfig, float documentScale) {
        super(x, y, width, height, net.minecraft.class_2561.method_43470("Sidebar List"));
        this.entries = entries;
        this.onSelect = onSelect;
        this.onScrollOffsetChanged = onScrollOffsetChanged;
        this.selectedId = selectedId;
        this.rowHeight = rowHeight;
        // Must be assigned before the next line, because contentScaled reads it; NaN, infinite,
        // zero or negative scales become 1.
        this.documentScale = Float.isFinite(documentScale) && documentScale > 0 ? documentScale : 1.0F;
        // Example at scale 1: rowHeight 20 and a tallest icon of 16 give max(20, 16 + 8) = 24.
        this.effectiveRowHeight = Math.max(rowHeight, maxVisualHeight(entries) + contentScaled(8));
        // Only the lower bound is enforced here; the upper bound is applied on the first render,
        // once the visible row count is known.
        this.scrollOffset = Math.max(0, initialScrollOffset);
        this.defaultPortraitRenderConfig = defaultPortraitRenderConfig == null
                ? GuiCobblemonPortraitRenderConfig.defaults()
                : defaultPortraitRenderConfig.withDefaults();
    }

    @Override
    protected void method_48579(net.minecraft.class_332 graphics, int mouseX, int mouseY, float delta) {
        GuiTheme theme = GuiThemeLoader.theme();
        graphics.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + this.field_22758,
                this.method_46427() + this.field_22759, theme.surface().panel());
        graphics.method_49601(this.method_46426(), this.method_46427(), this.field_22758, this.field_22759,
                theme.border().strong());
        // Whole rows only, at least one; height 100 with pitch 24 gives 4 rows, and with 10
        // entries maxScroll is 6.
        int visibleRows = Math.max(1, this.field_22759 / this.effectiveRowHeight);
        int maxScroll = Math.max(0, this.entries.size() - visibleRows);
        // Re-clamping every frame keeps the offset valid if the height changes; a clamp that moves
        // the offset also notifies the listener.
        this.setScrollOffset(net.minecraft.class_3532.method_15340(this.scrollOffset, 0, maxScroll));
        boolean showScrollbar = GuiScrollBar.isVisible(visibleRows, this.entries.size());
        // Right edge of the row content, pulled in to leave room for the scrollbar when it is
        // shown.
        int contentRight = GuiScrollBar.contentRight(this.method_55442(), showScrollbar);
        // Limits row drawing to the inside of the border and left of contentRight; the matching
        // call after the loop ends this.
        graphics.method_44379(this.method_46426() + 1, this.method_46427() + 1, contentRight - 1, this.method_55443() - 1);

        for (int visibleIndex = 0; visibleIndex < visibleRows; visibleIndex++) {
            int entryIndex = this.scrollOffset + visibleIndex;
            // Stops early when fewer entries than visible rows remain below the offset.
            if (entryIndex >= this.entries.size()) {
                break;
            }

            Entry entry = this.entries.get(entryIndex);
            int rowY = this.method_46427() + visibleIndex * this.effectiveRowHeight;
            boolean selected = entry.id().equals(this.selectedId);
            // Both ends are inclusive, so the pixel line where two rows meet counts as hovered for
            // both.
            boolean hovered = mouseX >= this.method_46426() && mouseX <= contentRight
                    && mouseY >= rowY && mouseY <= rowY + this.effectiveRowHeight;
            int background = selected ? theme.surface().panelAlt() : theme.surface().panel();
            if (hovered && !selected) {
                background = brighten(background, 0.10F);
            }

            // Width minus 2 and height minus 1 keep the row inside the border and leave a
            // one-pixel gap between rows.
            GuiShapeRenderer.fillRoundedRect(graphics,
                    this.method_46426() + 1, rowY, this.field_22758 - 2, this.effectiveRowHeight - 1,
                    background, GuiCornerRadii.uniform(theme.shapeRadii().tableRow()));
            if (selected) {
                // Accent strip on the left edge marks the selected row.
                graphics.method_25294(this.method_46426(), rowY, this.method_46426() + contentScaled(3),
                        rowY + this.effectiveRowHeight - 1, theme.accent().tab());
            }

            int contentX = this.method_46426() + contentScaled(8);
            // A portrait wins over an icon, and an icon over the dot; each branch advances
            // contentX by what it drew plus a gap.
            if (entry.portrait() != null) {
                contentX = this.renderPortrait(graphics, entry, contentX, rowY, delta);
            } else if (entry.icon() != null && !entry.icon().method_7960()) {
                GuiTextures.renderItem(graphics, entry.icon(),
                        contentX,
                        rowY + Math.max(contentScaled(2), (this.effectiveRowHeight - entry.iconSize()) / 2),
                        entry.iconSize());
                contentX += entry.iconSize() + contentScaled(4);
            } else {
                int dotColor = entry.online() ? theme.semanticColors().success() : theme.text().muted();
                graphics.method_25294(contentX, rowY + contentScaled(8),
                        contentX + contentScaled(6), rowY + contentScaled(14), dotColor);
                contentX += contentScaled(12);
            }

            // Measured against the full widget width so the badge is not cut down while measuring;
            // the title then gets what remains.
            int badgeWidth = GuiTextRenderer.renderedWidth(net.minecraft.class_310.method_1551().field_1772, entry.badge(),
                    Math.max(contentScaled(12), this.field_22758), entry.badgeStyle(), theme.text().secondary(), false,
                    this.documentScale);
            // Example: contentRight 150, contentX 40 and badge 20 give 150 - 40 - 20 - 16 = 74;
            // narrow rows still get at least 20 scaled pixels.
            int titleBudget = Math.max(contentScaled(20), contentRight - contentX - badgeWidth - contentScaled(16));
            net.minecraft.class_5481 title = GuiTextRenderer.trim(net.minecraft.class_310.method_1551().field_1772, entry.title(),
                    titleBudget, entry.titleStyle(), theme.text().primary(), false, this.documentScale);
            GuiTextRenderer.draw(graphics, net.minecraft.class_310.method_1551().field_1772, title, contentX,
                    rowY + contentScaled(5), theme.text().primary(), this.documentScale);
            // The badge is right-aligned 8 scaled pixels from contentRight, on the same baseline
            // as the title.
            GuiTextRenderer.draw(graphics, net.minecraft.class_310.method_1551().field_1772,
                    GuiTextRenderer.trim(net.minecraft.class_310.method_1551().field_1772, entry.badge(),
                            Math.max(contentScaled(12), badgeWidth), entry.badgeStyle(), theme.text().secondary(),
                            false, this.documentScale),
                    contentRight - badgeWidth - contentScaled(8), rowY + contentScaled(5), theme.text().secondary(),
                    this.documentScale);
        }
        graphics.method_44380();
        // Drawn after the limit ends, so the scrollbar is not clipped with the rows; the hover
        // flag comes from the same hit test used on click.
        GuiScrollBar.render(graphics, theme, this.method_46427(), this.method_55443(), this.method_55442(),
                visibleRows, this.entries.size(), this.scrollOffset,
                GuiScrollBar.contains(mouseX, mouseY, this.method_46427(), this.method_55443(), this.method_55442(),
                        visibleRows, this.entries.size()), this.draggingScrollbar);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Ignores presses when the widget is inactive, hidden or not under the cursor.
        if (!this.field_22763 || !this.field_22764 || !this.method_25405(mouseX, mouseY)) {
            return false;
        }
        // Taking focus here is what lets the key handler act afterwards.
        this.method_25365(true);
        int visibleRows = Math.max(1, this.field_22759 / this.effectiveRowHeight);
        // Only the left button can grab the scrollbar, and the scrollbar is checked before any
        // row.
        if (button == 0 && this.handleScrollbarClick(mouseX, mouseY, visibleRows)) {
            return true;
        }
        // Row under the cursor: 50 pixels below the top with pitch 24 gives visible row 2, so the
        // entry is scrollOffset + 2.
        int visibleIndex = (int) ((mouseY - this.method_46427()) / this.effectiveRowHeight);
        int index = this.scrollOffset + visibleIndex;
        if (index < 0 || index >= this.entries.size()) {
            return false;
        }
        Entry entry = this.entries.get(index);
        // Starting a portrait drag still selects the row; both paths scroll it into view and
        // notify the consumer.
        if (button == 0 && this.startPortraitDrag(entry, mouseX, mouseY, index)) {
            this.ensureVisible(index);
            this.onSelect.accept(entry.id());
            return true;
        }
        this.ensureVisible(index);
        this.onSelect.accept(entry.id());
        return true;
    }

    /**
     * Each wheel event moves exactly one entry whatever its magnitude, since only the sign is
     * used; positive amounts scroll toward the top.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (!this.method_25405(mouseX, mouseY)) {
            return false;
        }
        int visibleRows = Math.max(1, this.field_22759 / this.effectiveRowHeight);
        int maxScroll = Math.max(0, this.entries.size() - visibleRows);
        this.setScrollOffset(net.minecraft.class_3532.method_15340(this.scrollOffset - (int) Math.signum(verticalAmount), 0, maxScroll));
        return true;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // A portrait drag is checked before the scrollbar; press handling never starts both at
        // once.
        if (button == 0 && this.draggingPortraitEntryId != null) {
            float inverseSign = this.draggingPortraitInvert ? -1.0F : 1.0F;
            RotationState state = this.portraitRotationStates.computeIfAbsent(this.draggingPortraitEntryId,
                    ignored -> new RotationState(0.0F, 0.0F));
            // Uses absolute cursor positions saved on the previous event, not the dragX and dragY
            // arguments; vertical motion is subtracted, so without inversion dragging down lowers
            // rotationX.
            state.rotationX -= ((float) (mouseY - this.lastPortraitMouseY)) * MOUSE_ROTATION_SENSITIVITY * inverseSign;
            // rotationX is kept within -90 to 90, while rotationY can grow without bound.
            state.rotationX = net.minecraft.class_3532.method_15363(state.rotationX, -90.0F, 90.0F);
            state.rotationY += (float) ((mouseX - this.lastPortraitMouseX) * MOUSE_ROTATION_SENSITIVITY * inverseSign);
            this.lastPortraitMouseX = mouseX;
            this.lastPortraitMouseY = mouseY;
            return true;
        }
        if (this.draggingScrollbar && button == 0) {
            int visibleRows = Math.max(1, this.field_22759 / this.effectiveRowHeight);
            this.setScrollOffset(GuiScrollBar.scrollOffsetForMouse(mouseY, this.scrollbarGrabOffset, this.method_46427(),
                    this.method_55443(), visibleRows, this.entries.size()));
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Ends only one grab per release, checking the portrait drag first, as in the drag
        // handler.
        if (button == 0 && this.draggingPortraitEntryId != null) {
            this.draggingPortraitEntryId = null;
            this.draggingPortraitInvert = false;
            return true;
        }
        if (button == 0 && this.draggingScrollbar) {
            this.draggingScrollbar = false;
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    /**
     * A press anywhere on the scrollbar starts a drag, not only on the thumb.
     */
    private boolean handleScrollbarClick(double mouseX, double mouseY, int visibleRows) {
        if (!GuiScrollBar.contains(mouseX, mouseY, this.method_46427(), this.method_55443(), this.method_55442(),
                visibleRows, this.entries.size())) {
            return false;
        }
        this.draggingScrollbar = true;
        int thumbTop = GuiScrollBar.thumbTop(this.method_46427(), this.method_55443(), visibleRows, this.entries.size(),
                this.scrollOffset);
        int thumbHeight = GuiScrollBar.thumbHeight(this.method_46427(), this.method_55443(), visibleRows,
                this.entries.size());
        // Inside the thumb the grab point is preserved; outside it, the thumb is centred on the
        // cursor, so with thumbHeight 30 the offset is 15.
        this.scrollbarGrabOffset = mouseY >= thumbTop && mouseY <= thumbTop + thumbHeight
                ? mouseY - thumbTop
                : thumbHeight / 2.0D;
        // Applied at once, so a click on the track jumps there before any drag.
        this.setScrollOffset(GuiScrollBar.scrollOffsetForMouse(mouseY, this.scrollbarGrabOffset, this.method_46427(),
                this.method_55443(), visibleRows, this.entries.size()));
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Keys work only while focused, active, visible and with at least one entry.
        if (!this.field_22763 || !this.field_22764 || !this.method_25370() || this.entries.isEmpty()) {
            return false;
        }
        // selectedId is final, so the widget never moves its own highlight; these keys only report
        // the new id to the consumer.
        int index = this.currentIndex();
        // The first key moves one entry up and the second one entry down, both stopping at the
        // list ends.
        if (keyCode == 265) {
            index = Math.max(0, index - 1);
            this.ensureVisible(index);
            this.onSelect.accept(this.entries.get(index).id());
            return true;
        }
        if (keyCode == 264) {
            index = Math.min(this.entries.size() - 1, index + 1);
            this.ensureVisible(index);
            this.onSelect.accept(this.entries.get(index).id());
            return true;
        }
        // These keys re-send the current selection and scroll it into view.
        if (keyCode == 257 || keyCode == 32) {
            this.ensureVisible(index);
            this.onSelect.accept(this.entries.get(index).id());
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    protected void method_47399(net.minecraft.class_6382 narration) {
        this.method_37021(narration);
    }

    /**
     * Moves each colour channel toward 255 by factor of its remaining distance and keeps alpha;
     * red 100 at 0.10 becomes 100 + round(15.5) = 116.
     */
    private static int brighten(int color, float factor) {
        int alpha = color >>> 24;
        int red = (color >>> 16) & 0xFF;
        int green = (color >>> 8) & 0xFF;
        int blue = color & 0xFF;
        red = Math.min(255, red + Math.round((255 - red) * factor));
        green = Math.min(255, green + Math.round((255 - green) * factor));
        blue = Math.min(255, blue + Math.round((255 - blue) * factor));
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    /**
     * Falls back to 0 when selectedId matches no entry, so arrow keys then start from the first
     * row.
     */
    private int currentIndex() {
        for (int index = 0; index < this.entries.size(); index++) {
            if (this.entries.get(index).id().equals(this.selectedId)) {
                return index;
            }
        }
        return 0;
    }

    /**
     * Scrolls the least needed: with offset 2, 4 visible rows and index 7, the last visible index
     * is 5, so the offset becomes 4.
     */
    private void ensureVisible(int index) {
        int visibleRows = Math.max(1, this.field_22759 / this.effectiveRowHeight);
        if (index < this.scrollOffset) {
            this.setScrollOffset(index);
            return;
        }
        int visibleEndIndex = this.scrollOffset + visibleRows - 1;
        if (index > visibleEndIndex) {
            this.setScrollOffset(Math.max(0, index - visibleRows + 1));
        }
    }

    /**
     * The listener hears only real changes, even though render calls this every frame.
     */
    private void setScrollOffset(int value) {
        if (this.scrollOffset == value) {
            return;
        }
        this.scrollOffset = value;
        this.onScrollOffsetChanged.accept(value);
    }

    /**
     * Tallest portrait or non-empty icon across all entries, used for the row height; an empty
     * list yields 16.
     */
    private static int maxVisualHeight(java.util.List<Entry> entries) {
        return entries.stream()
                .mapToInt(entry -> Math.max(entry.portraitHeight(),
                        entry.icon() == null || entry.icon().method_7960() ? 0 : entry.iconSize()))
                .max()
                .orElse(16);
    }

    /**
     * Returns the x where the title starts, so the layout must match the one recomputed in
     * startPortraitDrag.
     */
    private int renderPortrait(net.minecraft.class_332 graphics, Entry entry, int contentX, int rowY, float delta) {
        int portraitY = rowY + Math.max(contentScaled(2),
                (this.effectiveRowHeight - entry.portraitHeight()) / 2);
        RotationState state = this.portraitRotationStates.get(entry.id());
        // Rotation angles come from the drag map, or zero for entries never dragged.
        boolean rendered = this.portraitRenderer.render(graphics, entry.id(), entry.portrait(), contentX, portraitY,
                delta, this.defaultPortraitRenderConfig, state == null ? 0.0F : state.rotationX, state == null ? 0.0F : state.rotationY);
        // The fallback item is drawn only when the portrait renderer reports nothing drawn and the
        // fallback stack is not empty.
        if (!rendered && entry.portraitFallback() != null && !entry.portraitFallback().method_7960()) {
            // Capped by the portrait's shorter side; a 40x30 portrait with fallback size 16 draws
            // 16 pixels, offset 12 across and 7 down.
            int fallbackSize = Math.min(Math.min(entry.portraitWidth(), entry.portraitHeight()),
                    Math.max(contentScaled(16), entry.portraitFallbackSize()));
            int fallbackX = contentX + Math.max(0, (entry.portraitWidth() - fallbackSize) / 2);
            int fallbackY = portraitY + Math.max(0, (entry.portraitHeight() - fallbackSize) / 2);
            GuiTextures.renderItem(graphics, entry.portraitFallback(), fallbackX, fallbackY, fallbackSize);
        }
        // The overlay shows the drag hit area and is drawn even when mouse rotation is off.
        if (entry.portrait().showInteractionArea()) {
            renderInteractionArea(graphics, interactionBounds(contentX, portraitY, entry.portraitWidth(),
                    entry.portraitHeight(), entry.portrait()));
        }
        return contentX + entry.portraitWidth() + contentScaled(4);
    }

    /**
     * Repeats renderPortrait's layout: a portrait is always drawn first, at the left edge plus 8
     * scaled pixels, centred like in render.
     */
    private boolean startPortraitDrag(Entry entry, double mouseX, double mouseY, int index) {
        if (entry.portrait() == null || !entry.portrait().mouseRotation()) {
            return false;
        }
        int rowY = this.method_46427() + ((index - this.scrollOffset) * this.effectiveRowHeight);
        int portraitX = this.method_46426() + contentScaled(8);
        int portraitY = rowY + Math.max(contentScaled(2),
                (this.effectiveRowHeight - entry.portraitHeight()) / 2);
        int[] interactionBounds = interactionBounds(portraitX, portraitY, entry.portraitWidth(), entry.portraitHeight(),
                entry.portrait());
        // Right and bottom edges are excluded, unlike the row hover test.
        if (mouseX < interactionBounds[0] || mouseX >= interactionBounds[0] + interactionBounds[2]
                || mouseY < interactionBounds[1] || mouseY >= interactionBounds[1] + interactionBounds[3]) {
            return false;
        }
        this.draggingPortraitEntryId = entry.id();
        // Inversion is fixed for the whole drag when it starts.
        this.draggingPortraitInvert = entry.portrait().mouseRotationInvert();
        this.lastPortraitMouseX = mouseX;
        this.lastPortraitMouseY = mouseY;
        return true;
    }

    /**
     * Zero and negatives pass through unchanged; positives never shrink below 1, so 3 at scale
     * 0.25 stays 1, and 8 at 1.5 becomes 12.
     */
    private int contentScaled(int value) {
        if (value <= 0) {
            return value;
        }
        return Math.max(1, Math.round(value * this.documentScale));
    }

    /**
     * Returns x, y, width and height; a non-positive interaction size uses the portrait's own, and
     * the box is centred on the portrait before the offsets are added, so width 20 on a 40-wide
     * portrait starts 10 pixels in.
     */
    private static int[] interactionBounds(int portraitX, int portraitY, int portraitWidth, int portraitHeight,
            GuiCobblemonPortraitVisual portrait) {
        int width = portrait.interactionWidth() > 0 ? portrait.interactionWidth() : portraitWidth;
        int height = portrait.interactionHeight() > 0 ? portrait.interactionHeight() : portraitHeight;
        int x = portraitX + ((portraitWidth - width) / 2) + portrait.interactionOffsetX();
        int y = portraitY + ((portraitHeight - height) / 2) + portrait.interactionOffsetY();
        return new int[]{x, y, width, height};
    }

    /**
     * Fill goes first so the outline sits on top of it.
     */
    private static void renderInteractionArea(net.minecraft.class_332 graphics, int[] bounds) {
        int x1 = bounds[0];
        int y1 = bounds[1];
        int x2 = x1 + bounds[2];
        int y2 = y1 + bounds[3];
        graphics.method_25294(x1, y1, x2, y2, PORTRAIT_INTERACTION_AREA_FILL);
        graphics.method_49601(x1, y1, bounds[2], bounds[3], PORTRAIT_INTERACTION_AREA_OUTLINE);
    }

    @Environment(EnvType.CLIENT)
    private static final class RotationState {
        private float rotationX;
        private float rotationY;

        private RotationState(float rotationX, float rotationY) {
            this.rotationX = rotationX;
            this.rotationY = rotationY;
        }
    }

}
