/*
 * Stand-in for Minecraft's item renderer, part of the stand-in host in stubs/; not the project's
 * code. It rasterises nothing.
 */
package net.minecraft;

public class class_918 {
    public void method_23178(
            class_1799 stack,
            class_811 mode,
            int light,
            int overlay,
            class_4587 matrices,
            class_4597 vertexConsumers,
            class_638 world,
            int seed) {
    }
}
