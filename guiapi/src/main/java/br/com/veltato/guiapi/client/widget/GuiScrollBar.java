/*
 * Computes and draws a vertical scrollbar at the right edge of a rectangular area, in item counts
 * rather than pixels. It mirrors GuiHorizontalScrollBar with the axes swapped: same track size,
 * margin, gap and minimum thumb. Callers such as CbbTextScrollWidget reserve the strip when items
 * overflow, hit-test presses, turn pointer y into an offset while dragging, and draw. They must
 * pass the same area edges and counts to every call, or the hit area and the drawn thumb drift
 * apart. No state is kept between calls.
 */
package br.com.veltato.guiapi.client.widget;

import br.com.veltato.guiapi.api.GuiTheme;
import br.com.veltato.guiapi.client.theme.GuiThemeLoader;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_3532;

@Environment(EnvType.CLIENT)
public final class GuiScrollBar {

	/**
	 * Track width; with margin and gap, the strip reserved beside the content is 16 pixels.
	 */
	public static final int TRACK_WIDTH = 10;

	private static final int TRACK_MARGIN = 2;  // Espaçamento entre o trilho e a borda do conteúdo principal
	private static final int CONTENT_GAP = 4;  // Espaçamento entre o conteúdo principal e o trilho
	private static final int MIN_THUMB_HEIGHT = 18; // Altura mínima do thumb

	private GuiScrollBar() {
	}

	public static boolean isVisible(int visibleItems, int totalItems) {
		// Equal counts mean everything fits, so the bar appears only when items overflow.
		return totalItems > visibleItems;
	}

	public static int reservedWidth(boolean visible) { 
		return visible ? TRACK_WIDTH + TRACK_MARGIN + CONTENT_GAP : 0;
	}

	public static int contentRight(int areaRight, boolean visible) {
		// The content's right edge moves 16 pixels left while the bar is shown.
		return visible ? areaRight - reservedWidth(true) : areaRight;
	}

	public static boolean contains(double mouseX, double mouseY, int areaTop, int areaBottom, int areaRight, int visibleItems, int totalItems) {
		if (!isVisible(visibleItems, totalItems)) {
			return false;
		}
		// The whole track counts as a hit, edges included, so a press above or below the thumb
		// also starts a drag in callers.
		return mouseX >= trackLeft(areaRight)
			&& mouseX <= trackRight(areaRight)
			&& mouseY >= trackTop(areaTop)
			&& mouseY <= trackBottom(areaBottom);
	}


	// Calcula a posição vertical do polegar 
	public static int thumbTop(int areaTop, int areaBottom, int visibleItems, int totalItems, int scrollOffset) {
		int maxOffset = Math.max(0, totalItems - visibleItems); // Calcula o deslocamento máximo
		// With nothing to scroll, the thumb sits at the track top.
		if (maxOffset <= 0) {
			return trackTop(areaTop); 
		}
		int trackHeight = trackHeight(areaTop, areaBottom);
		int thumbHeight = thumbHeight(areaTop, areaBottom, visibleItems, totalItems);
		int travel = Math.max(0, trackHeight - thumbHeight);
		// E.g. a 96-pixel track with 8 of 20 items gives thumb 38 and travel 58, and maxOffset is
		// 12, so offset 6 lands at top + round(0.5 * 58) = top + 29.
		return trackTop(areaTop) + Math.round((scrollOffset / (float) maxOffset) * travel);
	}
	
	// Calcula a altura do thumb com base na proporção de itens visíveis
	public static int thumbHeight(int areaTop, int areaBottom, int visibleItems, int totalItems) {
		int trackHeight = trackHeight(areaTop, areaBottom);
		// Empty lists and lists that fit get a full-track thumb, which also avoids dividing by
		// zero below.
		if (totalItems <= 0 || visibleItems >= totalItems) {
			return trackHeight;
		}
		// The raw height is round(visible / total * track), passed with bounds MIN_THUMB_HEIGHT
		// and the track height.
		return class_3532.method_15340(Math.round((visibleItems / (float) totalItems) * trackHeight), MIN_THUMB_HEIGHT, trackHeight);
	}

	// Calcula o deslocamento de rolagem com base na posição do mouse durante o arrasto
	public static int scrollOffsetForMouse(double mouseY, double grabOffset, int areaTop, int areaBottom, int visibleItems, int totalItems) {
		int maxOffset = Math.max(0, totalItems - visibleItems);
		if (maxOffset <= 0) {
			return 0;
		}

		int trackTop = trackTop(areaTop);
		int thumbHeight = thumbHeight(areaTop, areaBottom, visibleItems, totalItems);
		int travel = Math.max(0, trackHeight(areaTop, areaBottom) - thumbHeight);
		// A thumb as tall as the track cannot move; returning 0 also avoids dividing by zero
		// below.
		if (travel <= 0) {
			return 0;
		}

		// Pointer y minus the grab offset is the intended thumb top relative to the track; e.g.
		// pointer 50, grab 10 and track top 11 give 29, which with travel 58 and maxOffset 12
		// yields progress 0.5 and offset 6.
		int thumbTop = class_3532.method_15340((int) Math.round(mouseY - grabOffset) - trackTop, 0, travel);
		float progress = thumbTop / (float) travel;
		return class_3532.method_15340(Math.round(progress * maxOffset), 0, maxOffset);
	}

	public static void render(
		class_332 graphics,
		GuiTheme theme,
		int areaTop,
		int areaBottom,
		int areaRight,
		int visibleItems,
		int totalItems,
		int scrollOffset,
		boolean hovered,
		boolean dragging
	) {
		if (!isVisible(visibleItems, totalItems)) {
			return;
		}

		// Calcula os limites do trilho e desenha o fundo do trilho
		int left = trackLeft(areaRight);
		int top = trackTop(areaTop);
		int right = trackRight(areaRight);
		int bottom = trackBottom(areaBottom);
		// Shared scrollbar keys come first and the theme colour is the first argument.
		int trackBackground = GuiThemeLoader.metadataFirstColor(theme.surface().panelAlt(), "theme.scrollbar.track", "theme.scrollbar.background");
		int trackBorder = GuiThemeLoader.metadataFirstColor(theme.border().subtle(), "theme.scrollbar.border");

		graphics.method_25294(left, top, right, bottom, trackBackground);
		graphics.method_49601(left, top, right - left, bottom - top, trackBorder);

		// Calcula os limites do polegar e desenha o polegar
		int thumbTop = thumbTop(areaTop, areaBottom, visibleItems, totalItems, scrollOffset);
		// Capped at the track bottom so rounding in thumbTop cannot draw the thumb past the track.
		int thumbBottom = Math.min(bottom, thumbTop + thumbHeight(areaTop, areaBottom, visibleItems, totalItems));
		int thumbColor = dragging
			? GuiThemeLoader.metadataFirstColor(theme.border().active(), "theme.scrollbar.thumbActive", "theme.states.active.border")
			: hovered
				? GuiThemeLoader.metadataFirstColor(theme.border().strong(), "theme.scrollbar.thumbHover", "theme.states.hover.border")
				: GuiThemeLoader.metadataFirstColor(theme.text().muted(), "theme.scrollbar.thumb");
		// The thumb is one pixel narrower than the track on each side, so the track border stays
		// visible.
		graphics.method_25294(left + 1, thumbTop, right - 1, thumbBottom, thumbColor);
	}

	private static int trackLeft(int areaRight) {
		// The track takes the 10 pixels that end TRACK_MARGIN left of the area's right edge.
		return areaRight - TRACK_WIDTH - TRACK_MARGIN;
	}

	private static int trackRight(int areaRight) {
		return areaRight - TRACK_MARGIN;
	}

	private static int trackTop(int areaTop) {
		return areaTop + TRACK_MARGIN;
	}

	private static int trackBottom(int areaBottom) {
		return areaBottom - TRACK_MARGIN;
	}

	private static int trackHeight(int areaTop, int areaBottom) {
		// Never negative, so an area shorter than both margins gives a zero-height track.
		return Math.max(0, trackBottom(areaBottom) - trackTop(areaTop));
	}
}
