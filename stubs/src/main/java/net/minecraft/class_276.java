/*
 * Stand-in for Minecraft's framebuffer, part of the stand-in host in stubs/; not the project's
 * code. No GL objects exist: it only keeps its texture size. Binding, clearing, filtering and
 * deleting do nothing, and its colour texture id is 0.
 */
package net.minecraft;

public class class_276 {
    public int field_1482;
    public int field_1481;

    public class_276(int width, int height) {
        this.field_1482 = width;
        this.field_1481 = height;
    }

    public void method_1234(int width, int height, boolean onMac) {
        this.field_1482 = width;
        this.field_1481 = height;
    }

    public void method_1235(boolean setViewport) {
    }

    public void method_1230(boolean onMac) {
    }

    public void method_58226(int filter) {
    }

    public int method_30277() {
        return 0;
    }

    public void method_1238() {
    }
}
