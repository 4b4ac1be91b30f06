/*
 * Converts the GUI document model, including its node tree, popups and patches, to NBT compound
 * and list tags and back through matching encode and decode pairs. The public methods handle whole
 * documents, patches and single message popups, and all other methods are private helpers called
 * from them. encodeNode and decodeNode recurse through container children. Each node tag holds
 * shared id, box and visible keys plus a type string that decodeNode dispatches on. Encoders write
 * most fields every time and skip some null or default-valued ones. Decoders read the
 * always-written keys directly, but test optional keys by type first and substitute fixed defaults
 * when they are absent.
 */
package br.com.veltato.guiapi.document;

import br.com.veltato.guiapi.api.GuiScreenKey;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_2960;

/**
 * Serializes GUI documents and patches into NBT tags.
 *
 * <p>Every node is written as a compound tag with a {@code type} discriminator. Optional fields are checked
 * by NBT type id before they are read: 1 byte/boolean, 3 int, 5 float, 8 string, 9 list, 10 compound.</p>
 */
public final class GuiDocumentCodec {
    /**
     * Private and empty because every member is static, so the class is used only through its
     * static encode and decode methods.
     */
    private GuiDocumentCodec() {
    }

    /**
     * Encodes a full document into a tag.
     *
     * @param document document to encode
     * @return encoded tag
     */
    public static class_2487 encodeDocument(GuiDocument document) {
        // A fresh compound receives every top-level field with none skipped. The screen key,
        // capabilities, metadata, popup lists and root node are dereferenced directly and must be
        // non-null. The layout is the exception: encodeLayout replaces a null layout with
        // GuiDocumentLayout.DEFAULT.
        class_2487 tag = new class_2487();
        // The screen key is stored as text and rebuilt in decodeDocument by parsing it with
        // class_2960.method_60654, so its string form must be accepted by that parser.
        tag.method_10582("screen_key", document.screenKey().toString());
        tag.method_10582("title", document.title());
        tag.method_10582("subtitle", document.subtitle());
        // Stored by enum constant name and restored with ThemeVariant.valueOf. valueOf throws
        // IllegalArgumentException for a name that no longer exists, so renaming a constant makes
        // tags written before the rename fail to decode.
        tag.method_10582("theme_variant", document.themeVariant().name());
        tag.method_10544("revision", document.revision());
        tag.method_10556("close_on_esc", document.capabilities().closeOnEsc());
        tag.method_10556("allow_theme_reload", document.capabilities().allowThemeReload());
        // Helpers build these subtrees and attach them as nested tags. The two popup lists are
        // list tags whose entries are compounds, which is why decodeDocument requests them with
        // element type 10.
        tag.method_10566("metadata", encodeMetadata(document.metadata()));
        tag.method_10566("layout", encodeLayout(document.layout()));
        tag.method_10566("popups", encodePopups(document.popups()));
        tag.method_10566("message_popups", encodeMessagePopups(document.messagePopups()));
        // The root is written last, but position does not matter because every value is looked up
        // by key, so reordering these puts does not change decoding. encodeNode recurses through
        // the whole tree from here.
        tag.method_10566("root", encodeNode(document.rootNode()));
        return tag;
    }

    /**
     * Decodes a full document from a tag.
     *
     * @param tag encoded document tag
     * @return decoded document
     */
    public static GuiDocument decodeDocument(class_2487 tag) {
        // Arguments follow the GuiDocument constructor order, not the key order used by
        // encodeDocument. Title, subtitle, revision, capabilities, metadata and root are read
        // without a presence test because encodeDocument always writes them. Layout, popups and
        // message_popups are type-tested first and fall back to GuiDocumentLayout.DEFAULT or empty
        // lists. An unknown theme variant name or node type makes the whole decode throw instead
        // of returning a partial document.
        return new GuiDocument(
            new GuiScreenKey(class_2960.method_60654(tag.method_10558("screen_key"))),
            tag.method_10558("title"),
            tag.method_10558("subtitle"),
            GuiDocument.ThemeVariant.valueOf(tag.method_10558("theme_variant")),
            decodeNode(tag.method_10562("root")),
            tag.method_10537("revision"),
            new GuiDocument.DocumentCapabilities(
                tag.method_10577("close_on_esc"),
                tag.method_10577("allow_theme_reload")
            ),
            decodeMetadata(tag.method_10562("metadata")),
            tag.method_10573("layout", 10) ? decodeLayout(tag.method_10562("layout")) : GuiDocumentLayout.DEFAULT,
            tag.method_10573("popups", 9) ? decodePopups(tag.method_10554("popups", 10)) : List.of(),
            tag.method_10573("message_popups", 9) ? decodeMessagePopups(tag.method_10554("message_popups", 10)) : List.of()
        );
    }

    /**
     * Encodes a single message popup into a compound tag.
     *
     * <p>Uses the same encoding as the document's message popup list.</p>
     *
     * @param popup popup to encode
     * @return encoded popup tag
     */
    public static class_2487 encodeMessagePopup(GuiMessagePopup popup) {
        // Wraps the popup in a one-element list and reuses encodeMessagePopups, so a single popup
        // is encoded exactly like an entry of a document's message_popups list. Any change to that
        // encoding applies to both. A null popup fails at once with the message popup.
        class_2499 encoded = encodeMessagePopups(List.of(Objects.requireNonNull(popup, "popup")));
        // The list holds exactly one compound, so element 0 is the encoded popup.
        return encoded.method_10602(0);
    }

    /**
     * Decodes a single message popup from a compound tag.
     *
     * @param tag encoded popup tag
     * @return decoded popup
     */
    public static GuiMessagePopup decodeMessagePopup(class_2487 tag) {
        Objects.requireNonNull(tag, "tag");
        class_2499 encoded = new class_2499();
        // The incoming tag goes through method_10553 before it is added to a temporary list, so
        // decodeMessagePopups can decode it as a one-entry list. The get(0) below is valid because
        // that list always has exactly one element.
        encoded.add(tag.method_10553());
        return decodeMessagePopups(encoded).get(0);
    }

    /**
     * Encodes a patch into a tag.
     *
     * @param patch patch to encode
     * @return encoded tag
     */
    public static class_2487 encodePatch(GuiPatch patch) {
        // A patch stores its two revision numbers and the replace_all flag beside a completely
        // encoded document, so every patch carries the whole node tree. decodePatch reads the same
        // four keys back.
        class_2487 tag = new class_2487();
        tag.method_10544("base_revision", patch.baseRevision());
        tag.method_10544("target_revision", patch.targetRevision());
        tag.method_10556("replace_all", patch.replaceAll());
        tag.method_10566("document", encodeDocument(patch.document()));
        return tag;
    }

    /**
     * Decodes a patch from a tag.
     *
     * @param tag encoded patch
     * @return decoded patch
     */
    public static GuiPatch decodePatch(class_2487 tag) {
        // All four keys are read without presence checks because encodePatch always writes them.
        // The nested document goes through the full decodeDocument, including its defaults for a
        // missing layout and missing popup lists.
        return new GuiPatch(
            tag.method_10537("base_revision"),
            tag.method_10537("target_revision"),
            tag.method_10577("replace_all"),
            decodeDocument(tag.method_10562("document"))
        );
    }

    /**
     * Starts from the shared keys written by baseNode, then adds the type discriminator and the
     * type-specific fields. The pattern switch has no default branch, so the compiler requires it
     * to cover every GuiNode subtype, and a new node type fails compilation here until it has a
     * case. decodeNode, however, dispatches on strings and must be extended by hand, otherwise the
     * new type string reaches its throwing default.
     */
    private static class_2487 encodeNode(GuiNode node) {
        class_2487 tag = baseNode(node);
        switch (node) {
            case GuiNode.FrameNode frame -> {
                // Each type string here must match a case label in decodeNode exactly. Changing
                // one side without the other makes tags encoded with the old string undecodable.
                tag.method_10582("type", "frame");
                tag.method_10569("padding", frame.padding());
                tag.method_10569("gap", frame.gap());
                // Children are encoded through encodeChildren, which calls back into encodeNode,
                // so the nesting depth of the tag equals the depth of the node tree.
                tag.method_10566("children", encodeChildren(frame.children()));
            }
            case GuiNode.PanelNode panel -> {
                tag.method_10582("type", "panel");
                tag.method_10582("title", panel.title());
                tag.method_10582("subtitle", panel.subtitle());
                // Stored by ColorRole constant name and restored with valueOf, so the name must
                // still be an existing constant when the tag is decoded.
                tag.method_10582("accent", panel.accent().name());
                tag.method_10569("padding", panel.padding());
                tag.method_10569("gap", panel.gap());
                tag.method_10566("children", encodeChildren(panel.children()));
                // The panel style is nested under the style key. decodePanelStyle is given the
                // panel tag itself, looks up this key, and returns GuiPanelStyle.DEFAULT when the
                // key is missing.
                tag.method_10566("style", encodePanelStyle(panel.style()));
            }
            case GuiNode.RowNode row -> {
                tag.method_10582("type", "row");
                tag.method_10569("padding", row.padding());
                tag.method_10569("gap", row.gap());
                tag.method_10566("children", encodeChildren(row.children()));
            }
            case GuiNode.ColumnNode column -> {
                tag.method_10582("type", "column");
                tag.method_10569("padding", column.padding());
                tag.method_10569("gap", column.gap());
                tag.method_10566("children", encodeChildren(column.children()));
            }
            case GuiNode.StackNode stack -> {
                // Stacks carry only children, and decodeNode's stack case likewise reads no
                // padding or gap.
                tag.method_10582("type", "stack");
                tag.method_10566("children", encodeChildren(stack.children()));
            }
            case GuiNode.ScrollPanelNode scrollPanel -> {
                tag.method_10582("type", "scroll_panel");
                tag.method_10569("padding", scrollPanel.padding());
                tag.method_10569("gap", scrollPanel.gap());
                tag.method_10566("children", encodeChildren(scrollPanel.children()));
            }
            case GuiNode.HorizontalScrollPanelNode scrollPanel -> {
                tag.method_10582("type", "horizontal_scroll_panel");
                tag.method_10569("padding", scrollPanel.padding());
                tag.method_10569("gap", scrollPanel.gap());
                tag.method_10566("children", encodeChildren(scrollPanel.children()));
            }
            case GuiNode.ItemIconNode icon -> {
                tag.method_10582("type", "item_icon");
                tag.method_10566("icon", encodeIcon(icon.icon()));
                tag.method_10556("framed", icon.framed());
                // From here on, the item icon's extra fields are written only when they differ
                // from the decoder's default. Flags are written only when true, sizes only when
                // positive, offsets only when non-zero, and the theme key and render config only
                // when non-null. An absent key decodes as false, 0 or null, so an interaction
                // width of -5 is not written and comes back as 0.
                if (icon.themeStyleKey() != null) {
                    tag.method_10582("theme_style_key", icon.themeStyleKey());
                }
                if (icon.mouseRotation()) {
                    tag.method_10556("mouse_rotation", true);
                }
                if (icon.mouseRotationInvert()) {
                    tag.method_10556("mouse_rotation_invert", true);
                }
                if (icon.interactionWidth() > 0) {
                    tag.method_10569("interaction_width", icon.interactionWidth());
                }
                if (icon.interactionHeight() > 0) {
                    tag.method_10569("interaction_height", icon.interactionHeight());
                }
                if (icon.showInteractionArea()) {
                    tag.method_10556("show_interaction_area", true);
                }
                if (icon.interactionOffsetX() != 0) {
                    tag.method_10569("interaction_offset_x", icon.interactionOffsetX());
                }
                if (icon.interactionOffsetY() != 0) {
                    tag.method_10569("interaction_offset_y", icon.interactionOffsetY());
                }
                if (icon.scrollZoom()) {
                    tag.method_10556("scroll_zoom", true);
                }
                // The render config is a nested compound; decodeItemIconRenderConfig fills any
                // missing float key from GuiItemIconRenderConfig.defaults().
                if (icon.renderConfig() != null) {
                    tag.method_10566("render_config", encodeItemIconRenderConfig(icon.renderConfig()));
                }
            }
            case GuiNode.CobblemonPortraitNode portrait -> {
                tag.method_10582("type", "cobblemon_portrait");
                tag.method_10566("portrait", encodeCobblemonPortrait(portrait.portrait()));
                // draw_party_background and animate are always written, and decodeNode reads them
                // without a presence test. mirrored is also always written, yet its decoder checks
                // for a byte-typed key and treats an absent one as false.
                tag.method_10556("draw_party_background", portrait.drawPartyBackground());
                tag.method_10556("animate", portrait.animate());
                tag.method_10556("mirrored", portrait.mirrored());
                // The remaining portrait options follow the same only-when-non-default rule as the
                // item icon: viewport and interaction sizes when positive, offsets when non-zero,
                // and flags when true.
                if (portrait.viewportWidth() > 0) {
                    tag.method_10569("viewport_width", portrait.viewportWidth());
                }
                if (portrait.viewportHeight() > 0) {
                    tag.method_10569("viewport_height", portrait.viewportHeight());
                }
                if (portrait.mouseRotation()) {
                    tag.method_10556("mouse_rotation", true);
                }
                if (portrait.mouseRotationInvert()) {
                    tag.method_10556("mouse_rotation_invert", true);
                }
                if (portrait.interactionWidth() > 0) {
                    tag.method_10569("interaction_width", portrait.interactionWidth());
                }
                if (portrait.interactionHeight() > 0) {
                    tag.method_10569("interaction_height", portrait.interactionHeight());
                }
                if (portrait.showInteractionArea()) {
                    tag.method_10556("show_interaction_area", true);
                }
                if (portrait.interactionOffsetX() != 0) {
                    tag.method_10569("interaction_offset_x", portrait.interactionOffsetX());
                }
                if (portrait.interactionOffsetY() != 0) {
                    tag.method_10569("interaction_offset_y", portrait.interactionOffsetY());
                }
                if (portrait.scrollZoom()) {
                    tag.method_10556("scroll_zoom", true);
                }
                if (portrait.renderConfig() != null) {
                    tag.method_10566("render_config", encodePortraitRenderConfig(portrait.renderConfig()));
                }
            }
            case GuiNode.CobblemonTypeIconNode typeIcon -> {
                tag.method_10582("type", "cobblemon_type_icon");
                tag.method_10582("primary_type", typeIcon.primaryType());
                // A null secondary type is omitted, and decodeNode restores null when no
                // string-typed secondary_type key exists. Unlike encodeTypeIconVisual, this method
                // does write a blank but non-null secondary type.
                if (typeIcon.secondaryType() != null) {
                    tag.method_10582("secondary_type", typeIcon.secondaryType());
                }
                tag.method_10556("small", typeIcon.small());
                // Opacity is always written as a float, so the decoder's 1.0F fallback applies
                // only to tags that lack it.
                tag.method_10548("opacity", typeIcon.opacity());
            }
            case GuiNode.SkinNode skin -> {
                tag.method_10582("type", "skin");
                // The player UUID is written with method_25927 and tested with method_25928 on
                // decode. If that test fails, decodeNode substitutes a fixed UUID instead of
                // throwing.
                tag.method_25927("player_uuid", skin.playerUuid());
                tag.method_10582("player_name", skin.playerName());
            }
            case GuiNode.TextNode text -> {
                tag.method_10582("type", "text");
                tag.method_10582("tone", text.tone().name());
                // The lines become a list of string tags. decodeNode requests that list with
                // element type 8 and converts it back through decodeStrings, keeping the order.
                tag.method_10566("lines", encodeStrings(text.lines()));
                tag.method_10566("style", encodeTextStyle(text.style()));
            }
            case GuiNode.TabsNode tabs -> {
                tag.method_10582("type", "tabs");
                // Always written because decodeNode reads selected_id without a presence test, for
                // tabs, subtabs and sidebar lists alike.
                tag.method_10582("selected_id", tabs.selectedId());
                tag.method_10566("items", encodeTabs(tabs.items()));
            }
            case GuiNode.SubtabsNode subtabs -> {
                tag.method_10582("type", "subtabs");
                tag.method_10582("selected_id", subtabs.selectedId());
                tag.method_10566("items", encodeTabs(subtabs.items()));
            }
            case GuiNode.SidebarListNode sidebar -> {
                tag.method_10582("type", "sidebar_list");
                tag.method_10582("selected_id", sidebar.selectedId());
                tag.method_10569("row_height", sidebar.rowHeight());
                // Each sidebar entry is a compound with its own icon, an optional portrait visual,
                // two text styles and an action, all built by encodeSidebarEntries.
                tag.method_10566("entries", encodeSidebarEntries(sidebar.entries()));
            }
            case GuiNode.DataTableNode table -> {
                tag.method_10582("type", "data_table");
                tag.method_10582("selected_row_id", table.selectedRowId());
                tag.method_10569("row_height", table.rowHeight());
                // Written only when true. decodeNode reads true only when a byte-typed key is
                // present, so an absent key means false.
                if (table.respectTextStyleScale()) {
                    tag.method_10556("respect_text_style_scale", true);
                }
                tag.method_10566("columns", encodeColumns(table.columns()));
                tag.method_10566("rows", encodeRows(table.rows()));
            }
            case GuiNode.ProgressBarNode progressBar -> {
                tag.method_10582("type", "progress_bar");
                tag.method_10582("label", progressBar.label());
                tag.method_10549("progress", progressBar.progress());
                tag.method_10582("color", progressBar.color().name());
                // The progress bar style is nested under style and read by decodeProgressBarStyle,
                // where show_label and show_percent fall back to true when absent.
                tag.method_10566("style", encodeProgressBarStyle(progressBar.style()));
            }
            case GuiNode.BadgeNode badge -> {
                tag.method_10582("type", "badge");
                tag.method_10582("label", badge.label());
                tag.method_10582("color", badge.color().name());
                tag.method_10566("style", encodeTextStyle(badge.style()));
            }
            case GuiNode.ButtonNode button -> {
                tag.method_10582("type", "button");
                tag.method_10582("label", button.label());
                tag.method_10582("kind", button.kind().name());
                tag.method_10556("enabled", button.enabled());
                // encodeAction calls the action's accessors directly, so buttons, toggles, fields,
                // tab items, sidebar entries and table rows must always carry a non-null action.
                // Only popup dismiss actions are optional.
                tag.method_10566("action", encodeAction(button.action()));
                tag.method_10566("style", encodeTextStyle(button.labelStyle()));
                // The theme key is optional: it is omitted when null and decoded as null unless a
                // string-typed key is present.
                if (button.themeStyleKey() != null) {
                    tag.method_10582("theme_style_key", button.themeStyleKey());
                }
            }
            case GuiNode.ToggleNode toggle -> {
                tag.method_10582("type", "toggle");
                tag.method_10582("enabled_label", toggle.enabledLabel());
                tag.method_10582("disabled_label", toggle.disabledLabel());
                tag.method_10556("value", toggle.value());
                tag.method_10556("enabled", toggle.enabled());
                tag.method_10566("action", encodeAction(toggle.action()));
            }
            case GuiNode.TextFieldNode textField -> {
                tag.method_10582("type", "text_field");
                tag.method_10582("label", textField.label());
                tag.method_10582("value", textField.value());
                tag.method_10582("placeholder", textField.placeholder());
                tag.method_10569("max_length", textField.maxLength());
                // The commit policy and the commit action are separate compounds. The policy's
                // three keys are always written and read back without defaults.
                tag.method_10566("commit_policy", encodeCommitPolicy(textField.commitPolicy()));
                tag.method_10566("commit_action", encodeAction(textField.commitAction()));
                // encodeFieldStyle replaces a null style with GuiFieldStyle.DEFAULT, so text and
                // number fields always have a style compound.
                tag.method_10566("style", encodeFieldStyle(textField.style()));
            }
            case GuiNode.NumberFieldNode numberField -> {
                tag.method_10582("type", "number_field");
                tag.method_10582("label", numberField.label());
                tag.method_10569("value", numberField.value());
                tag.method_10582("placeholder", numberField.placeholder());
                tag.method_10566("commit_policy", encodeCommitPolicy(numberField.commitPolicy()));
                tag.method_10566("commit_action", encodeAction(numberField.commitAction()));
                tag.method_10566("style", encodeFieldStyle(numberField.style()));
            }
            case GuiNode.EmptyStateNode emptyState -> {
                tag.method_10582("type", "empty_state");
                tag.method_10582("title", emptyState.title());
                tag.method_10582("description", emptyState.description());
            }
            case GuiNode.FooterBarNode footer -> {
                tag.method_10582("type", "footer");
                tag.method_10582("status", footer.status());
                tag.method_10566("style", encodeTextStyle(footer.style()));
            }
        }
        // The tag created by baseNode is returned, now holding both the shared keys and the
        // type-specific keys.
        return tag;
    }

    /**
     * Reverses encodeNode: the type string chooses the GuiNode constructor, and container cases
     * recurse through decodeChildren. Fields that encodeNode always writes are read directly, and
     * optional ones are guarded by a typed presence test with a fixed default. Enum fields go
     * through valueOf, so an unknown constant name throws IllegalArgumentException and aborts
     * decoding of the whole document, as an unknown type string also does.
     */
    private static GuiNode decodeNode(class_2487 tag) {
        String type = tag.method_10558("type");
        // The shared id, box and visible values are read before dispatch because every node
        // constructor takes them first. They come from the keys written by baseNode.
        GuiNodeId id = GuiNodeId.of(tag.method_10558("id"));
        GuiBox box = decodeBox(tag.method_10562("box"));
        boolean visible = tag.method_10577("visible");

        // A switch expression over the type string. Each case label mirrors a string in
        // encodeNode, and constructor arguments follow record order, which differs from the write
        // order in places such as text, tabs and data_table.
        return switch (type) {
            case "frame" -> new GuiNode.FrameNode(
                id,
                box,
                visible,
                tag.method_10550("padding"),
                tag.method_10550("gap"),
                decodeChildren(tag.method_10554("children", 10))
            );
            // decodePanelStyle receives the whole panel tag, not its style child, and performs the
            // style lookup itself.
            case "panel" -> new GuiNode.PanelNode(
                id,
                box,
                visible,
                tag.method_10558("title"),
                tag.method_10558("subtitle"),
                GuiNode.ColorRole.valueOf(tag.method_10558("accent")),
                tag.method_10550("padding"),
                tag.method_10550("gap"),
                decodeChildren(tag.method_10554("children", 10)),
                decodePanelStyle(tag)
            );
            case "row" -> new GuiNode.RowNode(
                id,
                box,
                visible,
                tag.method_10550("padding"),
                tag.method_10550("gap"),
                decodeChildren(tag.method_10554("children", 10))
            );
            case "column" -> new GuiNode.ColumnNode(
                id,
                box,
                visible,
                tag.method_10550("padding"),
                tag.method_10550("gap"),
                decodeChildren(tag.method_10554("children", 10))
            );
            case "stack" -> new GuiNode.StackNode(
                id,
                box,
                visible,
                decodeChildren(tag.method_10554("children", 10))
            );
            case "scroll_panel" -> new GuiNode.ScrollPanelNode(
                id,
                box,
                visible,
                tag.method_10550("padding"),
                tag.method_10550("gap"),
                decodeChildren(tag.method_10554("children", 10))
            );
            case "horizontal_scroll_panel" -> new GuiNode.HorizontalScrollPanelNode(
                id,
                box,
                visible,
                tag.method_10550("padding"),
                tag.method_10550("gap"),
                decodeChildren(tag.method_10554("children", 10))
            );
            // Every optional item icon key is tested for its expected type id before it is read,
            // so a key stored with a different tag type is ignored and the default is used. The
            // defaults are false for flags, 0 for sizes and offsets, and null for the theme key
            // and render config.
            case "item_icon" -> new GuiNode.ItemIconNode(
                id,
                box,
                visible,
                decodeIcon(tag.method_10562("icon")),
                tag.method_10577("framed"),
                tag.method_10573("theme_style_key", 8) ? tag.method_10558("theme_style_key") : null,
                tag.method_10573("mouse_rotation", 1) && tag.method_10577("mouse_rotation"),
                tag.method_10573("mouse_rotation_invert", 1) && tag.method_10577("mouse_rotation_invert"),
                tag.method_10573("interaction_width", 3) ? tag.method_10550("interaction_width") : 0,
                tag.method_10573("interaction_height", 3) ? tag.method_10550("interaction_height") : 0,
                tag.method_10573("show_interaction_area", 1) && tag.method_10577("show_interaction_area"),
                tag.method_10573("interaction_offset_x", 3) ? tag.method_10550("interaction_offset_x") : 0,
                tag.method_10573("interaction_offset_y", 3) ? tag.method_10550("interaction_offset_y") : 0,
                tag.method_10573("scroll_zoom", 1) && tag.method_10577("scroll_zoom"),
                tag.method_10573("render_config", 10) ? decodeItemIconRenderConfig(tag.method_10562("render_config")) : null
            );
            // draw_party_background and animate are read without a presence test. mirrored and
            // every later option use guarded defaults, matching the conditional writes in
            // encodeNode.
            case "cobblemon_portrait" -> new GuiNode.CobblemonPortraitNode(
                id,
                box,
                visible,
                decodeCobblemonPortrait(tag.method_10562("portrait")),
                tag.method_10577("draw_party_background"),
                tag.method_10577("animate"),
                tag.method_10573("mirrored", 1) && tag.method_10577("mirrored"),
                tag.method_10573("viewport_width", 3) ? tag.method_10550("viewport_width") : 0,
                tag.method_10573("viewport_height", 3) ? tag.method_10550("viewport_height") : 0,
                tag.method_10573("mouse_rotation", 1) && tag.method_10577("mouse_rotation"),
                tag.method_10573("mouse_rotation_invert", 1) && tag.method_10577("mouse_rotation_invert"),
                tag.method_10573("interaction_width", 3) ? tag.method_10550("interaction_width") : 0,
                tag.method_10573("interaction_height", 3) ? tag.method_10550("interaction_height") : 0,
                tag.method_10573("show_interaction_area", 1) && tag.method_10577("show_interaction_area"),
                tag.method_10573("interaction_offset_x", 3) ? tag.method_10550("interaction_offset_x") : 0,
                tag.method_10573("interaction_offset_y", 3) ? tag.method_10550("interaction_offset_y") : 0,
                tag.method_10573("scroll_zoom", 1) && tag.method_10577("scroll_zoom"),
                tag.method_10573("render_config", 10)
                    ? decodePortraitRenderConfig(tag.method_10562("render_config"))
                    : null
            );
            // A missing or non-float opacity decodes as 1.0F, and a missing secondary type as
            // null.
            case "cobblemon_type_icon" -> new GuiNode.CobblemonTypeIconNode(
                id,
                box,
                visible,
                tag.method_10558("primary_type"),
                tag.method_10573("secondary_type", 8) ? tag.method_10558("secondary_type") : null,
                tag.method_10577("small"),
                tag.method_10573("opacity", 5) ? tag.method_10583("opacity") : 1.0F
            );
            // player_name is read without a presence test, relying on encodeNode writing it for
            // every skin node.
            case "skin" -> new GuiNode.SkinNode(
                id,
                box,
                visible,
                tag.method_25928("player_uuid") ? tag.method_25926("player_uuid") : new UUID(0L, 0L),
                tag.method_10558("player_name")
            );
            // decodeTextStyle finds the text style under the node's style key and uses
            // GuiTextStyle.DEFAULT when that key is not a compound.
            case "text" -> new GuiNode.TextNode(
                id,
                box,
                visible,
                decodeStrings(tag.method_10554("lines", 8)),
                GuiNode.TextTone.valueOf(tag.method_10558("tone")),
                decodeTextStyle(tag)
            );
            case "tabs" -> new GuiNode.TabsNode(
                id,
                box,
                visible,
                decodeTabs(tag.method_10554("items", 10)),
                tag.method_10558("selected_id")
            );
            case "subtabs" -> new GuiNode.SubtabsNode(
                id,
                box,
                visible,
                decodeTabs(tag.method_10554("items", 10)),
                tag.method_10558("selected_id")
            );
            case "sidebar_list" -> new GuiNode.SidebarListNode(
                id,
                box,
                visible,
                decodeSidebarEntries(tag.method_10554("entries", 10)),
                tag.method_10558("selected_id"),
                tag.method_10550("row_height")
            );
            // respect_text_style_scale is true only when a byte-typed key is present and set.
            // Columns and rows each decode their own nested styles and icons.
            case "data_table" -> new GuiNode.DataTableNode(
                id,
                box,
                visible,
                decodeColumns(tag.method_10554("columns", 10)),
                decodeRows(tag.method_10554("rows", 10)),
                tag.method_10558("selected_row_id"),
                tag.method_10550("row_height"),
                tag.method_10573("respect_text_style_scale", 1) && tag.method_10577("respect_text_style_scale")
            );
            // Progress is written with method_10549 and read with method_10574; these two calls
            // must stay paired so the tag type that is read matches the one that was stored.
            case "progress_bar" -> new GuiNode.ProgressBarNode(
                id,
                box,
                visible,
                tag.method_10558("label"),
                tag.method_10574("progress"),
                GuiNode.ColorRole.valueOf(tag.method_10558("color")),
                decodeProgressBarStyle(tag)
            );
            case "badge" -> new GuiNode.BadgeNode(
                id,
                box,
                visible,
                tag.method_10558("label"),
                GuiNode.ColorRole.valueOf(tag.method_10558("color")),
                decodeTextStyle(tag)
            );
            case "button" -> new GuiNode.ButtonNode(
                id,
                box,
                visible,
                tag.method_10558("label"),
                GuiNode.ButtonKind.valueOf(tag.method_10558("kind")),
                tag.method_10577("enabled"),
                decodeAction(tag.method_10562("action")),
                decodeTextStyle(tag),
                tag.method_10573("theme_style_key", 8) ? tag.method_10558("theme_style_key") : null
            );
            case "toggle" -> new GuiNode.ToggleNode(
                id,
                box,
                visible,
                tag.method_10558("enabled_label"),
                tag.method_10558("disabled_label"),
                tag.method_10577("value"),
                tag.method_10577("enabled"),
                decodeAction(tag.method_10562("action"))
            );
            case "text_field" -> new GuiNode.TextFieldNode(
                id,
                box,
                visible,
                tag.method_10558("label"),
                tag.method_10558("value"),
                tag.method_10558("placeholder"),
                tag.method_10550("max_length"),
                decodeCommitPolicy(tag.method_10562("commit_policy")),
                decodeAction(tag.method_10562("commit_action")),
                decodeFieldStyle(tag)
            );
            case "number_field" -> new GuiNode.NumberFieldNode(
                id,
                box,
                visible,
                tag.method_10558("label"),
                tag.method_10550("value"),
                tag.method_10558("placeholder"),
                decodeCommitPolicy(tag.method_10562("commit_policy")),
                decodeAction(tag.method_10562("commit_action")),
                decodeFieldStyle(tag)
            );
            case "empty_state" -> new GuiNode.EmptyStateNode(
                id,
                box,
                visible,
                tag.method_10558("title"),
                tag.method_10558("description")
            );
            case "footer" -> new GuiNode.FooterBarNode(
                id,
                box,
                visible,
                tag.method_10558("status"),
                decodeTextStyle(tag)
            );
            // Any type string not listed above throws here and aborts the enclosing decode,
            // including the string of a node type that was added to encodeNode only.
            default -> throw new IllegalArgumentException("Unknown GUI node type " + type);
        };
    }

    /**
     * Writes the three keys every node shares. encodeNode builds on the returned tag, and
     * decodeNode reads the same keys before it looks at the type.
     */
    private static class_2487 baseNode(GuiNode node) {
        class_2487 tag = new class_2487();
        // The id is stored as its raw value and rebuilt with GuiNodeId.of on decode.
        tag.method_10582("id", node.id().value());
        tag.method_10566("box", encodeBox(node.box()));
        tag.method_10556("visible", node.visible());
        return tag;
    }

    /**
     * A box is four integers. All four are always written, and decodeBox reads them without
     * presence tests, so no default chosen by this class replaces a missing key.
     */
    private static class_2487 encodeBox(GuiBox box) {
        class_2487 tag = new class_2487();
        tag.method_10569("width", box.width());
        tag.method_10569("height", box.height());
        tag.method_10569("grow_x", box.growX());
        tag.method_10569("grow_y", box.growY());
        return tag;
    }

    private static GuiBox decodeBox(class_2487 tag) {
        return new GuiBox(
            tag.method_10550("width"),
            tag.method_10550("height"),
            tag.method_10550("grow_x"),
            tag.method_10550("grow_y")
        );
    }

    /**
     * Each metadata entry becomes a string key on a flat compound, so values must be strings, and
     * decodeMetadata reads every key back as a string.
     */
    private static class_2487 encodeMetadata(Map<String, String> metadata) {
        class_2487 tag = new class_2487();
        for (Map.Entry<String, String> entry : metadata.entrySet()) {
            tag.method_10582(entry.getKey(), entry.getValue());
        }
        return tag;
    }

    /**
     * Iterates the tag's key set into a mutable LinkedHashMap, so the returned map keeps whatever
     * order that key set yields. Duplicate keys cannot appear because a compound holds each key
     * only once.
     */
    private static Map<String, String> decodeMetadata(class_2487 tag) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String key : tag.method_10541()) {
            values.put(key, tag.method_10558(key));
        }
        return values;
    }

    /**
     * Encodes the children in list order. The order matters because decodeChildren rebuilds the
     * list index by index.
     */
    private static class_2499 encodeChildren(List<GuiNode> children) {
        class_2499 list = new class_2499();
        for (GuiNode child : children) {
            list.add(encodeNode(child));
        }
        return list;
    }

    /**
     * Callers request the list with element type 10, and each element is cast to a compound before
     * recursing into decodeNode. An empty list yields an empty, mutable ArrayList.
     */
    private static List<GuiNode> decodeChildren(class_2499 children) {
        List<GuiNode> nodes = new ArrayList<>(children.size());
        for (class_2520 child : children) {
            nodes.add(decodeNode((class_2487) child));
        }
        return nodes;
    }

    /**
     * Wraps each string in a string tag through class_2519.method_23256, keeping the order;
     * decodeStrings is the inverse.
     */
    private static class_2499 encodeStrings(List<String> values) {
        class_2499 list = new class_2499();
        for (String value : values) {
            list.add(class_2519.method_23256(value));
        }
        return list;
    }

    /**
     * The aspects set is copied into a list, so the stored order is the set's iteration order, and
     * decodeCobblemonPortrait turns it back into a set without keeping that order. List.copyOf
     * rejects null elements, so an aspect set containing null fails here.
     */
    private static class_2487 encodeCobblemonPortrait(GuiCobblemonPortrait portrait) {
        class_2487 tag = new class_2487();
        tag.method_10582("species_id", portrait.speciesId().toString());
        tag.method_10566("aspects", encodeStrings(List.copyOf(portrait.aspects())));
        tag.method_10548("base_scale", portrait.baseScale());
        return tag;
    }

    /**
     * Set.copyOf collapses duplicate aspect strings into one, and a missing or non-float
     * base_scale decodes as 1.0F. The species id is parsed with class_2960.method_60654 from the
     * string that encodeCobblemonPortrait wrote.
     */
    private static GuiCobblemonPortrait decodeCobblemonPortrait(class_2487 tag) {
        return new GuiCobblemonPortrait(
            class_2960.method_60654(tag.method_10558("species_id")),
            Set.copyOf(decodeStrings(tag.method_10554("aspects", 8))),
            tag.method_10573("base_scale", 5) ? tag.method_10583("base_scale") : 1.0F
        );
    }

    /**
     * All seven floats are always written, so the per-field defaults in decodePortraitRenderConfig
     * matter only for tags produced elsewhere.
     */
    private static class_2487 encodePortraitRenderConfig(GuiCobblemonPortraitRenderConfig renderConfig) {
        class_2487 tag = new class_2487();
        tag.method_10548("offset_x", renderConfig.offsetX());
        tag.method_10548("offset_y", renderConfig.offsetY());
        tag.method_10548("model_scale", renderConfig.modelScale());
        tag.method_10548("base_scale_multiplier", renderConfig.baseScaleMultiplier());
        tag.method_10548("rotation_x", renderConfig.rotationX());
        tag.method_10548("rotation_y", renderConfig.rotationY());
        tag.method_10548("rotation_z", renderConfig.rotationZ());
        return tag;
    }

    /**
     * A missing offset becomes 0.0F. Every other missing field takes its value from
     * GuiCobblemonPortraitRenderConfig.defaults(), which is called once for each absent field.
     */
    private static GuiCobblemonPortraitRenderConfig decodePortraitRenderConfig(class_2487 tag) {
        return new GuiCobblemonPortraitRenderConfig(
            tag.method_10573("offset_x", 5) ? tag.method_10583("offset_x") : 0.0F,
            tag.method_10573("offset_y", 5) ? tag.method_10583("offset_y") : 0.0F,
            tag.method_10573("model_scale", 5) ? tag.method_10583("model_scale") : GuiCobblemonPortraitRenderConfig.defaults().modelScale(),
            tag.method_10573("base_scale_multiplier", 5) ? tag.method_10583("base_scale_multiplier") : GuiCobblemonPortraitRenderConfig.defaults().baseScaleMultiplier(),
            tag.method_10573("rotation_x", 5) ? tag.method_10583("rotation_x") : GuiCobblemonPortraitRenderConfig.defaults().rotationX(),
            tag.method_10573("rotation_y", 5) ? tag.method_10583("rotation_y") : GuiCobblemonPortraitRenderConfig.defaults().rotationY(),
            tag.method_10573("rotation_z", 5) ? tag.method_10583("rotation_z") : GuiCobblemonPortraitRenderConfig.defaults().rotationZ()
        );
    }

    /**
     * Mirrors the portrait node encoding, with the same only-when-non-default rule for viewport,
     * interaction and flag fields. It adds a portrait, a fallback icon, and a width and height
     * that are always written. Sidebar entries and table rows use it.
     */
    private static class_2487 encodePortraitVisual(GuiCobblemonPortraitVisual portraitVisual) {
        class_2487 tag = new class_2487();
        tag.method_10566("portrait", encodeCobblemonPortrait(portraitVisual.portrait()));
        tag.method_10566("fallback_icon", encodeIcon(portraitVisual.fallbackIcon()));
        tag.method_10569("width", portraitVisual.width());
        tag.method_10569("height", portraitVisual.height());
        tag.method_10556("draw_party_background", portraitVisual.drawPartyBackground());
        tag.method_10556("animate", portraitVisual.animate());
        tag.method_10556("mirrored", portraitVisual.mirrored());
        if (portraitVisual.viewportWidth() > 0) {
            tag.method_10569("viewport_width", portraitVisual.viewportWidth());
        }
        if (portraitVisual.viewportHeight() > 0) {
            tag.method_10569("viewport_height", portraitVisual.viewportHeight());
        }
        if (portraitVisual.mouseRotation()) {
            tag.method_10556("mouse_rotation", true);
        }
        if (portraitVisual.mouseRotationInvert()) {
            tag.method_10556("mouse_rotation_invert", true);
        }
        if (portraitVisual.interactionWidth() > 0) {
            tag.method_10569("interaction_width", portraitVisual.interactionWidth());
        }
        if (portraitVisual.interactionHeight() > 0) {
            tag.method_10569("interaction_height", portraitVisual.interactionHeight());
        }
        if (portraitVisual.showInteractionArea()) {
            tag.method_10556("show_interaction_area", true);
        }
        if (portraitVisual.interactionOffsetX() != 0) {
            tag.method_10569("interaction_offset_x", portraitVisual.interactionOffsetX());
        }
        if (portraitVisual.interactionOffsetY() != 0) {
            tag.method_10569("interaction_offset_y", portraitVisual.interactionOffsetY());
        }
        if (portraitVisual.scrollZoom()) {
            tag.method_10556("scroll_zoom", true);
        }
        if (portraitVisual.renderConfig() != null) {
            tag.method_10566("render_config", encodePortraitRenderConfig(portraitVisual.renderConfig()));
        }
        return tag;
    }

    /**
     * An absent width or height decodes as 36, and an absent fallback icon as GuiItemIcon.empty().
     * draw_party_background and animate are read without a presence test, while mirrored and the
     * later options use guarded defaults, as in decodeNode's portrait case.
     */
    private static GuiCobblemonPortraitVisual decodePortraitVisual(class_2487 tag) {
        return new GuiCobblemonPortraitVisual(
            decodeCobblemonPortrait(tag.method_10562("portrait")),
            tag.method_10573("fallback_icon", 10) ? decodeIcon(tag.method_10562("fallback_icon")) : GuiItemIcon.empty(),
            tag.method_10573("width", 3) ? tag.method_10550("width") : 36,
            tag.method_10573("height", 3) ? tag.method_10550("height") : 36,
            tag.method_10577("draw_party_background"),
            tag.method_10577("animate"),
            tag.method_10573("mirrored", 1) && tag.method_10577("mirrored"),
            tag.method_10573("viewport_width", 3) ? tag.method_10550("viewport_width") : 0,
            tag.method_10573("viewport_height", 3) ? tag.method_10550("viewport_height") : 0,
            tag.method_10573("mouse_rotation", 1) && tag.method_10577("mouse_rotation"),
            tag.method_10573("mouse_rotation_invert", 1) && tag.method_10577("mouse_rotation_invert"),
            tag.method_10573("interaction_width", 3) ? tag.method_10550("interaction_width") : 0,
            tag.method_10573("interaction_height", 3) ? tag.method_10550("interaction_height") : 0,
            tag.method_10573("show_interaction_area", 1) && tag.method_10577("show_interaction_area"),
            tag.method_10573("interaction_offset_x", 3) ? tag.method_10550("interaction_offset_x") : 0,
            tag.method_10573("interaction_offset_y", 3) ? tag.method_10550("interaction_offset_y") : 0,
            tag.method_10573("scroll_zoom", 1) && tag.method_10577("scroll_zoom"),
            tag.method_10573("render_config", 10) ? decodePortraitRenderConfig(tag.method_10562("render_config")) : null
        );
    }

    /**
     * Converts each element with method_10714. Callers request the list with element type 8, so
     * each element is a string tag, and the result keeps the encoded order.
     */
    private static List<String> decodeStrings(class_2499 values) {
        List<String> strings = new ArrayList<>(values.size());
        for (class_2520 value : values) {
            strings.add(value.method_10714());
        }
        return strings;
    }

    /**
     * Tab items keep their list order, and this one encoder serves both tabs and subtabs nodes.
     */
    private static class_2499 encodeTabs(List<GuiNode.TabItem> items) {
        class_2499 list = new class_2499();
        for (GuiNode.TabItem item : items) {
            class_2487 tag = new class_2487();
            tag.method_10582("id", item.id());
            tag.method_10582("label", item.label());
            tag.method_10556("enabled", item.enabled());
            tag.method_10566("action", encodeAction(item.action()));
            list.add(tag);
        }
        return list;
    }

    /**
     * Every tab key, including enabled, is read without a presence test. The constructor takes the
     * action before enabled, the reverse of the write order.
     */
    private static List<GuiNode.TabItem> decodeTabs(class_2499 items) {
        List<GuiNode.TabItem> result = new ArrayList<>(items.size());
        for (class_2520 item : items) {
            class_2487 tag = (class_2487) item;
            result.add(new GuiNode.TabItem(
                tag.method_10558("id"),
                tag.method_10558("label"),
                decodeAction(tag.method_10562("action")),
                tag.method_10577("enabled")
            ));
        }
        return result;
    }

    /**
     * The portrait icon is written only when non-null. Both text styles are always written,
     * because encodeTextStyle turns a null style into GuiTextStyle.DEFAULT.
     */
    private static class_2499 encodeSidebarEntries(List<GuiNode.SidebarEntry> entries) {
        class_2499 list = new class_2499();
        for (GuiNode.SidebarEntry entry : entries) {
            class_2487 tag = new class_2487();
            tag.method_10582("id", entry.id());
            tag.method_10582("title", entry.title());
            tag.method_10582("badge", entry.badge());
            tag.method_10566("icon", encodeIcon(entry.icon()));
            if (entry.portraitIcon() != null) {
                tag.method_10566("portrait_icon", encodePortraitVisual(entry.portraitIcon()));
            }
            tag.method_10566("title_style", encodeTextStyle(entry.titleStyle()));
            tag.method_10566("badge_style", encodeTextStyle(entry.badgeStyle()));
            tag.method_10556("active", entry.active());
            tag.method_10566("action", encodeAction(entry.action()));
            list.add(tag);
        }
        return list;
    }

    /**
     * A missing portrait_icon decodes as null, and a missing title_style or badge_style as
     * GuiTextStyle.DEFAULT. The id, title, badge, icon, active flag and action are read directly.
     */
    private static List<GuiNode.SidebarEntry> decodeSidebarEntries(class_2499 entries) {
        List<GuiNode.SidebarEntry> result = new ArrayList<>(entries.size());
        for (class_2520 entry : entries) {
            class_2487 tag = (class_2487) entry;
            result.add(new GuiNode.SidebarEntry(
                tag.method_10558("id"),
                tag.method_10558("title"),
                tag.method_10558("badge"),
                decodeIcon(tag.method_10562("icon")),
                tag.method_10573("portrait_icon", 10) ? decodePortraitVisual(tag.method_10562("portrait_icon")) : null,
                tag.method_10573("title_style", 10) ? decodeTextStyleFromTag(tag.method_10562("title_style")) : GuiTextStyle.DEFAULT,
                tag.method_10573("badge_style", 10) ? decodeTextStyleFromTag(tag.method_10562("badge_style")) : GuiTextStyle.DEFAULT,
                tag.method_10577("active"),
                decodeAction(tag.method_10562("action"))
            ));
        }
        return result;
    }

    /**
     * Each column's text style sits under style inside the column compound, which lets
     * decodeColumns reuse decodeTextStyle on the column tag itself.
     */
    private static class_2499 encodeColumns(List<GuiNode.DataColumn> columns) {
        class_2499 list = new class_2499();
        for (GuiNode.DataColumn column : columns) {
            class_2487 tag = new class_2487();
            tag.method_10582("id", column.id());
            tag.method_10582("title", column.title());
            tag.method_10569("width", column.width());
            tag.method_10566("style", encodeTextStyle(column.style()));
            list.add(tag);
        }
        return list;
    }

    /**
     * decodeTextStyle is given the column compound, so a column without a compound style key gets
     * GuiTextStyle.DEFAULT.
     */
    private static List<GuiNode.DataColumn> decodeColumns(class_2499 columns) {
        List<GuiNode.DataColumn> result = new ArrayList<>(columns.size());
        for (class_2520 column : columns) {
            class_2487 tag = (class_2487) column;
            result.add(new GuiNode.DataColumn(
                tag.method_10558("id"),
                tag.method_10558("title"),
                tag.method_10550("width"),
                decodeTextStyle(tag)
            ));
        }
        return result;
    }

    /**
     * cells, icon, icons, icon_column_index, action and text_style are always written.
     * portrait_icon and type_icon are added only when the row has them.
     */
    private static class_2499 encodeRows(List<GuiNode.DataRow> rows) {
        class_2499 list = new class_2499();
        for (GuiNode.DataRow row : rows) {
            class_2487 tag = new class_2487();
            tag.method_10582("id", row.id());
            tag.method_10556("active", row.active());
            tag.method_10566("cells", encodeStrings(row.cells()));
            tag.method_10566("icon", encodeIcon(row.icon()));
            if (row.portraitIcon() != null) {
                tag.method_10566("portrait_icon", encodePortraitVisual(row.portraitIcon()));
            }
            if (row.typeIcon() != null) {
                tag.method_10566("type_icon", encodeTypeIconVisual(row.typeIcon()));
            }
            tag.method_10566("icons", encodeIcons(row.icons()));
            tag.method_10569("icon_column_index", row.iconColumnIndex());
            tag.method_10566("action", encodeAction(row.action()));
            tag.method_10566("text_style", encodeTextStyle(row.textStyle()));
            list.add(tag);
        }
        return list;
    }

    /**
     * An absent icon_column_index falls back to 0 and an absent text_style to
     * GuiTextStyle.DEFAULT. A missing portrait_icon or type_icon gives null.
     */
    private static List<GuiNode.DataRow> decodeRows(class_2499 rows) {
        List<GuiNode.DataRow> result = new ArrayList<>(rows.size());
        for (class_2520 row : rows) {
            class_2487 tag = (class_2487) row;
            result.add(new GuiNode.DataRow(
                tag.method_10558("id"),
                decodeStrings(tag.method_10554("cells", 8)),
                decodeIcon(tag.method_10562("icon")),
                tag.method_10573("portrait_icon", 10) ? decodePortraitVisual(tag.method_10562("portrait_icon")) : null,
                tag.method_10573("type_icon", 10) ? decodeTypeIconVisual(tag.method_10562("type_icon")) : null,
                decodeIcons(tag.method_10554("icons", 10)),
                tag.method_10573("icon_column_index", 3) ? tag.method_10550("icon_column_index") : 0,
                tag.method_10577("active"),
                decodeAction(tag.method_10562("action")),
                tag.method_10573("text_style", 10) ? decodeTextStyleFromTag(tag.method_10562("text_style")) : GuiTextStyle.DEFAULT
            ));
        }
        return result;
    }

    /**
     * Returns an empty compound for null, otherwise writes the type fields and omits a secondary
     * type that is null or blank. For example, a secondary type of two spaces is not written and
     * decodes as null.
     */
    private static class_2487 encodeTypeIconVisual(GuiCobblemonTypeIconVisual icon) {
        class_2487 tag = new class_2487();
        if (icon == null) {
            return tag;
        }
        tag.method_10582("primary_type", icon.primaryType());
        if (icon.secondaryType() != null && !icon.secondaryType().isBlank()) {
            tag.method_10582("secondary_type", icon.secondaryType());
        }
        tag.method_10556("small", icon.small());
        tag.method_10548("opacity", icon.opacity());
        return tag;
    }

    /**
     * Writes the three rotation angles and the scale multiplier as floats, all unconditionally.
     */
    private static class_2487 encodeItemIconRenderConfig(GuiItemIconRenderConfig renderConfig) {
        class_2487 tag = new class_2487();
        tag.method_10548("rotation_x", renderConfig.rotationX());
        tag.method_10548("rotation_y", renderConfig.rotationY());
        tag.method_10548("rotation_z", renderConfig.rotationZ());
        tag.method_10548("scale_multiplier", renderConfig.scaleMultiplier());
        return tag;
    }

    /**
     * defaults() is fetched once and used for any key that is absent or not a float.
     */
    private static GuiItemIconRenderConfig decodeItemIconRenderConfig(class_2487 tag) {
        GuiItemIconRenderConfig defaults = GuiItemIconRenderConfig.defaults();
        return new GuiItemIconRenderConfig(
            tag.method_10573("rotation_x", 5) ? tag.method_10583("rotation_x") : defaults.rotationX(),
            tag.method_10573("rotation_y", 5) ? tag.method_10583("rotation_y") : defaults.rotationY(),
            tag.method_10573("rotation_z", 5) ? tag.method_10583("rotation_z") : defaults.rotationZ(),
            tag.method_10573("scale_multiplier", 5) ? tag.method_10583("scale_multiplier") : defaults.scaleMultiplier()
        );
    }

    /**
     * A null or empty compound decodes as null, so the empty tag that encodeTypeIconVisual
     * produces for null comes back as null. Otherwise opacity defaults to 1.0F and a missing
     * secondary type to null.
     */
    private static GuiCobblemonTypeIconVisual decodeTypeIconVisual(class_2487 tag) {
        if (tag == null || tag.method_33133()) {
            return null;
        }
        return new GuiCobblemonTypeIconVisual(
            tag.method_10558("primary_type"),
            tag.method_10573("secondary_type", 8) ? tag.method_10558("secondary_type") : null,
            tag.method_10577("small"),
            tag.method_10573("opacity", 5) ? tag.method_10583("opacity") : 1.0F
        );
    }

    /**
     * A null list is encoded as an empty list tag, which decodeIcons turns into an empty list, not
     * null.
     */
    private static class_2499 encodeIcons(List<GuiItemIcon> icons) {
        class_2499 list = new class_2499();
        if (icons == null) {
            return list;
        }
        for (GuiItemIcon icon : icons) {
            list.add(encodeIcon(icon));
        }
        return list;
    }

    /**
     * Each element is cast to a compound and decoded by decodeIcon, so every icon gets its size
     * default on its own.
     */
    private static List<GuiItemIcon> decodeIcons(class_2499 icons) {
        List<GuiItemIcon> result = new ArrayList<>(icons.size());
        for (class_2520 icon : icons) {
            result.add(decodeIcon((class_2487) icon));
        }
        return result;
    }

    /**
     * For a non-null icon the tag is built with method_10553 on the icon's stack tag, and size is
     * then stored in that same compound beside the stack data. A null icon becomes an empty
     * compound with no size.
     */
    private static class_2487 encodeIcon(GuiItemIcon icon) {
        class_2487 tag = icon == null ? new class_2487() : icon.stackTag().method_10553();
        if (icon != null) {
            tag.method_10569("size", icon.size());
        }
        return tag;
    }

    /**
     * The whole compound, including its size key, is passed to GuiItemIcon as the stack tag. Size
     * comes from the int size key, or 16 when it is missing, so an icon encoded from null comes
     * back with size 16.
     */
    private static GuiItemIcon decodeIcon(class_2487 tag) {
        return new GuiItemIcon(tag, tag.method_10573("size", 3) ? tag.method_10550("size") : GuiItemIcon.DEFAULT_SIZE);
    }

    /**
     * Only the id and the payload compound are stored. The action must be non-null because its
     * accessors are called directly.
     */
    private static class_2487 encodeAction(GuiActionDescriptor action) {
        class_2487 tag = new class_2487();
        tag.method_10582("action_id", action.actionId());
        tag.method_10566("payload", action.payload());
        return tag;
    }

    /**
     * Rebuilds the descriptor from action_id and the nested payload compound, with no presence
     * tests.
     */
    private static GuiActionDescriptor decodeAction(class_2487 tag) {
        return new GuiActionDescriptor(tag.method_10558("action_id"), tag.method_10562("payload"));
    }

    /**
     * All three policy fields are always written, and decodeCommitPolicy reads them without
     * presence tests, so this compound has no fallback defaults.
     */
    private static class_2487 encodeCommitPolicy(GuiFieldCommitPolicy policy) {
        class_2487 tag = new class_2487();
        tag.method_10556("commit_on_enter", policy.commitOnEnter());
        tag.method_10556("commit_on_blur", policy.commitOnBlur());
        tag.method_10569("debounce_millis", policy.debounceMillis());
        return tag;
    }

    private static GuiFieldCommitPolicy decodeCommitPolicy(class_2487 tag) {
        return new GuiFieldCommitPolicy(
            tag.method_10577("commit_on_enter"),
            tag.method_10577("commit_on_blur"),
            tag.method_10550("debounce_millis")
        );
    }

    /**
     * Insets are written in top, right, bottom, left order, but they are decoded by key name, so
     * the write order does not matter.
     */
    private static class_2487 encodeInsets(GuiInsets insets) {
        class_2487 tag = new class_2487();
        tag.method_10569("top", insets.top());
        tag.method_10569("right", insets.right());
        tag.method_10569("bottom", insets.bottom());
        tag.method_10569("left", insets.left());
        return tag;
    }

    /**
     * Used for field content padding and for message popup margin and padding. All four keys are
     * read without presence tests.
     */
    private static GuiInsets decodeInsets(class_2487 tag) {
        return new GuiInsets(
            tag.method_10550("top"),
            tag.method_10550("right"),
            tag.method_10550("bottom"),
            tag.method_10550("left")
        );
    }

    /**
     * A null style is replaced by GuiFieldStyle.DEFAULT before encoding, so all four sub-compounds
     * are always present. The nested text style, input rules and visual format each apply their
     * own null replacement.
     */
    private static class_2487 encodeFieldStyle(GuiFieldStyle style) {
        class_2487 tag = new class_2487();
        GuiFieldStyle safeStyle = style == null ? GuiFieldStyle.DEFAULT : style;
        tag.method_10566("content_padding", encodeInsets(safeStyle.contentPadding()));
        tag.method_10566("text_style", encodeTextStyle(safeStyle.textStyle()));
        tag.method_10566("input_rules", encodeFieldInputRules(safeStyle.inputRules()));
        tag.method_10566("visual_format", encodeFieldVisualFormat(safeStyle.visualFormat()));
        return tag;
    }

    /**
     * Takes the field node's tag and looks for style. Each of the four sub-compounds falls back on
     * its own, so a style holding only content_padding keeps GuiTextStyle.DEFAULT,
     * GuiFieldInputRules.DEFAULT and GuiFieldVisualFormat.PLAIN for the other three.
     */
    private static GuiFieldStyle decodeFieldStyle(class_2487 parentTag) {
        if (!parentTag.method_10573("style", 10)) {
            return GuiFieldStyle.DEFAULT;
        }
        class_2487 styleTag = parentTag.method_10562("style");
        GuiInsets contentPadding = styleTag.method_10573("content_padding", 10)
            ? decodeInsets(styleTag.method_10562("content_padding"))
            : GuiInsets.NONE;
        GuiTextStyle textStyle = styleTag.method_10573("text_style", 10)
            ? decodeTextStyleFromTag(styleTag.method_10562("text_style"))
            : GuiTextStyle.DEFAULT;
        GuiFieldInputRules inputRules = styleTag.method_10573("input_rules", 10)
            ? decodeFieldInputRules(styleTag.method_10562("input_rules"))
            : GuiFieldInputRules.DEFAULT;
        GuiFieldVisualFormat visualFormat = styleTag.method_10573("visual_format", 10)
            ? decodeFieldVisualFormat(styleTag.method_10562("visual_format"))
            : GuiFieldVisualFormat.PLAIN;
        return new GuiFieldStyle(contentPadding, textStyle, inputRules, visualFormat);
    }

    /**
     * scale, opacity_percent and alignment are always written. The font id, colours and shadow are
     * written only when non-null, and shadow is a nullable Boolean, so its absence stays distinct
     * from false.
     */
    private static class_2487 encodeTextStyle(GuiTextStyle style) {
        class_2487 tag = new class_2487();
        GuiTextStyle safeStyle = style == null ? GuiTextStyle.DEFAULT : style;
        tag.method_10548("scale", safeStyle.scale());
        tag.method_10569("opacity_percent", safeStyle.opacityPercent());
        tag.method_10582("alignment", safeStyle.alignment().name());
        if (safeStyle.fontId() != null) {
            tag.method_10582("font_id", safeStyle.fontId());
        }
        if (safeStyle.color() != null) {
            tag.method_10582("color", safeStyle.color());
        }
        if (safeStyle.hoverColor() != null) {
            tag.method_10582("hover_color", safeStyle.hoverColor());
        }
        if (safeStyle.shadow() != null) {
            tag.method_10556("shadow", safeStyle.shadow());
        }
        return tag;
    }

    /**
     * Reads the style child of the given parent. Used by nodes and columns that store their style
     * under the style key.
     */
    private static GuiTextStyle decodeTextStyle(class_2487 parentTag) {
        if (!parentTag.method_10573("style", 10)) {
            return GuiTextStyle.DEFAULT;
        }
        return decodeTextStyleFromTag(parentTag.method_10562("style"));
    }

    /**
     * Absent keys decode as a null font and colours, scale 1.0F, opacity 100, alignment LEFT and
     * shadow null. The shadow value is boxed, so a stored false stays false while a missing key
     * stays null, matching the null skip in encodeTextStyle.
     */
    private static GuiTextStyle decodeTextStyleFromTag(class_2487 tag) {
        return new GuiTextStyle(
            tag.method_10573("font_id", 8) ? tag.method_10558("font_id") : null,
            tag.method_10573("scale", 5) ? tag.method_10583("scale") : 1.0F,
            tag.method_10573("color", 8) ? tag.method_10558("color") : null,
            tag.method_10573("hover_color", 8) ? tag.method_10558("hover_color") : null,
            tag.method_10573("opacity_percent", 3) ? tag.method_10550("opacity_percent") : 100,
            tag.method_10573("alignment", 8)
                ? GuiTextStyle.Alignment.valueOf(tag.method_10558("alignment"))
                : GuiTextStyle.Alignment.LEFT,
            tag.method_10573("shadow", 1) ? Boolean.valueOf(tag.method_10577("shadow")) : null
        );
    }

    /**
     * A null rules object is first replaced by GuiFieldInputRules.DEFAULT. mode is then always
     * written, and whitelist and blacklist only when non-null.
     */
    private static class_2487 encodeFieldInputRules(GuiFieldInputRules rules) {
        class_2487 tag = new class_2487();
        GuiFieldInputRules safeRules = rules == null ? GuiFieldInputRules.DEFAULT : rules;
        tag.method_10582("mode", safeRules.mode().name());
        if (safeRules.whitelist() != null) {
            tag.method_10582("whitelist", safeRules.whitelist());
        }
        if (safeRules.blacklist() != null) {
            tag.method_10582("blacklist", safeRules.blacklist());
        }
        return tag;
    }

    /**
     * An absent mode decodes as CharacterMode.ANY, and absent whitelist or blacklist as null.
     */
    private static GuiFieldInputRules decodeFieldInputRules(class_2487 tag) {
        return new GuiFieldInputRules(
            tag.method_10573("mode", 8)
                ? GuiFieldInputRules.CharacterMode.valueOf(tag.method_10558("mode"))
                : GuiFieldInputRules.CharacterMode.ANY,
            tag.method_10573("whitelist", 8) ? tag.method_10558("whitelist") : null,
            tag.method_10573("blacklist", 8) ? tag.method_10558("blacklist") : null
        );
    }

    /**
     * A null format is first replaced by GuiFieldVisualFormat.PLAIN. kind and
     * minimum_fraction_digits are then always written, and the separators only when non-null.
     */
    private static class_2487 encodeFieldVisualFormat(GuiFieldVisualFormat format) {
        class_2487 tag = new class_2487();
        GuiFieldVisualFormat safeFormat = format == null ? GuiFieldVisualFormat.PLAIN : format;
        tag.method_10582("kind", safeFormat.kind().name());
        tag.method_10569("minimum_fraction_digits", safeFormat.minimumFractionDigits());
        if (safeFormat.groupingSeparator() != null) {
            tag.method_10582("grouping_separator", safeFormat.groupingSeparator());
        }
        if (safeFormat.decimalSeparator() != null) {
            tag.method_10582("decimal_separator", safeFormat.decimalSeparator());
        }
        return tag;
    }

    /**
     * An absent kind becomes Kind.PLAIN and an absent minimum_fraction_digits becomes 0. The
     * constructor takes the separators before the digit count, unlike the write order.
     */
    private static GuiFieldVisualFormat decodeFieldVisualFormat(class_2487 tag) {
        return new GuiFieldVisualFormat(
            tag.method_10573("kind", 8)
                ? GuiFieldVisualFormat.Kind.valueOf(tag.method_10558("kind"))
                : GuiFieldVisualFormat.Kind.PLAIN,
            tag.method_10573("grouping_separator", 8) ? tag.method_10558("grouping_separator") : null,
            tag.method_10573("decimal_separator", 8) ? tag.method_10558("decimal_separator") : null,
            tag.method_10573("minimum_fraction_digits", 3) ? tag.method_10550("minimum_fraction_digits") : 0
        );
    }

    /**
     * A null layout is encoded as GuiDocumentLayout.DEFAULT, and every layout field is written,
     * with enums stored by constant name.
     */
    private static class_2487 encodeLayout(GuiDocumentLayout layout) {
        GuiDocumentLayout safeLayout = layout == null ? GuiDocumentLayout.DEFAULT : layout;
        class_2487 tag = new class_2487();
        tag.method_10569("min_width", safeLayout.minWidth());
        tag.method_10569("min_height", safeLayout.minHeight());
        tag.method_10569("max_width", safeLayout.maxWidth());
        tag.method_10569("max_height", safeLayout.maxHeight());
        tag.method_10569("outer_margin", safeLayout.outerMargin());
        tag.method_10582("scale_mode", safeLayout.scaleMode().name());
        tag.method_10548("fixed_scale", safeLayout.fixedScale());
        tag.method_10548("auto_min_scale", safeLayout.autoMinScale());
        tag.method_10548("auto_max_scale", safeLayout.autoMaxScale());
        tag.method_10569("auto_reference_width", safeLayout.autoReferenceWidth());
        tag.method_10569("auto_reference_height", safeLayout.autoReferenceHeight());
        tag.method_10548("auto_reference_scale", safeLayout.autoReferenceScale());
        tag.method_10556("show_document_header", safeLayout.showDocumentHeader());
        tag.method_10582("responsive_mode", safeLayout.responsiveMode().name());
        return tag;
    }

    /**
     * The five size and margin ints are read without presence tests, and every other field falls
     * back when absent. scale_mode falls back to ScaleMode.AUTO directly, while the other fields
     * fall back to the matching field of GuiDocumentLayout.DEFAULT.
     */
    private static GuiDocumentLayout decodeLayout(class_2487 tag) {
        return new GuiDocumentLayout(
            tag.method_10550("min_width"),
            tag.method_10550("min_height"),
            tag.method_10550("max_width"),
            tag.method_10550("max_height"),
            tag.method_10550("outer_margin"),
            tag.method_10573("scale_mode", 8)
                ? GuiDocumentLayout.ScaleMode.valueOf(tag.method_10558("scale_mode"))
                : GuiDocumentLayout.ScaleMode.AUTO,
            tag.method_10573("fixed_scale", 5) ? tag.method_10583("fixed_scale") : GuiDocumentLayout.DEFAULT.fixedScale(),
            tag.method_10573("auto_min_scale", 5) ? tag.method_10583("auto_min_scale") : GuiDocumentLayout.DEFAULT.autoMinScale(),
            tag.method_10573("auto_max_scale", 5) ? tag.method_10583("auto_max_scale") : GuiDocumentLayout.DEFAULT.autoMaxScale(),
            tag.method_10573("auto_reference_width", 3) ? tag.method_10550("auto_reference_width") : GuiDocumentLayout.DEFAULT.autoReferenceWidth(),
            tag.method_10573("auto_reference_height", 3) ? tag.method_10550("auto_reference_height") : GuiDocumentLayout.DEFAULT.autoReferenceHeight(),
            tag.method_10573("auto_reference_scale", 5) ? tag.method_10583("auto_reference_scale") : GuiDocumentLayout.DEFAULT.autoReferenceScale(),
            tag.method_10573("show_document_header", 1) ? tag.method_10577("show_document_header") : GuiDocumentLayout.DEFAULT.showDocumentHeader(),
            tag.method_10573("responsive_mode", 8)
                ? GuiDocumentLayout.ResponsiveMode.valueOf(tag.method_10558("responsive_mode"))
                : GuiDocumentLayout.DEFAULT.responsiveMode()
        );
    }

    /**
     * The dismiss action is the only optional field of a popup entry and is written only when
     * non-null. dim_backdrop is written together with the full backdrop_style compound.
     */
    private static class_2499 encodePopups(List<GuiPopup> popups) {
        class_2499 list = new class_2499();
        for (GuiPopup popup : popups) {
            class_2487 tag = new class_2487();
            tag.method_10582("id", popup.id().value());
            tag.method_10556("visible", popup.visible());
            tag.method_10556("modal", popup.modal());
            tag.method_10556("dim_backdrop", popup.dimBackdrop());
            tag.method_10566("backdrop_style", encodeBackdropStyle(popup.backdropStyle()));
            tag.method_10556("close_on_esc", popup.closeOnEsc());
            tag.method_10556("close_on_outside_click", popup.closeOnOutsideClick());
            tag.method_10566("content", encodeNode(popup.content()));
            if (popup.dismissAction() != null) {
                tag.method_10566("dismiss_action", encodeAction(popup.dismissAction()));
            }
            list.add(tag);
        }
        return list;
    }

    /**
     * Each popup's content is decoded as a node tree, so an unknown node type inside a popup
     * aborts the whole document decode. decodeBackdropStyle is given the popup tag so it can
     * choose between backdrop_style and dim_backdrop.
     */
    private static List<GuiPopup> decodePopups(class_2499 popups) {
        List<GuiPopup> result = new ArrayList<>(popups.size());
        for (class_2520 popup : popups) {
            class_2487 tag = (class_2487) popup;
            result.add(new GuiPopup(
                GuiNodeId.of(tag.method_10558("id")),
                decodeNode(tag.method_10562("content")),
                tag.method_10577("visible"),
                tag.method_10577("modal"),
                decodeBackdropStyle(tag),
                tag.method_10577("close_on_esc"),
                tag.method_10577("close_on_outside_click"),
                tag.method_10573("dismiss_action", 10) ? decodeAction(tag.method_10562("dismiss_action")) : null
            ));
        }
        return result;
    }

    /**
     * Every scalar field is always written. Only the three colours are conditional and are omitted
     * when null.
     */
    private static class_2499 encodeMessagePopups(List<GuiMessagePopup> messagePopups) {
        class_2499 list = new class_2499();
        for (GuiMessagePopup messagePopup : messagePopups) {
            class_2487 tag = new class_2487();
            tag.method_10582("id", messagePopup.id().value());
            tag.method_10566("lines", encodeStrings(messagePopup.lines()));
            tag.method_10556("visible", messagePopup.visible());
            tag.method_10569("duration_ms", messagePopup.durationMs());
            tag.method_10582("anchor", messagePopup.anchor().name());
            tag.method_10566("margin", encodeInsets(messagePopup.margin()));
            tag.method_10566("padding", encodeInsets(messagePopup.padding()));
            tag.method_10569("max_width", messagePopup.maxWidth());
            tag.method_10548("box_scale", messagePopup.boxScale());
            tag.method_10548("text_scale", messagePopup.textScale());
            tag.method_10582("text_alignment", messagePopup.textAlignment().name());
            tag.method_10582("tone", messagePopup.tone().name());
            tag.method_10569("text_opacity_percent", messagePopup.textOpacityPercent());
            tag.method_10569("background_opacity_percent", messagePopup.backgroundOpacityPercent());
            tag.method_10569("border_opacity_percent", messagePopup.borderOpacityPercent());
            if (messagePopup.textColor() != null) {
                tag.method_10582("text_color", messagePopup.textColor());
            }
            if (messagePopup.backgroundColor() != null) {
                tag.method_10582("background_color", messagePopup.backgroundColor());
            }
            if (messagePopup.borderColor() != null) {
                tag.method_10582("border_color", messagePopup.borderColor());
            }
            list.add(tag);
        }
        return list;
    }

    /**
     * Absent keys decode as a 3200 ms duration, anchor BOTTOM_CENTER, GuiMessagePopup's default
     * margin and padding, max width 280, both scales 1.0F, CENTER alignment, PRIMARY tone, null
     * colours and 100 for each opacity. id, lines and visible are read without presence tests.
     */
    private static List<GuiMessagePopup> decodeMessagePopups(class_2499 messagePopups) {
        List<GuiMessagePopup> result = new ArrayList<>(messagePopups.size());
        for (class_2520 messagePopup : messagePopups) {
            class_2487 tag = (class_2487) messagePopup;
            result.add(new GuiMessagePopup(
                GuiNodeId.of(tag.method_10558("id")),
                decodeStrings(tag.method_10554("lines", 8)),
                tag.method_10577("visible"),
                tag.method_10573("duration_ms", 3) ? tag.method_10550("duration_ms") : GuiMessagePopup.DEFAULT_DURATION_MS,
                tag.method_10573("anchor", 8)
                    ? GuiMessagePopup.Anchor.valueOf(tag.method_10558("anchor"))
                    : GuiMessagePopup.Anchor.BOTTOM_CENTER,
                tag.method_10573("margin", 10) ? decodeInsets(tag.method_10562("margin")) : GuiMessagePopup.DEFAULT_MARGIN,
                tag.method_10573("padding", 10) ? decodeInsets(tag.method_10562("padding")) : GuiMessagePopup.DEFAULT_PADDING,
                tag.method_10573("max_width", 3) ? tag.method_10550("max_width") : GuiMessagePopup.DEFAULT_MAX_WIDTH,
                tag.method_10573("box_scale", 5) ? tag.method_10583("box_scale") : GuiMessagePopup.DEFAULT_BOX_SCALE,
                tag.method_10573("text_scale", 5) ? tag.method_10583("text_scale") : GuiMessagePopup.DEFAULT_TEXT_SCALE,
                tag.method_10573("text_alignment", 8)
                    ? GuiMessagePopup.TextAlignment.valueOf(tag.method_10558("text_alignment"))
                    : GuiMessagePopup.TextAlignment.CENTER,
                tag.method_10573("tone", 8)
                    ? GuiNode.TextTone.valueOf(tag.method_10558("tone"))
                    : GuiNode.TextTone.PRIMARY,
                tag.method_10573("text_color", 8) ? tag.method_10558("text_color") : null,
                tag.method_10573("background_color", 8) ? tag.method_10558("background_color") : null,
                tag.method_10573("border_color", 8) ? tag.method_10558("border_color") : null,
                tag.method_10573("text_opacity_percent", 3) ? tag.method_10550("text_opacity_percent") : 100,
                tag.method_10573("background_opacity_percent", 3) ? tag.method_10550("background_opacity_percent") : 100,
                tag.method_10573("border_opacity_percent", 3) ? tag.method_10550("border_opacity_percent") : 100
            ));
        }
        return result;
    }

    /**
     * A null style is treated as GuiBackdropStyle.NONE. enabled and opacity are always written,
     * and the colour only when non-null.
     */
    private static class_2487 encodeBackdropStyle(GuiBackdropStyle style) {
        GuiBackdropStyle safeStyle = style == null ? GuiBackdropStyle.NONE : style;
        class_2487 tag = new class_2487();
        tag.method_10556("enabled", safeStyle.enabled());
        tag.method_10569("opacity_percent", safeStyle.opacityPercent());
        if (safeStyle.color() != null) {
            tag.method_10582("color", safeStyle.color());
        }
        return tag;
    }

    /**
     * When backdrop_style is present, enabled is read without a presence test, the colour defaults
     * to null and the opacity to 53.
     */
    private static GuiBackdropStyle decodeBackdropStyle(class_2487 parentTag) {
        if (parentTag.method_10573("backdrop_style", 10)) {
            class_2487 tag = parentTag.method_10562("backdrop_style");
            return new GuiBackdropStyle(
                tag.method_10577("enabled"),
                tag.method_10573("color", 8) ? tag.method_10558("color") : null,
                tag.method_10573("opacity_percent", 3) ? tag.method_10550("opacity_percent") : GuiBackdropStyle.DEFAULT_DIM_OPACITY_PERCENT
            );
        }

        // Without a backdrop style tag, fall back to the plain dim_backdrop flag.
        boolean dimBackdrop = parentTag.method_10573("dim_backdrop", 1) && parentTag.method_10577("dim_backdrop");
        return dimBackdrop ? GuiBackdropStyle.DEFAULT_MODAL : GuiBackdropStyle.NONE;
    }

    /**
     * A null style becomes GuiPanelStyle.DEFAULT. The flags, opacities, header height and both
     * text styles are always written, and the corner radii and four colours only when non-null.
     */
    private static class_2487 encodePanelStyle(GuiPanelStyle style) {
        GuiPanelStyle safeStyle = style == null ? GuiPanelStyle.DEFAULT : style;
        class_2487 tag = new class_2487();
        tag.method_10556("render_background", safeStyle.renderBackground());
        tag.method_10556("render_border", safeStyle.renderBorder());
        tag.method_10556("render_header", safeStyle.renderHeader());
        tag.method_10569("background_opacity_percent", safeStyle.backgroundOpacityPercent());
        tag.method_10569("border_opacity_percent", safeStyle.borderOpacityPercent());
        tag.method_10569("header_opacity_percent", safeStyle.headerOpacityPercent());
        tag.method_10569("accent_opacity_percent", safeStyle.accentOpacityPercent());
        tag.method_10569("header_height", safeStyle.headerHeight());
        if (safeStyle.cornerRadii() != null) {
            tag.method_10566("corner_radii", encodeCornerRadii(safeStyle.cornerRadii()));
        }
        if (safeStyle.backgroundColor() != null) {
            tag.method_10582("background_color", safeStyle.backgroundColor());
        }
        if (safeStyle.borderColor() != null) {
            tag.method_10582("border_color", safeStyle.borderColor());
        }
        if (safeStyle.headerColor() != null) {
            tag.method_10582("header_color", safeStyle.headerColor());
        }
        if (safeStyle.accentColor() != null) {
            tag.method_10582("accent_color", safeStyle.accentColor());
        }
        tag.method_10566("title_style", encodeTextStyle(safeStyle.titleStyle()));
        tag.method_10566("subtitle_style", encodeTextStyle(safeStyle.subtitleStyle()));
        return tag;
    }

    /**
     * Absent render flags decode as true, opacities as 100, header_height as 18, and colours and
     * corner radii as null. Each text style becomes GuiTextStyle.DEFAULT through
     * decodeInlineTextStyle when missing.
     */
    private static GuiPanelStyle decodePanelStyle(class_2487 parentTag) {
        if (!parentTag.method_10573("style", 10)) {
            return GuiPanelStyle.DEFAULT;
        }
        class_2487 tag = parentTag.method_10562("style");
        return new GuiPanelStyle(
            !tag.method_10573("render_background", 1) || tag.method_10577("render_background"),
            !tag.method_10573("render_border", 1) || tag.method_10577("render_border"),
            !tag.method_10573("render_header", 1) || tag.method_10577("render_header"),
            tag.method_10573("background_color", 8) ? tag.method_10558("background_color") : null,
            tag.method_10573("border_color", 8) ? tag.method_10558("border_color") : null,
            tag.method_10573("header_color", 8) ? tag.method_10558("header_color") : null,
            tag.method_10573("accent_color", 8) ? tag.method_10558("accent_color") : null,
            tag.method_10573("background_opacity_percent", 3) ? tag.method_10550("background_opacity_percent") : 100,
            tag.method_10573("border_opacity_percent", 3) ? tag.method_10550("border_opacity_percent") : 100,
            tag.method_10573("header_opacity_percent", 3) ? tag.method_10550("header_opacity_percent") : 100,
            tag.method_10573("accent_opacity_percent", 3) ? tag.method_10550("accent_opacity_percent") : 100,
            tag.method_10573("header_height", 3) ? tag.method_10550("header_height") : GuiPanelStyle.DEFAULT_HEADER_HEIGHT,
            tag.method_10573("corner_radii", 10) ? decodeCornerRadii(tag.method_10562("corner_radii")) : null,
            decodeInlineTextStyle(tag, "title_style"),
            decodeInlineTextStyle(tag, "subtitle_style")
        );
    }

    /**
     * Text styles inside a panel style sit under their own keys, so the compound is re-wrapped
     * under style in a fresh parent to reuse decodeTextStyle. A missing or non-compound key gives
     * GuiTextStyle.DEFAULT.
     */
    private static GuiTextStyle decodeInlineTextStyle(class_2487 parentTag, String key) {
        if (!parentTag.method_10573(key, 10)) {
            return GuiTextStyle.DEFAULT;
        }
        class_2487 tag = new class_2487();
        tag.method_10566("style", parentTag.method_10562(key));
        return decodeTextStyle(tag);
    }

    /**
     * A null style becomes GuiProgressBarStyle.DEFAULT. The opacities and both show flags are
     * always written, and the colours and radii only when non-null.
     */
    private static class_2487 encodeProgressBarStyle(GuiProgressBarStyle style) {
        GuiProgressBarStyle safeStyle = style == null ? GuiProgressBarStyle.DEFAULT : style;
        class_2487 tag = new class_2487();
        tag.method_10569("track_opacity_percent", safeStyle.trackOpacityPercent());
        tag.method_10569("border_opacity_percent", safeStyle.borderOpacityPercent());
        tag.method_10569("fill_opacity_percent", safeStyle.fillOpacityPercent());
        tag.method_10556("show_label", safeStyle.showLabel());
        tag.method_10556("show_percent", safeStyle.showPercent());
        if (safeStyle.trackColor() != null) {
            tag.method_10582("track_color", safeStyle.trackColor());
        }
        if (safeStyle.borderColor() != null) {
            tag.method_10582("border_color", safeStyle.borderColor());
        }
        if (safeStyle.fillColor() != null) {
            tag.method_10582("fill_color", safeStyle.fillColor());
        }
        if (safeStyle.cornerRadii() != null) {
            tag.method_10566("corner_radii", encodeCornerRadii(safeStyle.cornerRadii()));
        }
        return tag;
    }

    /**
     * The show flags use the form not-present or value: an absent key yields true, a stored false
     * yields false and a stored true yields true. Absent opacities become 100, and absent colours
     * and radii become null.
     */
    private static GuiProgressBarStyle decodeProgressBarStyle(class_2487 parentTag) {
        if (!parentTag.method_10573("style", 10)) {
            return GuiProgressBarStyle.DEFAULT;
        }
        class_2487 tag = parentTag.method_10562("style");
        return new GuiProgressBarStyle(
            tag.method_10573("track_color", 8) ? tag.method_10558("track_color") : null,
            tag.method_10573("border_color", 8) ? tag.method_10558("border_color") : null,
            tag.method_10573("fill_color", 8) ? tag.method_10558("fill_color") : null,
            tag.method_10573("track_opacity_percent", 3) ? tag.method_10550("track_opacity_percent") : 100,
            tag.method_10573("border_opacity_percent", 3) ? tag.method_10550("border_opacity_percent") : 100,
            tag.method_10573("fill_opacity_percent", 3) ? tag.method_10550("fill_opacity_percent") : 100,
            tag.method_10573("corner_radii", 10) ? decodeCornerRadii(tag.method_10562("corner_radii")) : null,
            !tag.method_10573("show_label", 1) || tag.method_10577("show_label"),
            !tag.method_10573("show_percent", 1) || tag.method_10577("show_percent")
        );
    }

    /**
     * The four corners are written as ints and read back by decodeCornerRadii without presence
     * tests. Both callers invoke this method only for a non-null radii object.
     */
    private static class_2487 encodeCornerRadii(GuiCornerRadii radii) {
        class_2487 tag = new class_2487();
        tag.method_10569("top_left", radii.topLeft());
        tag.method_10569("top_right", radii.topRight());
        tag.method_10569("bottom_right", radii.bottomRight());
        tag.method_10569("bottom_left", radii.bottomLeft());
        return tag;
    }

    private static GuiCornerRadii decodeCornerRadii(class_2487 tag) {
        return new GuiCornerRadii(
            tag.method_10550("top_left"),
            tag.method_10550("top_right"),
            tag.method_10550("bottom_right"),
            tag.method_10550("bottom_left")
        );
    }
}
