/*
 * Stand-in for Minecraft's living entity, part of the stand-in host in stubs/; not the project's
 * code. The mod names it only as a parameter type of the drawing context's item methods.
 */
package net.minecraft;

public class class_1309 {
}
