/*
 * Stateless geometry and drawing for a horizontal scrollbar along the bottom edge of a rectangular
 * area, measured in items rather than pixels. Callers first ask whether the items overflow, then
 * shrink their content by the reserved height, hit-test presses against the track, turn pointer x
 * into an offset while dragging, and finally draw. Every step derives the track from the same
 * private edge helpers, so the hit area, the drawn thumb and the dragged offset agree. The thumb
 * width follows the fraction of items visible, and its left edge moves across the leftover track
 * width in proportion to the offset.
 */
package br.com.veltato.guiapi.client.widget;

import br.com.veltato.guiapi.api.GuiTheme;
import br.com.veltato.guiapi.client.theme.GuiThemeLoader;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_3532;

@Environment(EnvType.CLIENT)
public final class GuiHorizontalScrollBar {

	/**
	 * Track height; with margin and gap, the strip reserved under the content is 16 pixels.
	 */
	public static final int TRACK_HEIGHT = 10;

	private static final int TRACK_MARGIN = 2;
	private static final int CONTENT_GAP = 4;
	private static final int MIN_THUMB_WIDTH = 18;

	private GuiHorizontalScrollBar() {
	}

	public static boolean isVisible(int visibleItems, int totalItems) {
		return totalItems > visibleItems;
	}

	public static int reservedHeight(boolean visible) {
		// 10 + 2 + 4 = 16 pixels when visible, which leaves a 4-pixel gap between the content and
		// the track.
		return visible ? TRACK_HEIGHT + TRACK_MARGIN + CONTENT_GAP : 0;
	}

	public static int contentBottom(int areaBottom, boolean visible) {
		return visible ? areaBottom - reservedHeight(true) : areaBottom;
	}

	public static boolean contains(double mouseX, double mouseY, int areaLeft, int areaTop, int areaRight, int areaBottom, int visibleItems, int totalItems) {
		// When all items fit, nothing is drawn, so the bar never claims the pointer.
		if (!isVisible(visibleItems, totalItems)) {
			return false;
		}
		// The hit area is the whole track rectangle with edges included, not just the thumb.
		return mouseX >= trackLeft(areaLeft)
			&& mouseX <= trackRight(areaRight)
			&& mouseY >= trackTop(areaBottom)
			&& mouseY <= trackBottom(areaBottom);
	}

	public static int thumbLeft(int areaLeft, int areaRight, int visibleItems, int totalItems, int scrollOffset) {
		int maxOffset = Math.max(0, totalItems - visibleItems);
		if (maxOffset <= 0) {
			return trackLeft(areaLeft);
		}
		int trackWidth = trackWidth(areaLeft, areaRight);
		int thumbWidth = thumbWidth(areaLeft, areaRight, visibleItems, totalItems);
		int travel = Math.max(0, trackWidth - thumbWidth);
		// A linear map of the offset onto the free travel; e.g. a 100-pixel track with 3 of 12
		// items visible gives thumb 25, travel 75 and maxOffset 9, so offset 3 lands at left +
		// round(3/9 * 75) = left + 25.
		return trackLeft(areaLeft) + Math.round((scrollOffset / (float) maxOffset) * travel);
	}

	public static int thumbWidth(int areaLeft, int areaRight, int visibleItems, int totalItems) {
		int trackWidth = trackWidth(areaLeft, areaRight);
		if (totalItems <= 0 || visibleItems >= totalItems) {
			return trackWidth;
		}
		// The raw width is the visible fraction of the track, e.g. 3 of 12 on 100 pixels gives 25,
		// passed with bounds MIN_THUMB_WIDTH and the track width.
		return class_3532.method_15340(Math.round((visibleItems / (float) totalItems) * trackWidth), MIN_THUMB_WIDTH, trackWidth);
	}

	public static int scrollOffsetForMouse(double mouseX, double grabOffset, int areaLeft, int areaRight, int visibleItems, int totalItems) {
		int maxOffset = Math.max(0, totalItems - visibleItems);
		if (maxOffset <= 0) {
			return 0;
		}

		int trackLeft = trackLeft(areaLeft);
		int thumbWidth = thumbWidth(areaLeft, areaRight, visibleItems, totalItems);
		int travel = Math.max(0, trackWidth(areaLeft, areaRight) - thumbWidth);
		// A thumb as wide as the track cannot move; returning here also avoids dividing by zero
		// below.
		if (travel <= 0) {
			return 0;
		}

		// Pointer x minus the grab offset is the intended thumb left edge, taken relative to the
		// track and bounded by 0 and travel.
		int thumbLeft = class_3532.method_15340((int) Math.round(mouseX - grabOffset) - trackLeft, 0, travel);
		// Progress runs from 0 at the left end to 1 at the right; e.g. a thumb at 25 of 75 travel
		// with maxOffset 9 gives round(3.0) = 3.
		float progress = thumbLeft / (float) travel;
		return class_3532.method_15340(Math.round(progress * maxOffset), 0, maxOffset);
	}

	public static void render(
		class_332 graphics,
		GuiTheme theme,
		int areaLeft,
		int areaTop,
		int areaRight,
		int areaBottom,
		int visibleItems,
		int totalItems,
		int scrollOffset,
		boolean hovered,
		boolean dragging
	) {
		if (!isVisible(visibleItems, totalItems)) {
			return;
		}

		int left = trackLeft(areaLeft);
		int top = trackTop(areaBottom);
		int right = trackRight(areaRight);
		int bottom = trackBottom(areaBottom);
		// Metadata keys are passed most specific first, the horizontal bar's own key and then the
		// shared scrollbar keys, with the theme colour as the first argument.
		int trackBackground = GuiThemeLoader.metadataFirstColor(
			theme.surface().panelAlt(),
			"theme.horizontalScrollbar.track",
			"theme.scrollbar.track",
			"theme.scrollbar.background"
		);
		int trackBorder = GuiThemeLoader.metadataFirstColor(
			theme.border().subtle(),
			"theme.horizontalScrollbar.border",
			"theme.scrollbar.border"
		);

		graphics.method_25294(left, top, right, bottom, trackBackground);
		graphics.method_49601(left, top, right - left, bottom - top, trackBorder);

		int thumbLeft = thumbLeft(areaLeft, areaRight, visibleItems, totalItems, scrollOffset);
		// Capped at the track's right edge so rounding in thumbLeft cannot draw the thumb past the
		// track.
		int thumbRight = Math.min(right, thumbLeft + thumbWidth(areaLeft, areaRight, visibleItems, totalItems));
		// Dragging takes priority over hover when the thumb colour is chosen.
		int thumbColor = dragging
			? GuiThemeLoader.metadataFirstColor(
				theme.border().active(),
				"theme.horizontalScrollbar.thumbActive",
				"theme.scrollbar.thumbActive",
				"theme.states.active.border"
			)
			: hovered
				? GuiThemeLoader.metadataFirstColor(
					theme.border().strong(),
					"theme.horizontalScrollbar.thumbHover",
					"theme.scrollbar.thumbHover",
					"theme.states.hover.border"
				)
				: GuiThemeLoader.metadataFirstColor(
					theme.text().muted(),
					"theme.horizontalScrollbar.thumb",
					"theme.scrollbar.thumb"
				);
		// The thumb is inset one pixel at the top and bottom, so the track border stays visible.
		graphics.method_25294(thumbLeft, top + 1, thumbRight, bottom - 1, thumbColor);
	}

	private static int trackLeft(int areaLeft) {
		return areaLeft + TRACK_MARGIN;
	}

	private static int trackRight(int areaRight) {
		return areaRight - TRACK_MARGIN;
	}

	private static int trackTop(int areaBottom) {
		return areaBottom - TRACK_HEIGHT - TRACK_MARGIN;
	}

	private static int trackBottom(int areaBottom) {
		return areaBottom - TRACK_MARGIN;
	}

	private static int trackWidth(int areaLeft, int areaRight) {
		// Never negative, so an area narrower than both margins gives a zero-width track.
		return Math.max(0, trackRight(areaRight) - trackLeft(areaLeft));
	}
}
