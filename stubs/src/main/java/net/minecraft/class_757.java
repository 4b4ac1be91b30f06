/*
 * Stand-in for Minecraft's game renderer, part of the stand-in host in stubs/; not the project's
 * code. The game's own shaders are not loaded here, so the built-in shader it hands out is null.
 */
package net.minecraft;

public class class_757 {
    public static class_5944 method_34542() {
        return null;
    }
}
