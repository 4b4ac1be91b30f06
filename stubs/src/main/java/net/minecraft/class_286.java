/*
 * Stand-in for Minecraft's buffer renderer, part of the stand-in host in stubs/; not the
 * project's code. Drawing a built buffer does nothing.
 */
package net.minecraft;

public final class class_286 {
    private class_286() {
    }

    public static void method_43433(class_9801 buffer) {
    }
}
