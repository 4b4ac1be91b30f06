/*
 * Size request for a layout node: width and height, or AUTO (-1) for either, plus a grow weight
 * per axis. fixedWidth grows only vertically and fixedHeight only horizontally. Only grow clamps
 * negative weights to 0; the canonical constructor accepts any values.
 */
package br.com.veltato.guiapi.document;

public record GuiBox(
        int width,
        int height,
        int growX,
        int growY
) {
    public static final int AUTO = -1;

    public static GuiBox fill() {
        return new GuiBox(AUTO, AUTO, 1, 1);
    }

    public static GuiBox auto() {
        return new GuiBox(AUTO, AUTO, 0, 0);
    }

    public static GuiBox fixed(int width, int height) {
        return new GuiBox(width, height, 0, 0);
    }

    public static GuiBox fixedWidth(int width) {
        return new GuiBox(width, AUTO, 0, 1);
    }

    public static GuiBox fixedHeight(int height) {
        return new GuiBox(AUTO, height, 1, 0);
    }

    public static GuiBox grow(int growX, int growY) {
        return new GuiBox(AUTO, AUTO, Math.max(0, growX), Math.max(0, growY));
    }
}
