/*
 * Stand-in for Minecraft's built vertex buffer, part of the stand-in host in stubs/; not the
 * project's code. It holds no vertex data, only what was built.
 */
package net.minecraft;

public record class_9801(class_293.class_5596 drawMode, class_293 format, int vertexCount) {
}
