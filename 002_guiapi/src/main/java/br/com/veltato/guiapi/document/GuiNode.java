/*
 * Defines the closed set of node types that make up a GUI document tree, each an immutable record
 * with an id, a box and a visibility flag. Container records such as frames, panels, rows,
 * columns, stacks and scroll panels hold child lists, so a document forms a tree walked from its
 * root. Leaf records describe icons, portraits, text, tabs, tables, bars, badges and input
 * controls. Most records offer shorter constructors that delegate to the canonical one with
 * default values. Compact constructors then replace null styles and icons with defaults and bound
 * numeric fields, so readers can use those components without null checks.
 */
package br.com.veltato.guiapi.document;

import java.util.List;
import java.util.UUID;

/**
 * Sealed so only the nested records listed here implement it; a new node type has to be added to
 * this permits list, and every exhaustive switch over GuiNode then has to handle it.
 */
public sealed interface GuiNode permits
        GuiNode.FrameNode,
        GuiNode.PanelNode,
        GuiNode.RowNode,
        GuiNode.ColumnNode,
        GuiNode.StackNode,
        GuiNode.ScrollPanelNode,
        GuiNode.HorizontalScrollPanelNode,
        GuiNode.ItemIconNode,
        GuiNode.CobblemonPortraitNode,
        GuiNode.CobblemonTypeIconNode,
        GuiNode.SkinNode,
        GuiNode.TextNode,
        GuiNode.TabsNode,
        GuiNode.SubtabsNode,
        GuiNode.SidebarListNode,
        GuiNode.DataTableNode,
        GuiNode.ProgressBarNode,
        GuiNode.BadgeNode,
        GuiNode.ButtonNode,
        GuiNode.ToggleNode,
        GuiNode.TextFieldNode,
        GuiNode.NumberFieldNode,
        GuiNode.EmptyStateNode,
        GuiNode.FooterBarNode {

    /**
     * A non-null id is always non-blank because GuiNodeId checks that itself, but the records here
     * never check the id for null.
     */
    GuiNodeId id();

    GuiBox box();

    boolean visible();

    enum TextTone {
        PRIMARY, SECONDARY, MUTED, INVERSE, INFO, SUCCESS, WARNING, DANGER, SPECIAL
    }

    enum ColorRole {
        TAB, INFO, SUCCESS, WARNING, DANGER, SPECIAL, PROGRESS, BORDER_ACTIVE, BORDER_STRONG
    }

    enum ButtonKind {
        PRIMARY, SUCCESS, WARNING, DANGER, MUTED, ICON_OVERLAY, TAB, ACTIVE_TAB, SUBTAB, ACTIVE_SUBTAB
    }

    /**
     * Item type shared by TabsNode and SubtabsNode; it has no compact constructor, so null fields
     * are stored as given.
     */
    record TabItem(String id, String label, GuiActionDescriptor action, boolean enabled) {
    }

    /**
     * Row of a SidebarListNode that can show an item icon or a portrait icon; each convenience
     * constructor supplies one kind and leaves the other as an empty icon or null, with default
     * title and badge styles.
     */
    record SidebarEntry(String id, String title, String badge, GuiItemIcon icon, GuiCobblemonPortraitVisual portraitIcon, GuiTextStyle titleStyle, GuiTextStyle badgeStyle, boolean active, GuiActionDescriptor action) {
        public SidebarEntry(String id, String title, String badge, GuiItemIcon icon, boolean active, GuiActionDescriptor action) {
            this(id, title, badge, icon, null, GuiTextStyle.DEFAULT, GuiTextStyle.DEFAULT, active, action);
        }

        public SidebarEntry(String id, String title, String badge, GuiCobblemonPortraitVisual portraitIcon, boolean active, GuiActionDescriptor action) {
            this(id, title, badge, GuiItemIcon.empty(), portraitIcon, GuiTextStyle.DEFAULT, GuiTextStyle.DEFAULT, active, action);
        }

        /**
         * Replaces a null icon or style with the empty icon or default style, but leaves
         * portraitIcon, badge and action as passed, so portraitIcon may be null and readers must
         * check it.
         */
        public SidebarEntry {
            icon = icon == null ? GuiItemIcon.empty() : icon;
            titleStyle = titleStyle == null ? GuiTextStyle.DEFAULT : titleStyle;
            badgeStyle = badgeStyle == null ? GuiTextStyle.DEFAULT : badgeStyle;
        }
    }

    /**
     * Column header of a DataTableNode; width is stored as given, so zero or negative values reach
     * readers unchanged.
     */
    record DataColumn(String id, String title, int width, GuiTextStyle style) {
        public DataColumn(String id, String title, int width) {
            this(id, title, width, GuiTextStyle.DEFAULT);
        }

        public DataColumn {
            style = style == null ? GuiTextStyle.DEFAULT : style;
        }
    }

    /**
     * Row of a DataTableNode with one string per cell plus optional visuals: an item icon, a
     * portrait, a type icon, and an icon list placed at iconColumnIndex. The overloads each supply
     * one kind of visual and default the rest to null, an empty list, index 0 and the default text
     * style.
     */
    record DataRow(String id, List<String> cells, GuiItemIcon icon, GuiCobblemonPortraitVisual portraitIcon, GuiCobblemonTypeIconVisual typeIcon, List<GuiItemIcon> icons, int iconColumnIndex, boolean active, GuiActionDescriptor action, GuiTextStyle textStyle) {
        public DataRow(String id, List<String> cells, GuiItemIcon icon, boolean active, GuiActionDescriptor action) {
            this(id, cells, icon, null, null, List.of(), 0, active, action, GuiTextStyle.DEFAULT);
        }

        public DataRow(String id, List<String> cells, GuiItemIcon icon, GuiCobblemonPortraitVisual portraitIcon, boolean active, GuiActionDescriptor action) {
            this(id, cells, icon, portraitIcon, null, List.of(), 0, active, action, GuiTextStyle.DEFAULT);
        }

        public DataRow(String id, List<String> cells, GuiItemIcon icon, GuiCobblemonTypeIconVisual typeIcon, boolean active, GuiActionDescriptor action) {
            this(id, cells, icon, null, typeIcon, List.of(), 0, active, action, GuiTextStyle.DEFAULT);
        }

        public DataRow(String id, List<String> cells, GuiCobblemonPortraitVisual portraitIcon, boolean active, GuiActionDescriptor action) {
            this(id, cells, GuiItemIcon.empty(), portraitIcon, null, List.of(), 0, active, action, GuiTextStyle.DEFAULT);
        }

        public DataRow(String id, List<String> cells, GuiCobblemonTypeIconVisual typeIcon, boolean active, GuiActionDescriptor action) {
            this(id, cells, GuiItemIcon.empty(), null, typeIcon, List.of(), 0, active, action, GuiTextStyle.DEFAULT);
        }

        /**
         * Only overload besides the canonical one that sets the icon list and column index; the
         * type icon is always null here.
         */
        public DataRow(String id, List<String> cells, GuiItemIcon icon, GuiCobblemonPortraitVisual portraitIcon, List<GuiItemIcon> icons, int iconColumnIndex, boolean active, GuiActionDescriptor action, GuiTextStyle textStyle) {
            this(id, cells, icon, portraitIcon, null, icons, iconColumnIndex, active, action, textStyle);
        }

        /**
         * Copies cells and icons into unmodifiable lists, so later changes to the caller's lists
         * do not affect the row, and List.copyOf throws if either list holds a null element.
         * iconColumnIndex is floored at zero, for example -2 becomes 0 while 3 stays 3; nothing
         * bounds it against the cell count.
         */
        public DataRow {
            cells = cells == null ? List.of() : List.copyOf(cells);
            icon = icon == null ? GuiItemIcon.empty() : icon;
            icons = icons == null ? List.of() : List.copyOf(icons);
            iconColumnIndex = Math.max(0, iconColumnIndex);
            textStyle = textStyle == null ? GuiTextStyle.DEFAULT : textStyle;
        }
    }

    /**
     * The plain container records keep their children list as passed, without copying, so changes
     * to that list after building the node show through the record.
     */
    record FrameNode(GuiNodeId id, GuiBox box, boolean visible, int padding, int gap, List<GuiNode> children) implements GuiNode { }

    /**
     * Titled container whose look comes from a GuiPanelStyle; the nine-argument constructor and a
     * null style both end up with GuiPanelStyle.DEFAULT.
     */
    record PanelNode(GuiNodeId id, GuiBox box, boolean visible, String title, String subtitle, ColorRole accent, int padding, int gap, List<GuiNode> children, GuiPanelStyle style) implements GuiNode {
        public PanelNode(GuiNodeId id, GuiBox box, boolean visible, String title, String subtitle, ColorRole accent, int padding, int gap, List<GuiNode> children) {
            this(id, box, visible, title, subtitle, accent, padding, gap, children, GuiPanelStyle.DEFAULT);
        }

        public PanelNode {
            style = style == null ? GuiPanelStyle.DEFAULT : style;
        }
    }

    record RowNode(GuiNodeId id, GuiBox box, boolean visible, int padding, int gap, List<GuiNode> children) implements GuiNode { }

    record ColumnNode(GuiNodeId id, GuiBox box, boolean visible, int padding, int gap, List<GuiNode> children) implements GuiNode { }

    /**
     * Unlike the other containers it has no padding or gap components.
     */
    record StackNode(GuiNodeId id, GuiBox box, boolean visible, List<GuiNode> children) implements GuiNode { }

    record ScrollPanelNode(GuiNodeId id, GuiBox box, boolean visible, int padding, int gap, List<GuiNode> children) implements GuiNode { }

    record HorizontalScrollPanelNode(GuiNodeId id, GuiBox box, boolean visible, int padding, int gap, List<GuiNode> children) implements GuiNode { }

    record ItemIconNode(GuiNodeId id, GuiBox box, boolean visible, GuiItemIcon icon, boolean framed, String themeStyleKey) implements GuiNode {
        public ItemIconNode(GuiNodeId id, GuiBox box, boolean visible, GuiItemIcon icon, boolean framed) {
            this(id, box, visible, icon, framed, null);
        }

        /**
         * A blank key is folded to null, so readers need only a null check to know no theme style
         * key was given.
         */
        public ItemIconNode {
            themeStyleKey = themeStyleKey == null || themeStyleKey.isBlank() ? null : themeStyleKey;
        }
    }

    /**
     * Portrait with optional viewport size, mouse rotation, interaction area and scroll zoom; the
     * two shortest constructors turn all of these off, with zero sizes and offsets and a null
     * render config.
     */
    record CobblemonPortraitNode(GuiNodeId id, GuiBox box, boolean visible, GuiCobblemonPortrait portrait, boolean drawPartyBackground, boolean animate, boolean mirrored, int viewportWidth, int viewportHeight, boolean mouseRotation, boolean mouseRotationInvert, int interactionWidth, int interactionHeight, boolean showInteractionArea, int interactionOffsetX, int interactionOffsetY, boolean scrollZoom, GuiCobblemonPortraitRenderConfig renderConfig) implements GuiNode {
        public CobblemonPortraitNode(GuiNodeId id, GuiBox box, boolean visible, GuiCobblemonPortrait portrait, boolean drawPartyBackground, boolean animate) {
            this(id, box, visible, portrait, drawPartyBackground, animate, false, 0, 0, false, false, 0, 0, false, 0, 0, false, null);
        }

        public CobblemonPortraitNode(GuiNodeId id, GuiBox box, boolean visible, GuiCobblemonPortrait portrait, boolean drawPartyBackground, boolean animate, boolean mirrored) {
            this(id, box, visible, portrait, drawPartyBackground, animate, mirrored, 0, 0, false, false, 0, 0, false, 0, 0, false, null);
        }

        /**
         * Sets the viewport and mouse rotation but keeps inversion, interaction area, offsets and
         * scroll zoom at their off values.
         */
        public CobblemonPortraitNode(GuiNodeId id, GuiBox box, boolean visible, GuiCobblemonPortrait portrait, boolean drawPartyBackground, boolean animate, boolean mirrored, int viewportWidth, int viewportHeight, boolean mouseRotation, GuiCobblemonPortraitRenderConfig renderConfig) {
            this(id, box, visible, portrait, drawPartyBackground, animate, mirrored, viewportWidth, viewportHeight, mouseRotation, false, 0, 0, false, 0, 0, false, renderConfig);
        }

        /**
         * Adds rotation inversion, interaction size and scroll zoom; showInteractionArea stays
         * false and both offsets stay zero.
         */
        public CobblemonPortraitNode(GuiNodeId id, GuiBox box, boolean visible, GuiCobblemonPortrait portrait, boolean drawPartyBackground, boolean animate, boolean mirrored, int viewportWidth, int viewportHeight, boolean mouseRotation, boolean mouseRotationInvert, int interactionWidth, int interactionHeight, boolean scrollZoom, GuiCobblemonPortraitRenderConfig renderConfig) {
            this(id, box, visible, portrait, drawPartyBackground, animate, mirrored, viewportWidth, viewportHeight, mouseRotation, mouseRotationInvert, interactionWidth, interactionHeight, false, 0, 0, scrollZoom, renderConfig);
        }

        /**
         * Zero means no size was given, so any value of zero or below is stored as 0, while
         * positive values are raised to at least 16: 10 becomes 16, 40 stays 40 and -5 becomes 0.
         * Offsets are not adjusted. A non-null render config is replaced by the result of its
         * withDefaults call, and a null one stays null.
         */
        public CobblemonPortraitNode {
            viewportWidth = viewportWidth <= 0 ? 0 : Math.max(16, viewportWidth);
            viewportHeight = viewportHeight <= 0 ? 0 : Math.max(16, viewportHeight);
            interactionWidth = interactionWidth <= 0 ? 0 : Math.max(16, interactionWidth);
            interactionHeight = interactionHeight <= 0 ? 0 : Math.max(16, interactionHeight);
            renderConfig = renderConfig == null ? null : renderConfig.withDefaults();
        }
    }

    record CobblemonTypeIconNode(GuiNodeId id, GuiBox box, boolean visible, String primaryType, String secondaryType, boolean small, float opacity) implements GuiNode {
        public CobblemonTypeIconNode(GuiNodeId id, GuiBox box, boolean visible, String primaryType, boolean small) {
            this(id, box, visible, primaryType, null, small, 1.0f);
        }

        /**
         * primaryType is trimmed and never null, becoming an empty string when absent, while a
         * blank secondaryType becomes null so single-type icons can be detected with a null check.
         * Opacity of zero or below is stored as 1.0, so 0 yields a fully opaque value rather than
         * an invisible one; values above 1.0 are kept.
         */
        public CobblemonTypeIconNode {
            primaryType = primaryType == null ? "" : primaryType.trim();
            secondaryType = secondaryType == null || secondaryType.isBlank() ? null : secondaryType.trim();
            opacity = opacity <= 0.0f ? 1.0f : opacity;
        }
    }

    record SkinNode(GuiNodeId id, GuiBox box, boolean visible, UUID playerUuid, String playerName) implements GuiNode {
        /**
         * Shared UUID used whenever none is given, so playerUuid is never null.
         */
        private static final UUID EMPTY_UUID = new UUID(0L, 0L);

        /**
         * playerName falls back to an empty string, so a node with neither UUID nor name still
         * builds.
         */
        public SkinNode {
            playerUuid = playerUuid == null ? EMPTY_UUID : playerUuid;
            playerName = playerName == null ? "" : playerName;
        }
    }

    record TextNode(GuiNodeId id, GuiBox box, boolean visible, List<String> lines, TextTone tone, GuiTextStyle style) implements GuiNode {
        public TextNode(GuiNodeId id, GuiBox box, boolean visible, List<String> lines, TextTone tone) {
            this(id, box, visible, lines, tone, GuiTextStyle.DEFAULT);
        }

        /**
         * Copies lines into an unmodifiable list; null becomes an empty list, and a null element
         * in the caller's list makes List.copyOf throw.
         */
        public TextNode {
            lines = lines == null ? List.of() : List.copyOf(lines);
            style = style == null ? GuiTextStyle.DEFAULT : style;
        }
    }

    /**
     * Both tab records store items and selectedId exactly as given; neither copies the list nor
     * checks that selectedId names one of the items.
     */
    record TabsNode(GuiNodeId id, GuiBox box, boolean visible, List<TabItem> items, String selectedId) implements GuiNode { }

    record SubtabsNode(GuiNodeId id, GuiBox box, boolean visible, List<TabItem> items, String selectedId) implements GuiNode { }

    record SidebarListNode(GuiNodeId id, GuiBox box, boolean visible, List<SidebarEntry> entries, String selectedId, int rowHeight) implements GuiNode { }

    /**
     * The seven-argument constructor sets respectTextStyleScale to false; columns and rows are
     * stored without copying, although each DataRow copies its own cells.
     */
    record DataTableNode(GuiNodeId id, GuiBox box, boolean visible, List<DataColumn> columns, List<DataRow> rows, String selectedRowId, int rowHeight, boolean respectTextStyleScale) implements GuiNode {
        public DataTableNode(GuiNodeId id, GuiBox box, boolean visible, List<DataColumn> columns, List<DataRow> rows, String selectedRowId, int rowHeight) {
            this(id, box, visible, columns, rows, selectedRowId, rowHeight, false);
        }
    }

    /**
     * progress is stored as given; nothing here limits it to any range.
     */
    record ProgressBarNode(GuiNodeId id, GuiBox box, boolean visible, String label, double progress, ColorRole color, GuiProgressBarStyle style) implements GuiNode {
        public ProgressBarNode(GuiNodeId id, GuiBox box, boolean visible, String label, double progress, ColorRole color) {
            this(id, box, visible, label, progress, color, GuiProgressBarStyle.DEFAULT);
        }

        public ProgressBarNode {
            style = style == null ? GuiProgressBarStyle.DEFAULT : style;
        }
    }

    record BadgeNode(GuiNodeId id, GuiBox box, boolean visible, String label, ColorRole color, GuiTextStyle style) implements GuiNode {
        public BadgeNode(GuiNodeId id, GuiBox box, boolean visible, String label, ColorRole color) {
            this(id, box, visible, label, color, GuiTextStyle.DEFAULT);
        }

        public BadgeNode {
            style = style == null ? GuiTextStyle.DEFAULT : style;
        }
    }

    record ButtonNode(GuiNodeId id, GuiBox box, boolean visible, String label, ButtonKind kind, boolean enabled, GuiActionDescriptor action, GuiTextStyle labelStyle, String themeStyleKey) implements GuiNode {
        public ButtonNode(GuiNodeId id, GuiBox box, boolean visible, String label, ButtonKind kind, boolean enabled, GuiActionDescriptor action) {
            this(id, box, visible, label, kind, enabled, action, GuiTextStyle.DEFAULT, null);
        }

        public ButtonNode(GuiNodeId id, GuiBox box, boolean visible, String label, ButtonKind kind, boolean enabled, GuiActionDescriptor action, GuiTextStyle labelStyle) {
            this(id, box, visible, label, kind, enabled, action, labelStyle, null);
        }

        /**
         * A null labelStyle becomes the default and a blank themeStyleKey becomes null, the same
         * rule ItemIconNode applies, so both signal an absent key with null.
         */
        public ButtonNode {
            labelStyle = labelStyle == null ? GuiTextStyle.DEFAULT : labelStyle;
            themeStyleKey = themeStyleKey == null || themeStyleKey.isBlank() ? null : themeStyleKey;
        }
    }

    /**
     * Holds both labels and the current value; the record does not pick which label applies, and
     * with no compact constructor nothing is defaulted.
     */
    record ToggleNode(GuiNodeId id, GuiBox box, boolean visible, String enabledLabel, String disabledLabel, boolean value, boolean enabled, GuiActionDescriptor action) implements GuiNode { }

    record TextFieldNode(GuiNodeId id, GuiBox box, boolean visible, String label, String value, String placeholder, int maxLength, GuiFieldCommitPolicy commitPolicy, GuiActionDescriptor commitAction, GuiFieldStyle style) implements GuiNode {
        public TextFieldNode(GuiNodeId id, GuiBox box, boolean visible, String label, String value, String placeholder, int maxLength, GuiFieldCommitPolicy commitPolicy, GuiActionDescriptor commitAction) {
            this(id, box, visible, label, value, placeholder, maxLength, commitPolicy, commitAction, GuiFieldStyle.DEFAULT);
        }

        /**
         * maxLength, placeholder and commitPolicy pass through unchanged; only a null style is
         * replaced with GuiFieldStyle.DEFAULT.
         */
        public TextFieldNode {
            style = style == null ? GuiFieldStyle.DEFAULT : style;
        }
    }

    /**
     * Same shape as TextFieldNode, except the value is an int and there is no maxLength.
     */
    record NumberFieldNode(GuiNodeId id, GuiBox box, boolean visible, String label, int value, String placeholder, GuiFieldCommitPolicy commitPolicy, GuiActionDescriptor commitAction, GuiFieldStyle style) implements GuiNode {
        public NumberFieldNode(GuiNodeId id, GuiBox box, boolean visible, String label, int value, String placeholder, GuiFieldCommitPolicy commitPolicy, GuiActionDescriptor commitAction) {
            this(id, box, visible, label, value, placeholder, commitPolicy, commitAction, GuiFieldStyle.DEFAULT);
        }

        public NumberFieldNode {
            style = style == null ? GuiFieldStyle.DEFAULT : style;
        }
    }

    record EmptyStateNode(GuiNodeId id, GuiBox box, boolean visible, String title, String description) implements GuiNode { }

    record FooterBarNode(GuiNodeId id, GuiBox box, boolean visible, String status, GuiTextStyle style) implements GuiNode {
        public FooterBarNode(GuiNodeId id, GuiBox box, boolean visible, String status) {
            this(id, box, visible, status, GuiTextStyle.DEFAULT);
        }

        /**
         * A null style falls back to the default, like the other text-bearing records.
         */
        public FooterBarNode {
            style = style == null ? GuiTextStyle.DEFAULT : style;
        }
    }
}
