/*
 * Stand-in for Minecraft's frame delta tracker, part of the stand-in host in stubs/; not the
 * project's code. The mod only receives it from the HUD callback, so it carries nothing.
 */
package net.minecraft;

public class class_9779 {
}
