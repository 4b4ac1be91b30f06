/*
 * Holds four edge sizes in top, right, bottom, left order and clamps any negative size to 0 in
 * every constructor.
 */
package br.com.veltato.guiapi.document;

public record GuiInsets(int top, int right, int bottom, int left) {
    public static final GuiInsets NONE = new GuiInsets(0, 0, 0, 0);

    public GuiInsets {
        top = Math.max(0, top);
        right = Math.max(0, right);
        bottom = Math.max(0, bottom);
        left = Math.max(0, left);
    }

    public static GuiInsets uniform(int value) {
        int clamped = Math.max(0, value);
        return new GuiInsets(clamped, clamped, clamped, clamped);
    }

    /**
     * Horizontal goes to left and right and vertical goes to top and bottom, so symmetric(4, -2)
     * gives top 0, right 4, bottom 0, left 4.
     */
    public static GuiInsets symmetric(int horizontal, int vertical) {
        return new GuiInsets(Math.max(0, vertical), Math.max(0, horizontal), Math.max(0, vertical), Math.max(0, horizontal));
    }
}
