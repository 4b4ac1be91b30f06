/*
 * Stand-in for Minecraft's game options, part of the stand-in host in stubs/; not the project's
 * code. Only the GUI scale is here: 0 means automatic, otherwise the scale asked for. Changing it
 * makes the client recompute the window's scale and resize the current screen.
 */
package net.minecraft;

public final class class_315 {
    private final class_7172<Integer> guiScale;

    public class_315(class_310 client) {
        this.guiScale = new class_7172<>(0, value -> client.onResolutionChanged());
    }

    public class_7172<Integer> method_42474() {
        return guiScale;
    }
}
