/*
 * Defines the immutable tree a GUI is described with: a sealed interface whose records are either
 * containers holding child node lists or leaf widgets such as text, buttons, fields, tables and
 * icons. Every record starts with the id, box and visible components the interface requires, so
 * code walking the tree can read them without knowing the concrete type. Most records add
 * convenience constructors that delegate to the canonical one with defaults. Their compact
 * constructors then normalise input: null styles become DEFAULT, blank keys become null, small
 * sizes are raised to a floor and some lists are copied. Because the interface is sealed, a switch
 * over GuiNode can be exhaustive, and a new record must also be added to the permits list.
 */
package br.com.veltato.guiapi.document;

import java.util.List;
import java.util.UUID;

/**
 * Immutable renderable node. Structural nodes own their children; leaf nodes are framework-standardized primitives.
 */
public sealed interface GuiNode permits GuiNode.FrameNode, GuiNode.PanelNode, GuiNode.RowNode, GuiNode.ColumnNode, GuiNode.StackNode,
        GuiNode.ScrollPanelNode, GuiNode.HorizontalScrollPanelNode, GuiNode.ItemIconNode,
        GuiNode.CobblemonPortraitNode, GuiNode.CobblemonTypeIconNode, GuiNode.SkinNode,
        GuiNode.TextNode, GuiNode.TabsNode, GuiNode.SubtabsNode, GuiNode.SidebarListNode, GuiNode.DataTableNode,
        GuiNode.ProgressBarNode, GuiNode.BadgeNode, GuiNode.ButtonNode, GuiNode.ToggleNode,
        GuiNode.TextFieldNode, GuiNode.NumberFieldNode, GuiNode.EmptyStateNode, GuiNode.FooterBarNode {
    /**
     * Every record provides these three accessors through its first three components, in this
     * order.
     */
    GuiNodeId id();

    GuiBox box();

    boolean visible();

    /**
     * Used only by TextNode among the records here.
     */
    enum TextTone {
        PRIMARY,
        SECONDARY,
        MUTED,
        INVERSE,
        INFO,
        SUCCESS,
        WARNING,
        DANGER,
        SPECIAL
    }

    /**
     * Shared by PanelNode as its accent and by ProgressBarNode and BadgeNode as their colour.
     */
    enum ColorRole {
        TAB,
        INFO,
        SUCCESS,
        WARNING,
        DANGER,
        SPECIAL,
        PROGRESS,
        BORDER_ACTIVE,
        BORDER_STRONG
    }

    /**
     * Used only by ButtonNode.kind.
     */
    enum ButtonKind {
        PRIMARY,
        SUCCESS,
        WARNING,
        DANGER,
        MUTED,
        ICON_OVERLAY,
        TAB,
        ACTIVE_TAB,
        SUBTAB,
        ACTIVE_SUBTAB
    }

    /**
     * Shared by TabsNode and SubtabsNode; with no compact constructor, nulls and blank strings are
     * stored as given.
     */
    record TabItem(String id, String label, GuiActionDescriptor action, boolean enabled) {
    }

    record SidebarEntry(
            String id,
            String title,
            String badge,
            GuiItemIcon icon,
            GuiCobblemonPortraitVisual portraitIcon,
            GuiTextStyle titleStyle,
            GuiTextStyle badgeStyle,
            boolean active,
            GuiActionDescriptor action
    ) {
        /**
         * Item-icon form: no portrait, and DEFAULT title and badge styles.
         */
        public SidebarEntry(String id, String title, String badge, GuiItemIcon icon, boolean active, GuiActionDescriptor action) {
            this(id, title, badge, icon, null, GuiTextStyle.DEFAULT, GuiTextStyle.DEFAULT, active, action);
        }

        /**
         * Portrait form: the item icon is set to GuiItemIcon.empty() rather than left null.
         */
        public SidebarEntry(String id, String title, String badge, GuiCobblemonPortraitVisual portraitIcon, boolean active, GuiActionDescriptor action) {
            this(id, title, badge, GuiItemIcon.empty(), portraitIcon, GuiTextStyle.DEFAULT, GuiTextStyle.DEFAULT, active, action);
        }

        /**
         * Only the icon and the two styles are replaced when null, so readers can use them without
         * a check; portraitIcon, badge and action stay nullable.
         */
        public SidebarEntry {
            icon = icon == null ? GuiItemIcon.empty() : icon;
            titleStyle = titleStyle == null ? GuiTextStyle.DEFAULT : titleStyle;
            badgeStyle = badgeStyle == null ? GuiTextStyle.DEFAULT : badgeStyle;
        }
    }

    record DataColumn(String id, String title, int width, GuiTextStyle style) {
        public DataColumn(String id, String title, int width) {
            this(id, title, width, GuiTextStyle.DEFAULT);
        }

        /**
         * Width is stored as given, with no clamp; only a null style is replaced.
         */
        public DataColumn {
            style = style == null ? GuiTextStyle.DEFAULT : style;
        }
    }

    /**
     * Each convenience constructor below sets one kind of visual and gives an empty icons list,
     * icon column 0 and DEFAULT text style.
     */
    record DataRow(
            String id,
            List<String> cells,
            GuiItemIcon icon,
            GuiCobblemonPortraitVisual portraitIcon,
            GuiCobblemonTypeIconVisual typeIcon,
            List<GuiItemIcon> icons,
            int iconColumnIndex,
            boolean active,
            GuiActionDescriptor action,
            GuiTextStyle textStyle
    ) {
        public DataRow(String id, List<String> cells, GuiItemIcon icon, boolean active, GuiActionDescriptor action) {
            this(id, cells, icon, null, null, List.of(), 0, active, action, GuiTextStyle.DEFAULT);
        }

        public DataRow(String id, List<String> cells, GuiItemIcon icon, GuiCobblemonPortraitVisual portraitIcon, boolean active, GuiActionDescriptor action) {
            this(id, cells, icon, portraitIcon, null, List.of(), 0, active, action, GuiTextStyle.DEFAULT);
        }

        public DataRow(String id, List<String> cells, GuiItemIcon icon, GuiCobblemonTypeIconVisual typeIcon, boolean active, GuiActionDescriptor action) {
            this(id, cells, icon, null, typeIcon, List.of(), 0, active, action, GuiTextStyle.DEFAULT);
        }

        /**
         * Portrait-only form: the item icon becomes GuiItemIcon.empty() and typeIcon stays null.
         */
        public DataRow(String id, List<String> cells, GuiCobblemonPortraitVisual portraitIcon, boolean active, GuiActionDescriptor action) {
            this(id, cells, GuiItemIcon.empty(), portraitIcon, null, List.of(), 0, active, action, GuiTextStyle.DEFAULT);
        }

        public DataRow(String id, List<String> cells, GuiCobblemonTypeIconVisual typeIcon, boolean active, GuiActionDescriptor action) {
            this(id, cells, GuiItemIcon.empty(), null, typeIcon, List.of(), 0, active, action, GuiTextStyle.DEFAULT);
        }

        /**
         * Full form without a type icon; typeIcon is always null here.
         */
        public DataRow(
                String id,
                List<String> cells,
                GuiItemIcon icon,
                GuiCobblemonPortraitVisual portraitIcon,
                List<GuiItemIcon> icons,
                int iconColumnIndex,
                boolean active,
                GuiActionDescriptor action,
                GuiTextStyle textStyle
        ) {
            this(id, cells, icon, portraitIcon, null, icons, iconColumnIndex, active, action, textStyle);
        }

        public DataRow {
            // List.copyOf stores an unmodifiable copy and throws on null elements, so a caller's
            // later edits to its list do not reach the row.
            cells = cells == null ? List.of() : List.copyOf(cells);
            icon = icon == null ? GuiItemIcon.empty() : icon;
            icons = icons == null ? List.of() : List.copyOf(icons);
            // Negative indices become 0, so -3 gives 0; there is no upper bound against the number
            // of cells.
            iconColumnIndex = Math.max(0, iconColumnIndex);
            textStyle = textStyle == null ? GuiTextStyle.DEFAULT : textStyle;
        }
    }

    /**
     * Container with padding and gap; the children list is stored as passed, with no copy.
     */
    record FrameNode(GuiNodeId id, GuiBox box, boolean visible, int padding, int gap, List<GuiNode> children) implements GuiNode {
    }

    record PanelNode(
            GuiNodeId id,
            GuiBox box,
            boolean visible,
            String title,
            String subtitle,
            ColorRole accent,
            int padding,
            int gap,
            List<GuiNode> children,
            GuiPanelStyle style
    ) implements GuiNode {
        /**
         * Form for callers without a custom style; the style becomes GuiPanelStyle.DEFAULT.
         */
        public PanelNode(GuiNodeId id, GuiBox box, boolean visible, String title, String subtitle, ColorRole accent, int padding, int gap, List<GuiNode> children) {
            this(id, box, visible, title, subtitle, accent, padding, gap, children, GuiPanelStyle.DEFAULT);
        }

        public PanelNode {
            style = style == null ? GuiPanelStyle.DEFAULT : style;
        }
    }

    /**
     * Same components as FrameNode; only the record type tells them apart.
     */
    record RowNode(GuiNodeId id, GuiBox box, boolean visible, int padding, int gap, List<GuiNode> children) implements GuiNode {
    }

    /**
     * Same components as RowNode; only the type differs.
     */
    record ColumnNode(GuiNodeId id, GuiBox box, boolean visible, int padding, int gap, List<GuiNode> children) implements GuiNode {
    }

    /**
     * The only container without padding or gap.
     */
    record StackNode(GuiNodeId id, GuiBox box, boolean visible, List<GuiNode> children) implements GuiNode {
    }

    record ScrollPanelNode(GuiNodeId id, GuiBox box, boolean visible, int padding, int gap, List<GuiNode> children) implements GuiNode {
    }

    /**
     * Same shape as ScrollPanelNode; only the type distinguishes them.
     */
    record HorizontalScrollPanelNode(GuiNodeId id, GuiBox box, boolean visible, int padding, int gap, List<GuiNode> children) implements GuiNode {
    }

    record ItemIconNode(
            GuiNodeId id,
            GuiBox box,
            boolean visible,
            GuiItemIcon icon,
            boolean framed,
            String themeStyleKey,
            boolean mouseRotation,
            boolean mouseRotationInvert,
            int interactionWidth,
            int interactionHeight,
            boolean showInteractionArea,
            int interactionOffsetX,
            int interactionOffsetY,
            boolean scrollZoom,
            GuiItemIconRenderConfig renderConfig
    ) implements GuiNode {
        /**
         * Plain form: no theme key, rotation, zoom or interaction area, and a null render config.
         */
        public ItemIconNode(GuiNodeId id, GuiBox box, boolean visible, GuiItemIcon icon, boolean framed) {
            this(id, box, visible, icon, framed, null, false, false, 0, 0, false, 0, 0, false, null);
        }

        public ItemIconNode(GuiNodeId id, GuiBox box, boolean visible, GuiItemIcon icon, boolean framed, String themeStyleKey) {
            this(id, box, visible, icon, framed, themeStyleKey, false, false, 0, 0, false, 0, 0, false, null);
        }

        /**
         * The interaction area stays 0 by 0 with zero offsets and no inversion; only rotation,
         * zoom and render config come from the caller.
         */
        public ItemIconNode(
                GuiNodeId id,
                GuiBox box,
                boolean visible,
                GuiItemIcon icon,
                boolean framed,
                boolean mouseRotation,
                boolean scrollZoom,
                GuiItemIconRenderConfig renderConfig
        ) {
            this(id, box, visible, icon, framed, null, mouseRotation, false, 0, 0, false, 0, 0, scrollZoom, renderConfig);
        }

        public ItemIconNode {
            // Keys made only of whitespace are stored as null, so readers test only for null.
            themeStyleKey = themeStyleKey == null || themeStyleKey.isBlank() ? null : themeStyleKey;
            // Zero or below means no area; positive values under 16 are raised, so 10 becomes 16
            // while 40 stays 40. Offsets are not clamped.
            interactionWidth = interactionWidth <= 0 ? 0 : Math.max(16, interactionWidth);
            interactionHeight = interactionHeight <= 0 ? 0 : Math.max(16, interactionHeight);
            // A null config stays null rather than being replaced by defaults; a present one goes
            // through withDefaults.
            renderConfig = renderConfig == null ? null : renderConfig.withDefaults();
        }
    }

    record CobblemonPortraitNode(
            GuiNodeId id,
            GuiBox box,
            boolean visible,
            GuiCobblemonPortrait portrait,
            boolean drawPartyBackground,
            boolean animate,
            boolean mirrored,
            int viewportWidth,
            int viewportHeight,
            boolean mouseRotation,
            boolean mouseRotationInvert,
            int interactionWidth,
            int interactionHeight,
            boolean showInteractionArea,
            int interactionOffsetX,
            int interactionOffsetY,
            boolean scrollZoom,
            GuiCobblemonPortraitRenderConfig renderConfig
    ) implements GuiNode {
        /**
         * No mirroring, viewport, rotation, zoom or interaction area, and a null render config.
         */
        public CobblemonPortraitNode(GuiNodeId id, GuiBox box, boolean visible, GuiCobblemonPortrait portrait, boolean drawPartyBackground, boolean animate) {
            this(id, box, visible, portrait, drawPartyBackground, animate, false, 0, 0, false, false, 0, 0, false, 0, 0, false, null);
        }

        public CobblemonPortraitNode(GuiNodeId id, GuiBox box, boolean visible, GuiCobblemonPortrait portrait, boolean drawPartyBackground, boolean animate, boolean mirrored) {
            this(id, box, visible, portrait, drawPartyBackground, animate, mirrored, 0, 0, false, false, 0, 0, false, 0, 0, false, null);
        }

        public CobblemonPortraitNode(
                GuiNodeId id,
                GuiBox box,
                boolean visible,
                GuiCobblemonPortrait portrait,
                boolean drawPartyBackground,
                boolean animate,
                boolean mirrored,
                int viewportWidth,
                int viewportHeight,
                boolean mouseRotation,
                GuiCobblemonPortraitRenderConfig renderConfig
        ) {
            // The interaction area is left at 0, with no inversion and no zoom.
            this(id, box, visible, portrait, drawPartyBackground, animate, mirrored, viewportWidth, viewportHeight, mouseRotation, false, 0, 0, false, 0, 0, false, renderConfig);
        }

        public CobblemonPortraitNode(
                GuiNodeId id,
                GuiBox box,
                boolean visible,
                GuiCobblemonPortrait portrait,
                boolean drawPartyBackground,
                boolean animate,
                boolean mirrored,
                int viewportWidth,
                int viewportHeight,
                boolean mouseRotation,
                boolean mouseRotationInvert,
                int interactionWidth,
                int interactionHeight,
                boolean scrollZoom,
                GuiCobblemonPortraitRenderConfig renderConfig
        ) {
            // Passes showInteractionArea false and both offsets as 0; only the canonical
            // constructor sets them.
            this(id, box, visible, portrait, drawPartyBackground, animate, mirrored, viewportWidth, viewportHeight, mouseRotation, mouseRotationInvert, interactionWidth, interactionHeight, false, 0, 0, scrollZoom, renderConfig);
        }

        public CobblemonPortraitNode {
            // Same rule as the interaction size: 0 or below gives 0, 1 to 15 gives 16, so 12
            // becomes 16.
            viewportWidth = viewportWidth <= 0 ? 0 : Math.max(16, viewportWidth);
            viewportHeight = viewportHeight <= 0 ? 0 : Math.max(16, viewportHeight);
            interactionWidth = interactionWidth <= 0 ? 0 : Math.max(16, interactionWidth);
            interactionHeight = interactionHeight <= 0 ? 0 : Math.max(16, interactionHeight);
            // As in ItemIconNode, null stays null and anything else passes through withDefaults.
            renderConfig = renderConfig == null ? null : renderConfig.withDefaults();
        }
    }

    record CobblemonTypeIconNode(GuiNodeId id, GuiBox box, boolean visible, String primaryType, String secondaryType, boolean small, float opacity) implements GuiNode {
        /**
         * Single-type form: secondaryType null and full opacity 1.
         */
        public CobblemonTypeIconNode(GuiNodeId id, GuiBox box, boolean visible, String primaryType, boolean small) {
            this(id, box, visible, primaryType, null, small, 1.0F);
        }

        public CobblemonTypeIconNode {
            // " fire " becomes "fire" and null becomes an empty string, so primaryType is never
            // null.
            primaryType = primaryType == null ? "" : primaryType.trim();
            // A blank secondary becomes null, so a single type is marked by null rather than by an
            // empty string.
            secondaryType = secondaryType == null || secondaryType.isBlank() ? null : secondaryType.trim();
            // Zero or negative opacity becomes 1.0, so 0 gives 1.0 while 0.4 is kept; values above
            // 1 and NaN are not clamped.
            opacity = opacity <= 0.0F ? 1.0F : opacity;
        }
    }

    record SkinNode(GuiNodeId id, GuiBox box, boolean visible, UUID playerUuid, String playerName) implements GuiNode {
        /**
         * One shared fallback instance, so playerUuid is never null after construction.
         */
        private static final UUID EMPTY_UUID = new UUID(0L, 0L);

        public SkinNode {
            playerUuid = playerUuid == null ? EMPTY_UUID : playerUuid;
            // Null becomes an empty string.
            playerName = playerName == null ? "" : playerName;
        }
    }

    record TextNode(GuiNodeId id, GuiBox box, boolean visible, List<String> lines, TextTone tone, GuiTextStyle style) implements GuiNode {
        public TextNode(GuiNodeId id, GuiBox box, boolean visible, List<String> lines, TextTone tone) {
            this(id, box, visible, lines, tone, GuiTextStyle.DEFAULT);
        }

        public TextNode {
            // Null becomes an empty list; any other list is stored as an unmodifiable copy.
            lines = lines == null ? List.of() : List.copyOf(lines);
            style = style == null ? GuiTextStyle.DEFAULT : style;
        }
    }

    /**
     * TabsNode and SubtabsNode share one shape; selectedId is not checked against the items' ids,
     * and a null items list is kept.
     */
    record TabsNode(GuiNodeId id, GuiBox box, boolean visible, List<TabItem> items, String selectedId) implements GuiNode {
    }

    record SubtabsNode(GuiNodeId id, GuiBox box, boolean visible, List<TabItem> items, String selectedId) implements GuiNode {
    }

    /**
     * rowHeight is stored as given, with no minimum; selectedId is not checked against the
     * entries.
     */
    record SidebarListNode(GuiNodeId id, GuiBox box, boolean visible, List<SidebarEntry> entries, String selectedId, int rowHeight) implements GuiNode {
    }

    record DataTableNode(GuiNodeId id, GuiBox box, boolean visible, List<DataColumn> columns, List<DataRow> rows, String selectedRowId, int rowHeight, boolean respectTextStyleScale) implements GuiNode {
        /**
         * Seven-argument form; respectTextStyleScale becomes false.
         */
        public DataTableNode(GuiNodeId id, GuiBox box, boolean visible, List<DataColumn> columns, List<DataRow> rows, String selectedRowId, int rowHeight) {
            this(id, box, visible, columns, rows, selectedRowId, rowHeight, false);
        }
    }

    /**
     * progress is a double stored without clamping to any range.
     */
    record ProgressBarNode(GuiNodeId id, GuiBox box, boolean visible, String label, double progress, ColorRole color, GuiProgressBarStyle style) implements GuiNode {
        public ProgressBarNode(GuiNodeId id, GuiBox box, boolean visible, String label, double progress, ColorRole color) {
            this(id, box, visible, label, progress, color, GuiProgressBarStyle.DEFAULT);
        }

        public ProgressBarNode {
            // Only a null style is defaulted; label and color may be null.
            style = style == null ? GuiProgressBarStyle.DEFAULT : style;
        }
    }

    record BadgeNode(GuiNodeId id, GuiBox box, boolean visible, String label, ColorRole color, GuiTextStyle style) implements GuiNode {
        /**
         * Short form with DEFAULT text style.
         */
        public BadgeNode(GuiNodeId id, GuiBox box, boolean visible, String label, ColorRole color) {
            this(id, box, visible, label, color, GuiTextStyle.DEFAULT);
        }

        public BadgeNode {
            style = style == null ? GuiTextStyle.DEFAULT : style;
        }
    }

    record ButtonNode(GuiNodeId id, GuiBox box, boolean visible, String label, ButtonKind kind, boolean enabled, GuiActionDescriptor action, GuiTextStyle labelStyle, String themeStyleKey) implements GuiNode {
        /**
         * Shortest form: DEFAULT label style and no theme key.
         */
        public ButtonNode(GuiNodeId id, GuiBox box, boolean visible, String label, ButtonKind kind, boolean enabled, GuiActionDescriptor action) {
            this(id, box, visible, label, kind, enabled, action, GuiTextStyle.DEFAULT, null);
        }

        /**
         * Styled form without a theme key.
         */
        public ButtonNode(GuiNodeId id, GuiBox box, boolean visible, String label, ButtonKind kind, boolean enabled, GuiActionDescriptor action, GuiTextStyle labelStyle) {
            this(id, box, visible, label, kind, enabled, action, labelStyle, null);
        }

        public ButtonNode {
            labelStyle = labelStyle == null ? GuiTextStyle.DEFAULT : labelStyle;
            // Same blank-to-null rule as ItemIconNode.themeStyleKey.
            themeStyleKey = themeStyleKey == null || themeStyleKey.isBlank() ? null : themeStyleKey;
        }
    }

    /**
     * No compact constructor; both labels, the action and both flags are stored as given.
     */
    record ToggleNode(GuiNodeId id, GuiBox box, boolean visible, String enabledLabel, String disabledLabel, boolean value, boolean enabled, GuiActionDescriptor action) implements GuiNode {
    }

    /**
     * maxLength is stored without validation; only a null style is defaulted.
     */
    record TextFieldNode(GuiNodeId id, GuiBox box, boolean visible, String label, String value, String placeholder, int maxLength, GuiFieldCommitPolicy commitPolicy, GuiActionDescriptor commitAction, GuiFieldStyle style) implements GuiNode {
        public TextFieldNode(GuiNodeId id, GuiBox box, boolean visible, String label, String value, String placeholder, int maxLength, GuiFieldCommitPolicy commitPolicy, GuiActionDescriptor commitAction) {
            this(id, box, visible, label, value, placeholder, maxLength, commitPolicy, commitAction, GuiFieldStyle.DEFAULT);
        }

        public TextFieldNode {
            style = style == null ? GuiFieldStyle.DEFAULT : style;
        }
    }

    /**
     * Holds the value as an int rather than a String, and has no length limit.
     */
    record NumberFieldNode(GuiNodeId id, GuiBox box, boolean visible, String label, int value, String placeholder, GuiFieldCommitPolicy commitPolicy, GuiActionDescriptor commitAction, GuiFieldStyle style) implements GuiNode {
        public NumberFieldNode(GuiNodeId id, GuiBox box, boolean visible, String label, int value, String placeholder, GuiFieldCommitPolicy commitPolicy, GuiActionDescriptor commitAction) {
            this(id, box, visible, label, value, placeholder, commitPolicy, commitAction, GuiFieldStyle.DEFAULT);
        }

        public NumberFieldNode {
            style = style == null ? GuiFieldStyle.DEFAULT : style;
        }
    }

    /**
     * No normalisation: title and description may be null.
     */
    record EmptyStateNode(GuiNodeId id, GuiBox box, boolean visible, String title, String description) implements GuiNode {
    }

    record FooterBarNode(GuiNodeId id, GuiBox box, boolean visible, String status, GuiTextStyle style) implements GuiNode {
        /**
         * Short form with DEFAULT text style for the status line.
         */
        public FooterBarNode(GuiNodeId id, GuiBox box, boolean visible, String status) {
            this(id, box, visible, status, GuiTextStyle.DEFAULT);
        }

        public FooterBarNode {
            // A null style becomes DEFAULT; status is stored as given.
            style = style == null ? GuiTextStyle.DEFAULT : style;
        }
    }
}
