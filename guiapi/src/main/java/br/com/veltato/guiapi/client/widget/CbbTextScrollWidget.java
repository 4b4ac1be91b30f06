/*
 * Shows a fixed list of text lines in a box, wrapped to the widget width and scrolled by whole
 * wrapped rows. The render method and every input handler rebuild the wrapped rows and the count
 * of rows that fit from the current size and documentScale, so nothing is cached between calls.
 * Vertical scrollbar geometry and drawing come from GuiScrollBar. Every change to scrollOffset
 * goes through setScrollOffset, which passes the new value to the onScrollOffsetChanged callback.
 * A drag starts only when a button-0 press lands on the scrollbar track, and it ends on the next
 * button-0 release.
 */
package br.com.veltato.guiapi.client.widget;

import br.com.veltato.guiapi.api.GuiTheme;
import br.com.veltato.guiapi.client.text.GuiTextRenderer;
import br.com.veltato.guiapi.client.theme.GuiThemeLoader;
import br.com.veltato.guiapi.document.GuiTextStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3532;
import net.minecraft.class_5481;
import net.minecraft.class_6382;

@Environment(EnvType.CLIENT)
public final class CbbTextScrollWidget extends class_339 {

	private final List<String> lines;
	private final boolean drawFrame;
	private final int toneColor;
	private final GuiTextStyle textStyle;
	/**
	 * Must be non-null, because setScrollOffset calls it on every real change, including bound
	 * changes made during rendering; the shortest constructor supplies a no-op.
	 */
	private final IntConsumer onScrollOffsetChanged;
	private final float documentScale;

	/**
	 * Index of the first wrapped row shown; the constructor keeps it at 0 or above, and each
	 * render bounds it by the last full page.
	 */
	private int scrollOffset;
	private boolean draggingScrollbar;
	/**
	 * Distance from the thumb top to the pointer at press time, so a drag keeps the thumb under
	 * the same point.
	 */
	private double scrollbarGrabOffset;

	public CbbTextScrollWidget(int x, int y, int width, int height, List<String> lines, int toneColor, GuiTextStyle textStyle, boolean drawFrame, IntConsumer onScrollOffsetChanged, int initialScrollOffset) {
		this(x, y, width, height, lines, toneColor, textStyle, drawFrame, onScrollOffsetChanged, initialScrollOffset, 1.0f);
	}

	public CbbTextScrollWidget(int x, int y, int width, int height, List<String> lines, int toneColor, GuiTextStyle textStyle, boolean drawFrame, IntConsumer onScrollOffsetChanged, int initialScrollOffset, float documentScale) {
		super(x, y, width, height, class_2561.method_43470("Scrollable Text"));
		// List.copyOf takes an unmodifiable copy, so later edits to the caller's list change
		// nothing shown.
		this.lines = lines == null ? List.of() : List.copyOf(lines);
		this.toneColor = toneColor;
		this.textStyle = textStyle == null ? GuiTextStyle.DEFAULT : textStyle;
		this.drawFrame = drawFrame;
		this.onScrollOffsetChanged = onScrollOffsetChanged;
		// Offsets past the end are only brought into range at the first render, once the row count
		// is known.
		this.scrollOffset = Math.max(0, initialScrollOffset);
		// NaN, infinite, zero or negative scales fall back to 1.0, so scaled padding and line
		// height never collapse.
		this.documentScale = Float.isFinite(documentScale) && documentScale > 0.0f ? documentScale : 1.0f;
	}

	public CbbTextScrollWidget(int x, int y, int width, int height, List<String> lines, int toneColor, boolean drawFrame, IntConsumer onScrollOffsetChanged, int initialScrollOffset) {
		this(x, y, width, height, lines, toneColor, GuiTextStyle.DEFAULT, drawFrame, onScrollOffsetChanged, initialScrollOffset);
	}

	public CbbTextScrollWidget(int x, int y, int width, int height, List<String> lines, int toneColor, boolean drawFrame) {
		this(x, y, width, height, lines, toneColor, GuiTextStyle.DEFAULT, drawFrame, scrollOffset -> {
		}, 0);
	}

	@Override
	protected void method_48579(class_332 graphics, int mouseX, int mouseY, float delta) {
		GuiTheme theme = GuiThemeLoader.theme();
		class_327 font = class_310.method_1551().field_1772;
		if (this.drawFrame) {
			graphics.method_25294(this.method_46426(), this.method_46427(), this.method_55442(), this.method_55443(), theme.surface().panel());
			graphics.method_49601(this.method_46426(), this.method_46427(), this.field_22758, this.field_22759, theme.border().subtle());
		}

		int lineHeight = lineHeight();
		// Rows that fit after scaled padding, at least 1; e.g. height 100 at scale 1 with
		// lineHeight() of 11 gives (100 - 4) / 11 = 8.
		int visibleRows = Math.max(1, (this.field_22759 - contentScaled(4)) / lineHeight);
		int textWidth = Math.max(contentScaled(12), this.field_22758 - contentScaled(8));
		List<class_5481> wrapped = this.wrap(font, textWidth);
		// The first wrap at full width only decides whether rows overflow; if they do, the text is
		// rewrapped narrower by the 16-pixel scrollbar strip, which can add rows, so all counts
		// below use the second list.
		boolean showScrollbar = GuiScrollBar.isVisible(visibleRows, wrapped.size());
		if (showScrollbar) {
			textWidth = Math.max(contentScaled(12), this.field_22758 - contentScaled(8) - GuiScrollBar.reservedWidth(true));
			wrapped = this.wrap(font, textWidth);
		}

		// E.g. 20 rows with 8 visible allow offsets 0 to 12; this keeps the offset valid after a
		// resize or a change in row count.
		int maxOffset = Math.max(0, wrapped.size() - visibleRows);
		this.setScrollOffset(class_3532.method_15340(this.scrollOffset, 0, maxOffset));

		// Visibility is tested again against the rewrapped count, because the narrower wrap may
		// have changed it.
		int contentRight = GuiScrollBar.contentRight(this.method_55442(), GuiScrollBar.isVisible(visibleRows, wrapped.size()));
		// The rectangle is inset one pixel inside the frame and ends at contentRight, so it leaves
		// out the scrollbar strip.
		graphics.method_44379(this.method_46426() + 1, this.method_46427() + 1, contentRight - 1, this.method_55443() - 1);
		int startY = this.method_46427() + contentScaled(3);
		// Only the window of rows that starts at scrollOffset is drawn, stopping early when the
		// rows run out.
		for (int localIndex = 0; localIndex < visibleRows; localIndex++) {
			int lineIndex = this.scrollOffset + localIndex;
			if (lineIndex >= wrapped.size()) {
				break;
			}
			GuiTextRenderer.drawAligned(graphics, font, wrapped.get(lineIndex), this.method_46426() + contentScaled(4), startY + localIndex * lineHeight, textWidth, this.textStyle, this.toneColor, false, this.documentScale);
		}
		graphics.method_44380();

		GuiScrollBar.render(
			graphics,
			theme,
			this.method_46427(),
			this.method_55443(),
			this.method_55442(),
			visibleRows,
			wrapped.size(),
			this.scrollOffset,
			GuiScrollBar.contains(mouseX, mouseY, this.method_46427(), this.method_55443(), this.method_55442(), visibleRows, wrapped.size()),
			this.draggingScrollbar
		);
	}

	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		// Presses are refused when field_22763 or field_22764 is false or the pointer is outside,
		// so they can reach other widgets.
		if (!this.field_22763 || !this.field_22764 || !this.method_25405(mouseX, mouseY)) {
			return false;
		}
		this.method_25365(true);
		int visibleRows = Math.max(1, (this.field_22759 - contentScaled(4)) / lineHeight());
		List<class_5481> wrapped = this.wrappedLines();
		// Only button 0 can start a drag; any other accepted press is still consumed.
		if (button == 0 && this.handleScrollbarClick(mouseX, mouseY, visibleRows, wrapped.size())) {
			return true;
		}
		return true;
	}

	@Override
	public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
		if (!this.method_25405(mouseX, mouseY)) {
			return false;
		}
		int visibleRows = Math.max(1, (this.field_22759 - contentScaled(4)) / lineHeight());
		int maxOffset = Math.max(0, this.wrappedLines().size() - visibleRows);
		// Each wheel event moves exactly one row whatever its size: signum turns a positive
		// verticalAmount into a step toward the top and a negative one into a step toward the
		// bottom.
		this.setScrollOffset(class_3532.method_15340(this.scrollOffset - (int) Math.signum(verticalAmount), 0, maxOffset));
		return true;
	}

	@Override
	public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
		// While dragging, the offset comes from the absolute pointer y and the stored grab offset,
		// not from dragY.
		if (this.draggingScrollbar && button == 0) {
			int visibleRows = Math.max(1, (this.field_22759 - contentScaled(4)) / lineHeight());
			this.setScrollOffset(GuiScrollBar.scrollOffsetForMouse(
				mouseY,
				this.scrollbarGrabOffset,
				this.method_46427(),
				this.method_55443(),
				visibleRows,
				this.wrappedLines().size()
			));
			return true;
		}
		return super.method_25403(mouseX, mouseY, button, dragX, dragY);
	}

	@Override
	public boolean method_25406(double mouseX, double mouseY, int button) {
		if (button == 0 && this.draggingScrollbar) {
			this.draggingScrollbar = false;
			return true;
		}
		return super.method_25406(mouseX, mouseY, button);
	}

	private boolean handleScrollbarClick(double mouseX, double mouseY, int visibleRows, int totalLines) {
		if (!GuiScrollBar.contains(
			mouseX,
			mouseY,
			this.method_46427(),
			this.method_55443(),
			this.method_55442(),
			visibleRows,
			totalLines
		)) {
			return false;
		}

		// Set as soon as the press hits the track, so later button-0 drag events move the thumb.
		this.draggingScrollbar = true;
		int thumbTop = GuiScrollBar.thumbTop(
			this.method_46427(),
			this.method_55443(),
			visibleRows,
			totalLines,
			this.scrollOffset
		);
		int thumbHeight = GuiScrollBar.thumbHeight(
			this.method_46427(),
			this.method_55443(),
			visibleRows,
			totalLines
		);
		// A press on the thumb keeps the grab point where it was pressed; a press elsewhere on the
		// track centres the thumb on the pointer. E.g. a thumb of height 20 and a press at y 90
		// off the thumb give a grab offset of 10, so the thumb top is aimed at 80.
		this.scrollbarGrabOffset = mouseY >= thumbTop && mouseY <= thumbTop + thumbHeight
			? mouseY - thumbTop
			: thumbHeight / 2.0;
		// The view jumps on the press itself, so one click on the track scrolls even without a
		// drag.
		this.setScrollOffset(GuiScrollBar.scrollOffsetForMouse(
			mouseY,
			this.scrollbarGrabOffset,
			this.method_46427(),
			this.method_55443(),
			visibleRows,
			totalLines
		));
		return true;
	}

	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		if (!this.field_22763 || !this.field_22764 || !this.method_25370()) {
			return false;
		}
		int visibleRows = Math.max(1, (this.field_22759 - contentScaled(4)) / lineHeight());
		int maxOffset = Math.max(0, this.wrappedLines().size() - visibleRows);
		// keyCode 265 and 264 step one row up or down, and 266 and 267 step a full page of
		// visibleRows; each is bounded at the end it moves toward.
		if (keyCode == 265) {
			this.setScrollOffset(Math.max(0, this.scrollOffset - 1));
			return true;
		}
		if (keyCode == 264) {
			this.setScrollOffset(Math.min(maxOffset, this.scrollOffset + 1));
			return true;
		}
		if (keyCode == 266) {
			this.setScrollOffset(Math.max(0, this.scrollOffset - visibleRows));
			return true;
		}
		if (keyCode == 267) {
			this.setScrollOffset(Math.min(maxOffset, this.scrollOffset + visibleRows));
			return true;
		}
		return super.method_25404(keyCode, scanCode, modifiers);
	}

	@Override
	protected void method_47399(class_6382 narration) {
		this.method_37021(narration);
	}

	private List<class_5481> wrap(class_327 font, int width) {
		// Returns a fresh ArrayList built from the renderer's rows, so the caller owns the list it
		// gets.
		return new ArrayList<>(GuiTextRenderer.wrapLines(font, this.lines, width, this.textStyle, this.toneColor, false, this.documentScale));
	}

	/**
	 * Repeats the render method's two-pass wrap so that input handlers use the same row count that
	 * is drawn; if the two differ, offset bounds and thumb positions will not match the screen.
	 */
	private List<class_5481> wrappedLines() {
		class_327 font = class_310.method_1551().field_1772;
		List<class_5481> wrapped = this.wrap(font, Math.max(contentScaled(12), this.field_22758 - contentScaled(8)));
		int visibleRows = Math.max(1, (this.field_22759 - contentScaled(4)) / lineHeight());
		if (GuiScrollBar.isVisible(visibleRows, wrapped.size())) {
			wrapped = this.wrap(font, Math.max(contentScaled(12), this.field_22758 - contentScaled(8) - GuiScrollBar.reservedWidth(true)));
		}
		return wrapped;
	}

	private int lineHeight() {
		return GuiTextRenderer.lineHeight(11, this.textStyle, this.documentScale);
	}

	/**
	 * Positive pixel sizes are scaled and rounded, never below 1, while zero and negatives pass
	 * through; e.g. 4 at scale 0.1 gives max(1, round(0.4)) = 1.
	 */
	private int contentScaled(int value) {
		if (value <= 0) {
			return value;
		}
		return Math.max(1, Math.round(value * this.documentScale));
	}

	private void setScrollOffset(int scrollOffset) {
		// Skipping equal values stops the callback from firing on every render when the bound
		// leaves the offset unchanged.
		if (this.scrollOffset == scrollOffset) {
			return;
		}

		this.scrollOffset = scrollOffset;
		this.onScrollOffsetChanged.accept(scrollOffset);
	}
}
