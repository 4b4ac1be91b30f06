/*
 * Stand-in for Minecraft's utilities, part of the stand-in host in stubs/; not the project's code.
 */
package net.minecraft;

public final class class_156 {
    private class_156() {
    }

    /** Milliseconds of a monotonic clock. */
    public static long method_658() {
        return System.nanoTime() / 1_000_000L;
    }
}
