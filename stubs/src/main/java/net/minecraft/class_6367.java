/*
 * Stand-in for Minecraft's simple framebuffer, part of the stand-in host in stubs/; not the
 * project's code. It is a class_276 of the given size and nothing more.
 */
package net.minecraft;

public class class_6367 extends class_276 {
    public class_6367(int width, int height, boolean useDepth, boolean onMac) {
        super(width, height);
    }
}
