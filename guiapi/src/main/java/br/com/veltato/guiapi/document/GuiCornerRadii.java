/*
 * Every factory goes through the compact constructor, so no instance can hold a negative radius,
 * and uniform gives all four corners the same clamped value.
 */
package br.com.veltato.guiapi.document;

/**
 * Per-corner rounded-rectangle radii, rotating clockwise starting at the top-left: top-left,
 * top-right, bottom-right, then bottom-left.
 *
 * <p>Negative components are normalized to zero.</p>
 *
 * @param topLeft radius for the top-left corner
 * @param topRight radius for the top-right corner
 * @param bottomRight radius for the bottom-right corner
 * @param bottomLeft radius for the bottom-left corner
 */
public record GuiCornerRadii(int topLeft, int topRight, int bottomRight, int bottomLeft) {

    public static final GuiCornerRadii NONE = new GuiCornerRadii(0, 0, 0, 0);

    public GuiCornerRadii {
        topLeft = normalize(topLeft);
        topRight = normalize(topRight);
        bottomRight = normalize(bottomRight);
        bottomLeft = normalize(bottomLeft);
    }

    public static GuiCornerRadii uniform(int radius) {
        final int resolved = normalize(radius);
        return new GuiCornerRadii(resolved, resolved, resolved, resolved);
    }

    public static GuiCornerRadii of(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        return new GuiCornerRadii(topLeft, topRight, bottomRight, bottomLeft);
    }

    /**
     * Counts a radius of 1 as square, not only 0: (1, 1, 0, 1) gives true, while (2, 0, 0, 0)
     * gives false.
     */
    public boolean isSquare() {
        return this.topLeft <= 1 && this.topRight <= 1 && this.bottomRight <= 1 && this.bottomLeft <= 1;
    }

    private static int normalize(int value) {
        return Math.max(0, value);
    }
}
