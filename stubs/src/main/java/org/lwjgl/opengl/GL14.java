/*
 * Stand-in for LWJGL's OpenGL 1.4 bindings, part of the stand-in host in stubs/; not the project's
 * code. Only the blend factor query names the mod passes to GL11's queries; OpenGL's own values.
 */
package org.lwjgl.opengl;

public final class GL14 {
    public static final int GL_BLEND_DST_RGB = 0x80C8;
    public static final int GL_BLEND_SRC_RGB = 0x80C9;
    public static final int GL_BLEND_DST_ALPHA = 0x80CA;
    public static final int GL_BLEND_SRC_ALPHA = 0x80CB;

    private GL14() {
    }
}
