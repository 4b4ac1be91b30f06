/*
 * Stand-in for Minecraft's buffer builder, part of the stand-in host in stubs/; not the project's
 * code. It uploads nothing: it only counts the vertices it is given, and building answers null
 * when it was given none, else an empty built buffer.
 */
package net.minecraft;

public class class_287 implements class_4588 {
    private final class_293.class_5596 drawMode;
    private final class_293 format;
    private int vertexCount;

    public class_287(class_293.class_5596 drawMode, class_293 format) {
        this.drawMode = drawMode;
        this.format = format;
    }

    public class_4588 method_56824(class_4587.class_4665 entry, float x, float y, float z) {
        vertexCount++;
        return this;
    }

    @Override
    public class_4588 method_22913(float u, float v) {
        return this;
    }

    public class_9801 method_60794() {
        return vertexCount == 0 ? null : new class_9801(drawMode, format, vertexCount);
    }
}
