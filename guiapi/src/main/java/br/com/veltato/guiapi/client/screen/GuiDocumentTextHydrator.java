/*
 * Rewrites a GUI document on the client so that text nodes and message popups whose only line is
 * an encoded item description payload show real description lines instead. Those lines come from
 * the resolved stack's lore component, or else from numbered translation keys. The walk is
 * copy-on-write: hydrate goes down through the root node, each popup's content and each message
 * popup's lines, and every level compares what comes back by identity. A record is rebuilt only
 * when something below it changed, so an untouched document returns as the same instance. Most
 * container types also recompute visibility from their children after those children are hydrated,
 * so a hidden description can hide the containers above it.
 */
package br.com.veltato.guiapi.client.screen;

import br.com.veltato.guiapi.document.GuiDocument;
import br.com.veltato.guiapi.document.GuiItemDescriptionPayload;
import br.com.veltato.guiapi.document.GuiMessagePopup;
import br.com.veltato.guiapi.document.GuiNode;
import br.com.veltato.guiapi.document.GuiPopup;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1074;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

@Environment(EnvType.CLIENT)
final class GuiDocumentTextHydrator {
    /**
     * Id that withChildren(RowNode) compares against node.id().value() exactly; only a row with
     * this id can be replaced by its single visible child.
     */
    private static final String ULTRASHOP_PREVIEW_SPLIT_ID = "preview-content-split";

    private GuiDocumentTextHydrator() {
    }

    /**
     * Returns the input as is when either argument is null. Otherwise the root tree, popups and
     * message popups are hydrated independently, and a new GuiDocument is built only if at least
     * one came back as a different instance; all other fields are carried over unchanged.
     */
    static GuiDocument hydrate(GuiDocument document, class_7225.class_7874 registries) {
        if (document == null || registries == null) {
            return document;
        }
        GuiNode rootNode = hydrateNode(document.rootNode(), registries);
        List<GuiPopup> popups = hydratePopups(document.popups(), registries);
        List<GuiMessagePopup> messagePopups = hydrateMessagePopups(document.messagePopups(), registries);
        if (rootNode == document.rootNode() && popups == document.popups() && messagePopups == document.messagePopups()) {
            return document;
        }

        return new GuiDocument(
                document.screenKey(),
                document.title(),
                document.subtitle(),
                document.themeVariant(),
                rootNode,
                document.revision(),
                document.capabilities(),
                document.metadata(),
                document.layout(),
                popups,
                messagePopups
        );
    }

    /**
     * Null or empty lists pass through. Each popup's content tree is hydrated; changed popups are
     * rebuilt with every other field copied and unchanged ones are reused. When none changed, the
     * original list instance is returned so the identity check in hydrate holds.
     */
    private static List<GuiPopup> hydratePopups(List<GuiPopup> popups, class_7225.class_7874 registries) {
        if (popups == null || popups.isEmpty()) {
            return popups;
        }
        boolean changed = false;
        List<GuiPopup> hydrated = new ArrayList<>(popups.size());
        for (GuiPopup popup : popups) {
            GuiNode content = hydrateNode(popup.content(), registries);
            if (content != popup.content()) {
                changed = true;
                hydrated.add(new GuiPopup(
                        popup.id(),
                        content,
                        popup.visible(),
                        popup.modal(),
                        popup.backdropStyle(),
                        popup.closeOnEsc(),
                        popup.closeOnOutsideClick(),
                        popup.dismissAction()
                ));
            } else {
                hydrated.add(popup);
            }
        }
        return changed ? List.copyOf(hydrated) : popups;
    }

    /**
     * Same copy-on-write pattern as hydratePopups, applied to each message popup's lines instead
     * of a node tree.
     */
    private static List<GuiMessagePopup> hydrateMessagePopups(List<GuiMessagePopup> popups, class_7225.class_7874 registries) {
        if (popups == null || popups.isEmpty()) {
            return popups;
        }
        boolean changed = false;
        List<GuiMessagePopup> hydrated = new ArrayList<>(popups.size());
        for (GuiMessagePopup popup : popups) {
            List<String> lines = hydrateLines(popup.lines(), registries);
            if (lines != popup.lines()) {
                changed = true;
                hydrated.add(new GuiMessagePopup(
                        popup.id(),
                        lines,
                        popup.visible(),
                        popup.durationMs(),
                        popup.anchor(),
                        popup.margin(),
                        popup.padding(),
                        popup.maxWidth(),
                        popup.boxScale(),
                        popup.textScale(),
                        popup.textAlignment(),
                        popup.tone(),
                        popup.textColor(),
                        popup.backgroundColor(),
                        popup.borderColor(),
                        popup.textOpacityPercent(),
                        popup.backgroundOpacityPercent(),
                        popup.borderOpacityPercent()
                ));
            } else {
                hydrated.add(popup);
            }
        }
        return changed ? List.copyOf(hydrated) : popups;
    }

    /**
     * Needs a non-null node, because a pattern switch with no null case throws
     * NullPointerException. Containers hydrate their children first and then rebuild through the
     * matching withChildren overload. Text nodes go to hydrateTextNode, and every other node type
     * is returned untouched.
     */
    private static GuiNode hydrateNode(GuiNode node, class_7225.class_7874 registries) {
        return switch (node) {
            case GuiNode.FrameNode frame -> withChildren(frame, hydrateChildren(frame.children(), registries));
            case GuiNode.PanelNode panel -> withChildren(panel, hydrateChildren(panel.children(), registries));
            case GuiNode.RowNode row -> withChildren(row, hydrateChildren(row.children(), registries));
            case GuiNode.ColumnNode column -> withChildren(column, hydrateChildren(column.children(), registries));
            case GuiNode.StackNode stack -> withChildren(stack, hydrateChildren(stack.children(), registries));
            case GuiNode.ScrollPanelNode scrollPanel -> withChildren(scrollPanel, hydrateChildren(scrollPanel.children(), registries));
            case GuiNode.HorizontalScrollPanelNode scrollPanel -> withChildren(scrollPanel, hydrateChildren(scrollPanel.children(), registries));
            case GuiNode.TextNode text -> hydrateTextNode(text, registries);
            default -> node;
        };
    }

    /**
     * Frames keep their own visible flag whatever their children are; only a different children
     * list triggers a rebuild.
     */
    private static GuiNode withChildren(GuiNode.FrameNode node, List<GuiNode> children) {
        return children == node.children()
                ? node
                : new GuiNode.FrameNode(node.id(), node.box(), node.visible(), node.padding(), node.gap(), children);
    }

    /**
     * A panel ends up hidden when none of its children is visible, and a hidden panel never
     * becomes visible here. For example, a visible panel whose children list is unchanged but
     * holds only hidden nodes is rebuilt with visible false. An empty or null children list hides
     * the panel too.
     */
    private static GuiNode withChildren(GuiNode.PanelNode node, List<GuiNode> children) {
        boolean visible = node.visible() && hasVisibleChildren(children);
        return children == node.children() && visible == node.visible()
                ? node
                : new GuiNode.PanelNode(
                node.id(),
                node.box(),
                visible,
                node.title(),
                node.subtitle(),
                node.accent(),
                node.padding(),
                node.gap(),
                children,
                node.style()
        );
    }

    private static GuiNode withChildren(GuiNode.RowNode node, List<GuiNode> children) {
        // A visible preview split with only one visible side collapses to that side.
        if (ULTRASHOP_PREVIEW_SPLIT_ID.equals(node.id().value()) && node.visible()) {
            // Null means zero or at least two visible children, and the row then falls through to
            // the normal handling. A returned child replaces the row itself, so the parent sees a
            // different instance and rebuilds.
            GuiNode singleVisibleChild = singleVisibleChild(children);
            if (singleVisibleChild != null) {
                return singleVisibleChild;
            }
        }

        // Same visibility rule as panels: no visible child hides the row.
        boolean visible = node.visible() && hasVisibleChildren(children);
        return children == node.children() && visible == node.visible()
                ? node
                : new GuiNode.RowNode(node.id(), node.box(), visible, node.padding(), node.gap(), children);
    }

    /**
     * Columns follow the panel rule: hidden when no child is visible.
     */
    private static GuiNode withChildren(GuiNode.ColumnNode node, List<GuiNode> children) {
        boolean visible = node.visible() && hasVisibleChildren(children);
        return children == node.children() && visible == node.visible()
                ? node
                : new GuiNode.ColumnNode(node.id(), node.box(), visible, node.padding(), node.gap(), children);
    }

    /**
     * Like frames, stacks keep their own visible flag regardless of their children.
     */
    private static GuiNode withChildren(GuiNode.StackNode node, List<GuiNode> children) {
        return children == node.children()
                ? node
                : new GuiNode.StackNode(node.id(), node.box(), node.visible(), children);
    }

    /**
     * Hidden when no child is visible, as with panels.
     */
    private static GuiNode withChildren(GuiNode.ScrollPanelNode node, List<GuiNode> children) {
        boolean visible = node.visible() && hasVisibleChildren(children);
        return children == node.children() && visible == node.visible()
                ? node
                : new GuiNode.ScrollPanelNode(node.id(), node.box(), visible, node.padding(), node.gap(), children);
    }

    private static GuiNode withChildren(GuiNode.HorizontalScrollPanelNode node, List<GuiNode> children) {
        boolean visible = node.visible() && hasVisibleChildren(children);
        return children == node.children() && visible == node.visible()
                ? node
                : new GuiNode.HorizontalScrollPanelNode(node.id(), node.box(), visible, node.padding(), node.gap(), children);
    }

    /**
     * Maps each child through hydrateNode and records whether any result differs by identity. The
     * original list is kept when none did, which lets the calling withChildren skip a rebuild. The
     * rebuilt list is unmodifiable.
     */
    private static List<GuiNode> hydrateChildren(List<GuiNode> children, class_7225.class_7874 registries) {
        if (children == null || children.isEmpty()) {
            return children;
        }
        boolean changed = false;
        List<GuiNode> hydrated = new ArrayList<>(children.size());
        for (GuiNode child : children) {
            GuiNode mapped = hydrateNode(child, registries);
            hydrated.add(mapped);
            changed |= child != mapped;
        }
        return changed ? List.copyOf(hydrated) : children;
    }

    /**
     * Whether the input was a payload is checked on the original lines before they are replaced.
     * Only then is visibility touched: a payload that resolves to no lines hides the node.
     * Ordinary text keeps its flag even when it has no lines.
     */
    private static GuiNode.TextNode hydrateTextNode(GuiNode.TextNode textNode, class_7225.class_7874 registries) {
        boolean encodedDescription = isEncodedDescription(textNode.lines());
        List<String> lines = hydrateLines(textNode.lines(), registries);
        boolean visible = encodedDescription
                ? textNode.visible() && !lines.isEmpty()
                : textNode.visible();
        return lines == textNode.lines() && visible == textNode.visible()
                ? textNode
                : new GuiNode.TextNode(textNode.id(), textNode.box(), visible, lines, textNode.tone(), textNode.style());
    }

    /**
     * Only a list of exactly one string can be a payload. Any other list, and any line for which
     * GuiItemDescriptionPayload.decode returns null, comes back as the same instance, so callers
     * see no change.
     */
    private static List<String> hydrateLines(List<String> lines, class_7225.class_7874 registries) {
        if (lines == null || lines.size() != 1) {
            return lines;
        }
        GuiItemDescriptionPayload payload = GuiItemDescriptionPayload.decode(lines.getFirst());
        if (payload == null) {
            return lines;
        }
        return resolveDescriptionLines(payload, registries);
    }

    /**
     * Kept apart from hydrateLines because hydrateTextNode must know the input was a payload even
     * when the resolved description is empty.
     */
    private static boolean isEncodedDescription(List<String> lines) {
        return lines != null && lines.size() == 1 && GuiItemDescriptionPayload.isEncoded(lines.getFirst());
    }

    /**
     * True at the first non-null child that reports visible; null entries are skipped, and null or
     * empty lists count as having none.
     */
    private static boolean hasVisibleChildren(List<GuiNode> children) {
        if (children == null || children.isEmpty()) {
            return false;
        }
        for (GuiNode child : children) {
            if (child != null && child.visible()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The loop returns null as soon as a second visible child appears. For [hidden A, visible B,
     * null] the result is B; for [visible A, visible B] it is null.
     */
    private static GuiNode singleVisibleChild(List<GuiNode> children) {
        if (children == null || children.isEmpty()) {
            return null;
        }
        GuiNode onlyVisible = null;
        for (GuiNode child : children) {
            if (child == null || !child.visible()) {
                continue;
            }
            if (onlyVisible != null) {
                return null;
            }
            onlyVisible = child;
        }
        return onlyVisible;
    }

    /**
     * An empty list comes back when method_7960 is true for the resolved stack, which hides an
     * encoded text node. Lore lines take priority, and translation keys are consulted only when
     * the lore yields nothing. Both paths wrap to payload.wrap().
     */
    private static List<String> resolveDescriptionLines(GuiItemDescriptionPayload payload, class_7225.class_7874 registries) {
        class_1799 stack = payload.resolve(registries);
        if (stack.method_7960()) {
            return List.of();
        }
        List<String> loreLines = extractLoreDescriptionLines(stack, payload.wrap());
        if (!loreLines.isEmpty()) {
            return loreLines;
        }
        return extractTranslatedDescriptionLines(stack, payload.wrap());
    }

    private static List<String> extractLoreDescriptionLines(class_1799 stack, int wrap) {
        // A null component from method_57824 means there are no lore lines.
        Object lore = stack.method_57824(class_9334.field_49632);
        if (lore == null) {
            return List.of();
        }
        // The lore component's accessor name differs between mappings, so it is looked up reflectively.
        Object rawLines = invokeNoArg(lore, "styledLines", "lines");
        // Anything other than a non-empty List gives no lore lines. That includes null, returned
        // when neither accessor name works.
        if (!(rawLines instanceof List<?> lines) || lines.isEmpty()) {
            return List.of();
        }

        List<String> extracted = new ArrayList<>();
        for (Object line : lines) {
            // Text components give their getString text and other objects their toString. Null
            // entries become "", which normalizeDescriptionLine turns into null, and appendWrapped
            // then drops it, so blank lore lines do not appear in the result.
            String plain = switch (line) {
                case null -> "";
                case class_2561 component -> component.getString();
                default -> line.toString();
            };
            appendWrapped(extracted, normalizeDescriptionLine(plain), wrap);
        }
        return extracted;
    }

    /**
     * The item id comes from class_7923.field_41178, and its two parts from method_12836 and
     * method_12832 form the two base keys. The LinkedHashSet keeps first-seen order and drops
     * repeated lines, so identical text under both key families appears once.
     */
    private static List<String> extractTranslatedDescriptionLines(class_1799 stack, int wrap) {
        LinkedHashSet<String> lines = new LinkedHashSet<>();
        class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909());
        if (itemId == null) {
            return List.of();
        }

        collectTranslatedTooltipLines(lines, "item." + itemId.method_12836() + "." + itemId.method_12832() + ".tooltip", wrap);
        collectTranslatedTooltipLines(lines, "tooltip." + itemId.method_12836() + "." + itemId.method_12832() + ".tooltip", wrap);
        return lines.isEmpty() ? List.of() : List.copyOf(lines);
    }

    private static void collectTranslatedTooltipLines(LinkedHashSet<String> lines, String baseKey, int wrap) {
        // The bare base key is read only when class_1074.method_4663 accepts it, and it is added
        // before any numbered key.
        if (class_1074.method_4663(baseKey)) {
            addTranslatedTooltipLine(lines, baseKey, wrap);
        }
        // Numbered keys (baseKey_1 .. baseKey_20) hold additional tooltip lines.
        for (int i = 1; i <= 20; i++) {
            String indexedKey = baseKey + "_" + i;
            // A missing index is skipped rather than ending the scan, so _1 and _3 both contribute
            // even without _2.
            if (!class_1074.method_4663(indexedKey)) {
                continue;
            }
            addTranslatedTooltipLine(lines, indexedKey, wrap);
        }
    }

    private static void addTranslatedTooltipLine(LinkedHashSet<String> lines, String key, int wrap) {
        // Null or blank translated text adds nothing. Otherwise the wrapped pieces are appended,
        // and the set silently drops any piece it already holds.
        String normalized = normalizeDescriptionLine(class_1074.method_4662(key));
        if (normalized == null) {
            return;
        }
        List<String> wrapped = wrapText(normalized, wrap);
        if (wrapped.isEmpty()) {
            lines.add("");
            return;
        }
        lines.addAll(wrapped);
    }

    /**
     * A null target or line does nothing. A blank line is kept as one empty entry instead of being
     * wrapped away.
     */
    private static void appendWrapped(List<String> target, String line, int wrap) {
        if (target == null || line == null) {
            return;
        }
        if (line.isBlank()) {
            target.add("");
            return;
        }
        target.addAll(wrapText(line, wrap));
    }

    /**
     * Greedy word wrap over the flattened text. A word joins the current line while the joined
     * visible length stays within the limit, which is never below 8, so a wrap of 0 or a negative
     * wrap still wraps at 8. A single word longer than the limit is never split. Example, limit
     * 10, "red stone dust block": "red stone" is 9 and adding " dust" would make 14, so the output
     * is "red stone", "dust block" (exactly 10).
     */
    private static List<String> wrapText(String text, int maxLineLength) {
        if (text == null || text.isBlank()) {
            return List.of();
        }
        int limit = Math.max(8, maxLineLength);
        String[] words = singleLineText(text).split(" ");
        List<String> lines = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (String word : words) {
            if (word == null || word.isBlank()) {
                continue;
            }
            if (current.isEmpty()) {
                current.append(word);
                continue;
            }
            // Measured with visibleLength, so formatting codes do not count toward the limit.
            if (visibleLength(current + " " + word) <= limit) {
                current.append(' ').append(word);
                continue;
            }
            lines.add(current.toString());
            current = new StringBuilder(word);
        }
        if (!current.isEmpty()) {
            lines.add(current.toString());
        }
        // The returned list is unmodifiable.
        return lines.isEmpty() ? List.of(singleLineText(text)) : List.copyOf(lines);
    }

    /**
     * Returns null for null or blank input so callers can drop the line; otherwise returns the
     * single-line form.
     */
    private static String normalizeDescriptionLine(String text) {
        if (text == null) {
            return null;
        }
        String normalized = singleLineText(text);
        return normalized.isBlank() ? null : normalized;
    }

    /**
     * Carriage returns, newlines and tabs become spaces, the ends are trimmed and runs of spaces
     * collapse to one. For example, "a\n\tb " becomes "a b". Null or blank input gives "".
     */
    private static String singleLineText(String text) {
        if (text == null || text.isBlank()) {
            return "";
        }
        return text
                .replace('\r', ' ')
                .replace('\n', ' ')
                .replace('\t', ' ')
                .trim()
                .replaceAll(" {2,}", " ");
    }

    // Length without formatting codes (section sign plus the following character).
    private static int visibleLength(String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        int visible = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A section sign at the very end has nothing after it and counts as one visible
            // character. "§aHi" measures 2.
            if (c == '§' && i + 1 < text.length()) {
                i++;
                continue;
            }
            visible++;
        }
        return visible;
    }

    /**
     * Tries each non-blank name in order as a public no-argument method and returns the first call
     * that succeeds. Any lookup or invocation exception moves on to the next name, and null comes
     * back when all fail. A method that exists and returns null ends the search with null.
     */
    private static Object invokeNoArg(Object target, String... methodNames) {
        if (target == null || methodNames == null) {
            return null;
        }
        for (String name : methodNames) {
            if (name == null || name.isBlank()) {
                continue;
            }
            try {
                Method method = target.getClass().getMethod(name);
                return method.invoke(target);
            } catch (Exception ignored) {
            }
        }
        return null;
    }
}
