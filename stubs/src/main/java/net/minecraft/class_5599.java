/*
 * Stand-in for Minecraft's entity model set, part of the stand-in host in stubs/; not the
 * project's code. No models exist here; skin widgets only receive it.
 */
package net.minecraft;

public final class class_5599 {
}
