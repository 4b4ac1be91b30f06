/*
 * Stand-in for Minecraft's GUI drawing context, part of the stand-in host in stubs/; not the
 * project's code. It rasterises nothing. It keeps its pose stack and scissor boxes, and records in
 * order the text, items, sprites and textures it is asked to draw in the public list entries, so
 * a run can read what a frame showed. Fills and outlines are not recorded.
 */
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.joml.Vector3f;

public class class_332 {
    public enum Kind {
        TEXT,
        ITEM,
        SPRITE,
        TEXTURE
    }

    /**
     * One drawn thing. x and y are the arguments as given; screenX, screenY and scale are where
     * the pose stack put that point and its x scale. text is set for TEXT, stack for ITEM, and
     * texture for SPRITE and TEXTURE; width and height are the drawn size (the text width for
     * TEXT, 16 for ITEM). clipped tells whether the point lay outside the scissor box in force.
     * regionWidth and regionHeight are the texels a TEXTURE samples, stretched over the drawn
     * size; elsewhere they equal the drawn size.
     */
    public record Entry(Kind kind, String text, class_1799 stack, class_2960 texture, int x, int y,
                        float screenX, float screenY, float scale, int width, int height, int color,
                        boolean clipped, int regionWidth, int regionHeight) {
    }

    public final List<Entry> entries = new ArrayList<>();

    private final int width;
    private final int height;
    private final class_4587 pose = new class_4587();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final class_4597.class_4598 buffers = new class_4597.class_4598();

    public class_332(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int method_51421() {
        return width;
    }

    public int method_51443() {
        return height;
    }

    public class_4587 method_51448() {
        return pose;
    }

    public class_4597.class_4598 method_51450() {
        return buffers;
    }

    public void method_51452() {
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public void method_49601(int x, int y, int width, int height, int color) {
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        scissors.push(new int[] {x1, y1, x2, y2});
    }

    public void method_44380() {
        if (scissors.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow: disable without a matching enable");
        }
        scissors.pop();
    }

    public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        String safeText = text == null ? "" : text;
        int textWidth = font.method_1727(safeText);
        record(Kind.TEXT, safeText, null, null, x, y, textWidth, class_327.LINE_HEIGHT, color);
        return x + textWidth;
    }

    public int method_51430(class_327 font, class_5481 text, int x, int y, int color, boolean shadow) {
        String safeText = text == null ? "" : text.string();
        int textWidth = font.method_1727(safeText);
        record(Kind.TEXT, safeText, null, null, x, y, textWidth, class_327.LINE_HEIGHT, color);
        return x + textWidth;
    }

    public void method_51427(class_1799 stack, int x, int y) {
        recordItem(stack, x, y);
    }

    public void method_51428(class_1799 stack, int x, int y, int seed) {
        recordItem(stack, x, y);
    }

    public void method_51429(class_1799 stack, int x, int y, int depth, int seed) {
        recordItem(stack, x, y);
    }

    public void method_51423(class_1309 entity, class_1799 stack, int x, int y, int seed) {
        recordItem(stack, x, y);
    }

    public void method_52706(class_2960 sprite, int x, int y, int width, int height) {
        record(Kind.SPRITE, null, null, sprite, x, y, width, height, -1);
    }

    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        record(Kind.TEXTURE, null, null, texture, x, y, width, height, -1);
    }

    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        record(Kind.TEXTURE, null, null, texture, x, y, width, height, -1, regionWidth, regionHeight);
    }

    public void method_25291(class_2960 texture, int x, int y, int z, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        record(Kind.TEXTURE, null, null, texture, x, y, width, height, -1);
    }

    /** The recorded text entries' strings, in drawing order. */
    public List<String> texts() {
        return entries.stream().filter(entry -> entry.kind() == Kind.TEXT).map(Entry::text).toList();
    }

    private void recordItem(class_1799 stack, int x, int y) {
        if (stack == null || stack.method_7960()) {
            return;
        }
        record(Kind.ITEM, null, stack, null, x, y, 16, 16, -1);
    }

    private void record(Kind kind, String text, class_1799 stack, class_2960 texture, int x, int y, int width, int height, int color) {
        record(kind, text, stack, texture, x, y, width, height, color, width, height);
    }

    private void record(Kind kind, String text, class_1799 stack, class_2960 texture, int x, int y, int width, int height, int color,
                        int regionWidth, int regionHeight) {
        Vector3f point = pose.transform(x, y, 0.0F);
        float scale = pose.method_23760().method_23761().m00();
        entries.add(new Entry(kind, text, stack, texture, x, y, point.x, point.y, scale, width, height, color, outsideScissor(point),
                regionWidth, regionHeight));
    }

    private boolean outsideScissor(Vector3f point) {
        int[] box = scissors.peek();
        return box != null && (point.x < box[0] || point.y < box[1] || point.x >= box[2] || point.y >= box[3]);
    }
}
