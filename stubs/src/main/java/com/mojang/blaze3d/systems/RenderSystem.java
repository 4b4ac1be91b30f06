/*
 * Stand-in for Minecraft's render system, part of the stand-in host in stubs/; not the project's
 * code. There is no GL context here: it keeps the state it is told to set (shader, shader textures,
 * shader colour, blend, blend function, depth test, depth mask, scissor and viewport), so the
 * getters and the GL11 stand-in's queries report it back. It starts as GL does: no shader,
 * texture 0, white, blend, depth test and scissor off, depth writes on, blend function ONE, ZERO.
 */
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.class_5944;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;

public final class RenderSystem {
    private static final int GL_ZERO = 0;
    private static final int GL_ONE = 1;
    private static final int GL_SRC_ALPHA = 0x0302;
    private static final int GL_ONE_MINUS_SRC_ALPHA = 0x0303;

    private static Supplier<class_5944> shader;
    private static final int[] shaderTextures = new int[12];
    private static final float[] shaderColor = {1.0f, 1.0f, 1.0f, 1.0f};
    private static boolean blend;
    private static boolean depthTest;
    private static boolean depthMask = true;
    private static boolean scissor;
    /** Source RGB, destination RGB, source alpha, destination alpha. */
    private static final int[] blendFunction = {GL_ONE, GL_ZERO, GL_ONE, GL_ZERO};
    private static final int[] scissorBox = new int[4];
    private static final int[] viewport = new int[4];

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

    /** The shader colour array itself, not a copy: a caller holding it sees later changes. */
    public static float[] getShaderColor() {
        return shaderColor;
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void defaultBlendFunc() {
        blendFuncSeparate(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA, GL_ONE, GL_ZERO);
    }

    public static void blendFuncSeparate(int sourceRgb, int destinationRgb, int sourceAlpha, int destinationAlpha) {
        set(blendFunction, sourceRgb, destinationRgb, sourceAlpha, destinationAlpha);
    }

    public static void enableDepthTest() {
        depthTest = true;
    }

    public static void disableDepthTest() {
        depthTest = false;
    }

    public static void depthMask(boolean enabled) {
        depthMask = enabled;
    }

    public static void enableScissor(int x, int y, int width, int height) {
        scissor = true;
        set(scissorBox, x, y, width, height);
    }

    public static void disableScissor() {
        scissor = false;
    }

    public static void viewport(int x, int y, int width, int height) {
        set(viewport, x, y, width, height);
    }

    /** Host side, for GL11.glIsEnabled: whether blend, depth test or scissor test is on. */
    public static boolean isEnabled(int capability) {
        return switch (capability) {
            case GL11.GL_BLEND -> blend;
            case GL11.GL_DEPTH_TEST -> depthTest;
            case GL11.GL_SCISSOR_TEST -> scissor;
            default -> throw new IllegalArgumentException("No such capability kept: " + capability);
        };
    }

    /** Host side, for GL11.glGetBoolean: the depth write mask. */
    public static boolean isDepthMask() {
        return depthMask;
    }

    /** Host side, for GL11's integer queries: the viewport, the scissor box or one blend factor. */
    public static int[] getIntegers(int name) {
        return switch (name) {
            case GL11.GL_VIEWPORT -> viewport.clone();
            case GL11.GL_SCISSOR_BOX -> scissorBox.clone();
            case GL14.GL_BLEND_SRC_RGB -> new int[] {blendFunction[0]};
            case GL14.GL_BLEND_DST_RGB -> new int[] {blendFunction[1]};
            case GL14.GL_BLEND_SRC_ALPHA -> new int[] {blendFunction[2]};
            case GL14.GL_BLEND_DST_ALPHA -> new int[] {blendFunction[3]};
            default -> throw new IllegalArgumentException("No such integer state kept: " + name);
        };
    }

    private static void set(int[] target, int... values) {
        System.arraycopy(values, 0, target, 0, target.length);
    }
}
