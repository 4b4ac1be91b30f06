/*
 * Stand-in for LWJGL's OpenGL 1.1 bindings, part of the stand-in host in stubs/; not the project's
 * code. The game ships LWJGL and there is no GL context here, so the queries answer from the state
 * that the RenderSystem stand-in keeps. The constants are OpenGL's own values.
 */
package org.lwjgl.opengl;

import com.mojang.blaze3d.systems.RenderSystem;

public final class GL11 {
    public static final int GL_DEPTH_TEST = 0x0B71;
    public static final int GL_DEPTH_WRITEMASK = 0x0B72;
    public static final int GL_VIEWPORT = 0x0BA2;
    public static final int GL_BLEND = 0x0BE2;
    public static final int GL_SCISSOR_BOX = 0x0C10;
    public static final int GL_SCISSOR_TEST = 0x0C11;
    public static final int GL_NEAREST = 0x2600;

    private GL11() {
    }

    public static boolean glIsEnabled(int capability) {
        return RenderSystem.isEnabled(capability);
    }

    public static boolean glGetBoolean(int name) {
        if (name != GL_DEPTH_WRITEMASK) {
            throw new IllegalArgumentException("No such boolean state kept: " + name);
        }
        return RenderSystem.isDepthMask();
    }

    public static int glGetInteger(int name) {
        return RenderSystem.getIntegers(name)[0];
    }

    public static void glGetIntegerv(int name, int[] values) {
        int[] state = RenderSystem.getIntegers(name);
        System.arraycopy(state, 0, values, 0, state.length);
    }
}
