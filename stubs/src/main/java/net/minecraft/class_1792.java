/*
 * Stand-in for Minecraft's item, part of the stand-in host in stubs/; not the project's code. An
 * item is known by its identifier; minecraft:air is the empty item.
 */
package net.minecraft;

public record class_1792(class_2960 id) {
    public static final class_1792 AIR = new class_1792(class_2960.method_60655("minecraft", "air"));
}
