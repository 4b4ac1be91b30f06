/*
 * Stand-in for Minecraft's overlay texture constants, part of the stand-in host in stubs/; not the
 * project's code. Only the default overlay value the mod passes through is here.
 */
package net.minecraft;

public final class class_4608 {
    public static final int field_21444 = 0;

    private class_4608() {
    }
}
