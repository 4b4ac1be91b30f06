/*
 * Stand-in for Minecraft's player skin textures, part of the stand-in host in stubs/; not the
 * project's code. It names the skin texture only.
 */
package net.minecraft;

public record class_8685(class_2960 texture) {
}
