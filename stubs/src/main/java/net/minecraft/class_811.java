/*
 * Stand-in for Minecraft's item display context, part of the stand-in host in stubs/; not the
 * project's code. Only the GUI context the mod uses is here.
 */
package net.minecraft;

public enum class_811 {
    field_4317
}
