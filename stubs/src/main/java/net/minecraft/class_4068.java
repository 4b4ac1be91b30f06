/*
 * Stand-in for Minecraft's drawable, part of the stand-in host in stubs/; not the project's code.
 */
package net.minecraft;

@FunctionalInterface
public interface class_4068 {
    void method_25394(class_332 graphics, int mouseX, int mouseY, float delta);
}
