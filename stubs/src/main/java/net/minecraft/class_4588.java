/*
 * Stand-in for Minecraft's vertex consumer, part of the stand-in host in stubs/; not the project's
 * code. It takes the texture coordinates of the current vertex.
 */
package net.minecraft;

public interface class_4588 {
    class_4588 method_22913(float u, float v);
}
