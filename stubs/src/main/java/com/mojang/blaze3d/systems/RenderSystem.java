/*
 * Stand-in for Minecraft's render system, part of the stand-in host in stubs/; not the project's
 * code. There is no GL context here: every call does nothing to GL. It only keeps the shader, the
 * shader textures and the shader colour it was given, so the getters report them back; the default
 * state is no shader, texture 0 and white.
 */
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.class_5944;

public final class RenderSystem {
    private static Supplier<class_5944> shader;
    private static final int[] shaderTextures = new int[12];
    private static final float[] shaderColor = {1.0f, 1.0f, 1.0f, 1.0f};

    private RenderSystem() {
    }

    public static class_5944 getShader() {
        return shader == null ? null : shader.get();
    }

    public static void setShader(Supplier<class_5944> supplier) {
        shader = supplier;
    }

    public static int getShaderTexture(int index) {
        return index >= 0 && index < shaderTextures.length ? shaderTextures[index] : 0;
    }

    public static void setShaderTexture(int index, int texture) {
        if (index >= 0 && index < shaderTextures.length) {
            shaderTextures[index] = texture;
        }
    }

    public static float[] getShaderColor() {
        return shaderColor.clone();
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void blendFuncSeparate(int sourceRgb, int destinationRgb, int sourceAlpha, int destinationAlpha) {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void depthMask(boolean enabled) {
    }

    public static void enableScissor(int x, int y, int width, int height) {
    }

    public static void disableScissor() {
    }

    public static void viewport(int x, int y, int width, int height) {
    }
}
