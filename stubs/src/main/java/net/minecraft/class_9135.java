/*
 * Stand-in for Minecraft's basic packet codecs, part of the stand-in host in stubs/; not the
 * project's code.
 */
package net.minecraft;

public final class class_9135 {
    public static final class_9139<class_9129, String> field_48554 = class_9139.direct();
    public static final class_9139<class_9129, class_2487> field_49677 = class_9139.direct();

    private class_9135() {
    }
}
