/*
 * Draws rounded boxes, gradients, outlines, shadows, glows and bevels by breaking each shape into
 * one-pixel-tall rows, each handed to method_25294 as a strip. Every rounded path asks
 * supportsRounded first and falls back to a square call when the radii are null, square, or too
 * large for the box. Otherwise horizontalInset and cornerInset decide how far each row is pulled
 * in at its left and right ends. Shadows and glows stack progressively larger copies of the fill
 * or outline, and expand grows the radii so each layer follows the same curve.
 */
package br.com.veltato.guiapi.client.widget;

import br.com.veltato.guiapi.client.theme.GuiThemeLoader;
import br.com.veltato.guiapi.document.GuiCornerRadii;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public final class GuiShapeRenderer {
    private GuiShapeRenderer() {
    }

    /**
     * Each row spans from x plus the left inset to x+width minus the right inset, and rows whose
     * insets meet or cross are skipped, so no strip is ever drawn with zero or negative width.
     */
    public static void fillRoundedRect(class_332 graphics, int x, int y, int width, int height, int color, GuiCornerRadii radii) {
        if (!supportsRounded(width, height, radii)) {
            graphics.method_25294(x, y, x + width, y + height, color);
            return;
        }

        for (int row = 0; row < height; row++) {
            int leftInset = horizontalInset(row, height, radii.topLeft(), radii.bottomLeft());
            int rightInset = horizontalInset(row, height, radii.topRight(), radii.bottomRight());
            int left = x + leftInset;
            int right = x + width - rightInset;
            if (right > left) {
                graphics.method_25294(left, y + row, right, y + row + 1, color);
            }
        }
    }

    public static void fillRoundedRectGradient(
            class_332 graphics,
            int x,
            int y,
            int width,
            int height,
            int fallbackColor,
            GuiCornerRadii radii,
            List<Integer> colors
    ) {
        // A null or empty list draws with fallbackColor, and a single colour draws flat, so
        // gradientColor below is only reached from this method with two or more colours.
        if (colors == null || colors.isEmpty()) {
            fillRoundedRect(graphics, x, y, width, height, fallbackColor, radii);
            return;
        }
        if (colors.size() == 1) {
            fillRoundedRect(graphics, x, y, width, height, colors.get(0), radii);
            return;
        }
        // Even on the square fallback the gradient is kept, filling whole rows one at a time.
        if (!supportsRounded(width, height, radii)) {
            fillGradient(graphics, x, y, width, height, colors);
            return;
        }

        for (int row = 0; row < height; row++) {
            int leftInset = horizontalInset(row, height, radii.topLeft(), radii.bottomLeft());
            int rightInset = horizontalInset(row, height, radii.topRight(), radii.bottomRight());
            int left = x + leftInset;
            int right = x + width - rightInset;
            if (right <= left) {
                continue;
            }
            // The colour comes from the row's position in the full height, not the trimmed span,
            // so corner rows blend the same way as their full-width neighbours.
            graphics.method_25294(left, y + row, right, y + row + 1, gradientColor(colors, row, height));
        }
    }

    public static void drawRoundedOutline(class_332 graphics, int x, int y, int width, int height, int color, GuiCornerRadii radii) {
        if (!supportsRounded(width, height, radii)) {
            graphics.method_49601(x, y, width, height, color);
            return;
        }

        for (int row = 0; row < height; row++) {
            int leftInset = horizontalInset(row, height, radii.topLeft(), radii.bottomLeft());
            int rightInset = horizontalInset(row, height, radii.topRight(), radii.bottomRight());
            int left = x + leftInset;
            // Here right is the last covered pixel rather than the exclusive edge, hence the -1
            // here and the +1 in the draw calls below.
            int right = x + width - rightInset - 1;
            if (right < left) {
                continue;
            }
            // The top and bottom rows close the shape with a solid strip between the insets. Every
            // other row gets only its two edge pixels, and only the left one when the span is a
            // single pixel wide, so that column is not painted twice.
            if (row == 0 || row == height - 1) {
                graphics.method_25294(left, y + row, right + 1, y + row + 1, color);
                continue;
            }
            graphics.method_25294(left, y + row, left + 1, y + row + 1, color);
            if (right > left) {
                graphics.method_25294(right, y + row, right + 1, y + row + 1, color);
            }
        }
    }

    public static void drawShadow(class_332 graphics, int x, int y, int width, int height, int color, int strength, GuiCornerRadii radii) {
        int layers = Math.max(0, strength);
        if (layers == 0 || width <= 0 || height <= 0) {
            return;
        }

        // The top byte is read as alpha, and a zero value returns before any layer is drawn.
        int alpha = (color >>> 24) & 0xFF;
        if (alpha == 0) {
            return;
        }

        // Layers run from the outermost, strength pixels out, inward. Each layer is a full fill,
        // so the inner ones paint over the outer ones. The factor is layer/(strength+1)*0.45, so
        // strength 3 passes 0.3375, 0.225 and 0.1125 to multiplyAlpha for layers 3, 2 and 1.
        for (int layer = layers; layer >= 1; layer--) {
            float factor = ((float) layer / (layers + 1)) * 0.45F;
            fillRoundedRect(
                    graphics,
                    x - layer,
                    y - layer,
                    width + layer * 2,
                    height + layer * 2,
                    GuiThemeLoader.multiplyAlpha(color, factor),
                    expand(radii, layer)
            );
        }
    }

    public static void drawGlowOutline(class_332 graphics, int x, int y, int width, int height, int color, int strength, GuiCornerRadii radii) {
        int layers = Math.max(0, strength);
        if (layers == 0 || width <= 0 || height <= 0) {
            return;
        }

        // This uses the same layering as drawShadow, but with outlines and a 0.60 ceiling:
        // strength 2 gives 0.4 for the ring two pixels out and 0.2 for the ring one pixel out. No
        // alpha check is made here.
        for (int layer = layers; layer >= 1; layer--) {
            float factor = ((float) layer / (layers + 1)) * 0.60F;
            drawRoundedOutline(
                    graphics,
                    x - layer,
                    y - layer,
                    width + layer * 2,
                    height + layer * 2,
                    GuiThemeLoader.multiplyAlpha(color, factor),
                    expand(radii, layer)
            );
        }
    }

    /**
     * The light strips go on the top and left and the dark strips on the bottom and right. The
     * dark strips are drawn last, so the top-right and bottom-left corner pixels end up dark.
     */
    public static void drawBevel(class_332 graphics, int x, int y, int width, int height, int lightColor, int darkColor) {
        if (width <= 1 || height <= 1) {
            return;
        }

        graphics.method_25294(x, y, x + width, y + 1, lightColor);
        graphics.method_25294(x, y, x + 1, y + height, lightColor);
        graphics.method_25294(x, y + height - 1, x + width, y + height, darkColor);
        graphics.method_25294(x + width - 1, y, x + width, y + height, darkColor);
    }

    /**
     * Rounding is only used when both sides exceed twice the largest radius plus two. With a
     * largest radius of 4 the box must be at least 11 by 11, which keeps the top and bottom corner
     * bands from meeting.
     */
    private static boolean supportsRounded(int width, int height, GuiCornerRadii radii) {
        if (radii == null || radii.isSquare()) {
            return false;
        }
        int maxRadius = Math.max(
                Math.max(radii.topLeft(), radii.topRight()),
                Math.max(radii.bottomLeft(), radii.bottomRight())
        );
        return width > (maxRadius * 2 + 2) && height > (maxRadius * 2 + 2);
    }

    /**
     * Rows in the top band use their distance from the top edge. Rows in the bottom band use
     * height-1-row, their distance from the bottom edge. The top check wins if the bands overlap,
     * and radii of 0 or 1 give no inset.
     */
    private static int horizontalInset(int row, int height, int topRadius, int bottomRadius) {
        if (topRadius > 1 && row < topRadius) {
            return cornerInset(topRadius, row);
        }
        if (bottomRadius > 1 && (height - row - 1) < bottomRadius) {
            return cornerInset(bottomRadius, height - row - 1);
        }
        return 0;
    }

    private static int cornerInset(int radius, int rowFromEdge) {
        if (radius <= 1) {
            return 0;
        }
        // The offset is measured from the pixel row's vertical centre, hence the -0.5. The
        // remaining inset is radius minus the chord half-width, rounded up. For radius 4, row 0
        // gives sqrt(16-12.25)=1.94, so the inset is 3. Row 3 gives sqrt(15.75)=3.97, so the inset
        // is 1.
        double centerOffset = radius - rowFromEdge - 0.5D;
        double squared = Math.max(0.0D, radius * radius - centerOffset * centerOffset);
        return Math.max(0, (int) Math.ceil(radius - Math.sqrt(squared)));
    }

    private static void fillGradient(class_332 graphics, int x, int y, int width, int height, List<Integer> colors) {
        for (int row = 0; row < height; row++) {
            graphics.method_25294(x, y + row, x + width, y + row + 1, gradientColor(colors, row, height));
        }
    }

    private static int gradientColor(List<Integer> colors, int row, int height) {
        if (colors == null || colors.isEmpty()) {
            return 0;
        }
        // With a height of 1 or less, the row/(height-1) division below is never reached.
        if (colors.size() == 1 || height <= 1) {
            return colors.get(0);
        }

        // Progress runs 0..1 down the rows and is spread over size-1 segments, blending the two
        // neighbouring colours by the fraction. With three colours and height 5, row 1 gives
        // scaled 0.5, a half blend of colours 0 and 1. The last row gives scaled 2, where both
        // indices clamp to 2 and that colour is returned unblended.
        float progress = (float) row / (height - 1);
        float scaled = progress * (colors.size() - 1);
        int lowerIndex = Math.max(0, Math.min(colors.size() - 1, (int) Math.floor(scaled)));
        int upperIndex = Math.max(0, Math.min(colors.size() - 1, lowerIndex + 1));
        if (lowerIndex == upperIndex) {
            return colors.get(lowerIndex);
        }
        return GuiThemeLoader.lerpColor(colors.get(lowerIndex), colors.get(upperIndex), scaled - lowerIndex);
    }

    /**
     * Every radius grows by amount, clamped at zero, so outer layers stay concentric with the box.
     * Null radii are replaced by a uniform radius of amount. The arguments are passed in the order
     * topLeft, topRight, bottomRight, bottomLeft.
     */
    private static GuiCornerRadii expand(GuiCornerRadii radii, int amount) {
        if (radii == null) {
            return GuiCornerRadii.uniform(Math.max(0, amount));
        }
        return new GuiCornerRadii(
                Math.max(0, radii.topLeft() + amount),
                Math.max(0, radii.topRight() + amount),
                Math.max(0, radii.bottomRight() + amount),
                Math.max(0, radii.bottomLeft() + amount)
        );
    }
}
