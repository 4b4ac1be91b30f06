/*
 * Stand-in for Minecraft's narration message builder, part of the stand-in host in stubs/; not
 * the project's code. There is no narrator here, so it takes nothing.
 */
package net.minecraft;

public final class class_6382 {
}
