/*
 * Stand-in for Minecraft's window, part of the stand-in host in stubs/; not the project's code.
 * There is no real window: it has a framebuffer size and a GUI scale factor, and its scaled size
 * is the framebuffer size divided by that factor, rounded up.
 */
package net.minecraft;

public final class class_1041 {
    private int framebufferWidth;
    private int framebufferHeight;
    private int scaleFactor = 1;

    public class_1041(int framebufferWidth, int framebufferHeight) {
        this.framebufferWidth = framebufferWidth;
        this.framebufferHeight = framebufferHeight;
    }

    public int method_4489() {
        return framebufferWidth;
    }

    public int method_4506() {
        return framebufferHeight;
    }

    /** Host side: a new framebuffer size, as when the window is resized. */
    public void setFramebufferSize(int width, int height) {
        this.framebufferWidth = width;
        this.framebufferHeight = height;
    }

    /**
     * The largest factor, up to the asked one (0 = no limit), that still leaves at least 320 by
     * 240 scaled pixels; never below 1.
     */
    public int calculateScaleFactor(int guiScale) {
        int factor = 1;
        while ((guiScale == 0 || factor < guiScale)
                && framebufferWidth / (factor + 1) >= 320
                && framebufferHeight / (factor + 1) >= 240) {
            factor++;
        }
        return factor;
    }

    public void setScaleFactor(int scaleFactor) {
        this.scaleFactor = Math.max(1, scaleFactor);
    }

    public int scaledWidth() {
        return (framebufferWidth + scaleFactor - 1) / scaleFactor;
    }

    public int scaledHeight() {
        return (framebufferHeight + scaleFactor - 1) / scaleFactor;
    }
}
