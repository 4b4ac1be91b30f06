/*
 * Stand-in for Minecraft's buffer renderer, part of the stand-in host in stubs/; not the
 * project's code. Drawing a built buffer rasterises nothing: it only notes the shader in force
 * and the vertex count, so a run can read what the last draw used.
 */
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

public final class class_286 {
    /** Host side: what one draw used. */
    public record Draw(class_5944 shader, int vertexCount) {
    }

    private static volatile Draw lastDraw;

    private class_286() {
    }

    public static void method_43433(class_9801 buffer) {
        lastDraw = new Draw(RenderSystem.getShader(), buffer.vertexCount());
    }

    /** Host side: the last draw, or null before the first. */
    public static Draw lastDraw() {
        return lastDraw;
    }
}
