/*
 * Puts common screen pieces onto a GuiScreenBuilder. Static decorations (frame, progress bar,
 * badge, empty state, footer) are registered with addRenderable as callbacks that capture their
 * arguments and redraw with theme colours on each call. Interactive pieces (tab rows, sidebar
 * list, data table, text fields, buttons, toggle) are constructed and passed to addWidget. The
 * value addWidget returns is handed back so callers can keep the widget.
 */
package br.com.veltato.guiapi.client.widget;

import br.com.veltato.guiapi.api.GuiTheme;
import br.com.veltato.guiapi.client.api.GuiScreenBuilder;
import br.com.veltato.guiapi.client.text.GuiTextRenderer;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.Predicate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;

@Environment(EnvType.CLIENT)
public final class GuiWidgets {
    private GuiWidgets() {
    }

    public static void frame(GuiScreenBuilder<?> builder, int x, int y, int width, int height, class_2561 title, class_2561 subtitle, GuiTheme theme) {
        // Title, theme and builder are dereferenced inside the callback on every draw, so they
        // must be non-null; only subtitle is optional. The header band fills the inside from y+1
        // to y+34 and leaves the one-pixel border. The title sits at y+12 and the subtitle at
        // y+22.
        builder.addRenderable((graphics, mouseX, mouseY, delta) -> {
            graphics.method_25294(x, y, x + width, y + height, theme.surface().frame());
            graphics.method_49601(x, y, width, height, theme.border().active());
            graphics.method_25294(x + 1, y + 1, x + width - 1, y + 34, theme.surface().header());
            GuiTextRenderer.draw(graphics, builder.font(), title.method_30937(), x + 14, y + 12, theme.text().primary());
            if (subtitle != null) {
                GuiTextRenderer.draw(graphics, builder.font(), subtitle.method_30937(), x + 14, y + 22, theme.text().secondary());
            }
        });
    }

    public static void tabs(
            GuiScreenBuilder<?> builder,
            int x,
            int y,
            int width,
            int height,
            List<TabItem> items,
            int activeIndex,
            IntConsumer onSelect
    ) {
        // Width is split by integer division, so 300 across 4 tabs gives 75 each, and any
        // remainder stays empty on the right. Each button is 2 pixels narrower than its slot to
        // leave a gap. Math.max only guards the division; an empty list adds nothing.
        int itemWidth = width / Math.max(1, items.size());
        for (int index = 0; index < items.size(); index++) {
            TabItem item = items.get(index);
            builder.addWidget(new CbbButton(
                    x + index * itemWidth,
                    y,
                    itemWidth - 2,
                    height,
                    item.label(),
                    index == activeIndex ? CbbButton.Style.ACTIVE_TAB : CbbButton.Style.TAB,
                    button -> onSelect.accept(item.index())
            ));
        }
    }

    /**
     * Uses the same layout and selection rules as tabs, with the SUBTAB and ACTIVE_SUBTAB styles.
     */
    public static void subtabs(
            GuiScreenBuilder<?> builder,
            int x,
            int y,
            int width,
            int height,
            List<TabItem> items,
            int activeIndex,
            IntConsumer onSelect
    ) {
        int itemWidth = width / Math.max(1, items.size());
        for (int index = 0; index < items.size(); index++) {
            TabItem item = items.get(index);
            builder.addWidget(new CbbButton(
                    x + index * itemWidth,
                    y,
                    itemWidth - 2,
                    height,
                    item.label(),
                    index == activeIndex ? CbbButton.Style.ACTIVE_SUBTAB : CbbButton.Style.SUBTAB,
                    button -> onSelect.accept(item.index())
            ));
        }
    }

    public static CbbSidebarListWidget sidebarList(
            GuiScreenBuilder<?> builder,
            int x,
            int y,
            int width,
            int height,
            List<CbbSidebarListWidget.Entry> entries,
            String selectedId,
            Consumer<String> onSelect,
            int rowHeight
    ) {
        // Registers the list and returns the instance from addWidget, so the caller keeps a handle
        // to it.
        return builder.addWidget(new CbbSidebarListWidget(x, y, width, height, entries, selectedId, onSelect, rowHeight));
    }

    public static CbbDataTableWidget dataTable(
            GuiScreenBuilder<?> builder,
            int x,
            int y,
            int width,
            int height,
            List<CbbDataTableWidget.Row> rows,
            int selectedRow,
            IntConsumer onSelect,
            int rowHeight
    ) {
        // Follows the same pattern as sidebarList, but selection is reported as a row index.
        return builder.addWidget(new CbbDataTableWidget(x, y, width, height, rows, selectedRow, onSelect, rowHeight));
    }

    public static void progressBar(
            GuiScreenBuilder<?> builder,
            int x,
            int y,
            int width,
            int height,
            class_2561 label,
            double progress,
            int color,
            GuiTheme theme
    ) {
        builder.addRenderable((graphics, mouseX, mouseY, delta) -> {
            GuiTextRenderer.draw(graphics, builder.font(), label.method_30937(), x, y - 10, theme.text().secondary());
            graphics.method_25294(x, y, x + width, y + height, theme.surface().panel());
            graphics.method_49601(x, y, width, height, theme.border().strong());
            // The fill width is (width-2)*progress truncated to int, inside the one-pixel border.
            // Width 102 with progress 0.25 fills 25 pixels. Progress is not clamped here.
            graphics.method_25294(x + 1, y + 1, x + 1 + (int) ((width - 2) * progress), y + height - 1, color);
        });
    }

    public static void badge(GuiScreenBuilder<?> builder, int x, int y, class_2561 label, int color, GuiTheme theme) {
        // The width is measured once, at build time, from the label plus 10 pixels of padding. The
        // box is a fixed 14 pixels tall, with the text centred at y+3 in the inverse colour.
        int width = builder.font().method_27525(label) + 10;
        builder.addRenderable((graphics, mouseX, mouseY, delta) -> {
            graphics.method_25294(x, y, x + width, y + 14, color);
            graphics.method_49601(x, y, width, 14, theme.border().strong());
            GuiTextRenderer.drawCentered(graphics, builder.font(), label.method_30937(), x + width / 2, y + 3, theme.text().inverse());
        });
    }

    public static void emptyState(GuiScreenBuilder<?> builder, int x, int y, int width, int height, class_2561 title, class_2561 description, GuiTheme theme) {
        builder.addRenderable((graphics, mouseX, mouseY, delta) -> {
            graphics.method_25294(x, y, x + width, y + height, theme.surface().panel());
            graphics.method_49601(x, y, width, height, theme.border().strong());
            // The title is centred 8 pixels above the vertical middle and the description 4 pixels
            // below it. Both must be non-null because they are dereferenced on each draw.
            GuiTextRenderer.drawCentered(graphics, builder.font(), title.method_30937(), x + width / 2, y + height / 2 - 8, theme.text().primary());
            GuiTextRenderer.drawCentered(graphics, builder.font(), description.method_30937(), x + width / 2, y + height / 2 + 4, theme.text().secondary());
        });
    }

    public static CbbTextField textField(GuiScreenBuilder<?> builder, CbbTextField field) {
        return builder.addWidget(field);
    }

    public static CbbTextField searchField(
            GuiScreenBuilder<?> builder,
            int x,
            int y,
            int width,
            int height,
            class_2561 hint,
            String initialValue,
            Consumer<String> onChange
    ) {
        // The predicate caps input at 64 characters, and onChange is handed to the field
        // unchanged.
        return builder.addWidget(new CbbTextField(builder.font(), x, y, width, height, hint, initialValue, limitedLength(64), onChange));
    }

    public static CbbTextField numberField(
            GuiScreenBuilder<?> builder,
            int x,
            int y,
            int width,
            int height,
            class_2561 hint,
            int initialValue,
            IntConsumer onChange
    ) {
        // The numeric filter admits only blank text or digits, so a sign cannot be typed.
        return builder.addWidget(new CbbTextField(builder.font(), x, y, width, height, hint, Integer.toString(initialValue), numeric(), value -> {
            // Blank text, such as a cleared field, is not forwarded, so parseInt only sees strings
            // that passed the digit check; digits beyond the int range are not forwarded either.
            if (!value.isBlank()) {
                int parsed;
                try {
                    parsed = Integer.parseInt(value);
                } catch (NumberFormatException ignored) {
                    return;
                }
                onChange.accept(parsed);
            }
        }));
    }

    public static CbbButton button(GuiScreenBuilder<?> builder, CbbButton button) {
        return builder.addWidget(button);
    }

    public static CbbButton toggle(GuiScreenBuilder<?> builder, int x, int y, int width, int height, class_2561 enabledLabel, class_2561 disabledLabel, boolean enabled, class_4185.class_4241 onPress) {
        // Label and style are fixed from enabled at construction: SUCCESS when on, MUTED when off.
        // Nothing here flips them on press.
        return builder.addWidget(new CbbButton(x, y, width, height, enabled ? enabledLabel : disabledLabel, enabled ? CbbButton.Style.SUCCESS : CbbButton.Style.MUTED, onPress));
    }

    public static void footerBar(GuiScreenBuilder<?> builder, int x, int y, int width, class_2561 status, GuiTheme theme) {
        builder.addRenderable((graphics, mouseX, mouseY, delta) -> {
            // Draws a one-pixel divider on the row just above y, with the status text 6 pixels
            // below y.
            graphics.method_25294(x, y - 1, x + width, y, theme.border().subtle());
            GuiTextRenderer.draw(graphics, builder.font(), status.method_30937(), x, y + 6, theme.text().muted());
        });
    }

    /**
     * Pairs a label with the index sent to onSelect, which need not equal the tab's position in
     * the list.
     */
    @Environment(EnvType.CLIENT)
    public record TabItem(int index, class_2561 label) {
    }

    private static Predicate<String> limitedLength(int maxLength) {
        // Accepts text of at most maxLength characters.
        return value -> value.length() <= maxLength;
    }

    private static Predicate<String> numeric() {
        // Allows blank or whitespace-only text so the field can be cleared; otherwise every char
        // must satisfy Character.isDigit.
        return value -> value.isBlank() || value.chars().allMatch(Character::isDigit);
    }
}
