/*
 * Stand-in for Minecraft's item renderer, part of the stand-in host in stubs/; not the project's
 * code. It rasterises nothing: each item it is asked to draw is recorded, with its display context
 * and a copy of the pose matrix, in the order asked, so a run can read what was drawn.
 */
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.joml.Matrix4f;

public class class_918 {
    /** One recorded item draw. */
    public record Draw(class_1799 stack, class_811 mode, Matrix4f pose) {
    }

    private final List<Draw> drawn = new CopyOnWriteArrayList<>();

    public void method_23178(
            class_1799 stack,
            class_811 mode,
            int light,
            int overlay,
            class_4587 matrices,
            class_4597 vertexConsumers,
            class_638 world,
            int seed) {
        drawn.add(new Draw(stack, mode, new Matrix4f(matrices.method_23760().method_23761())));
    }

    /** The items drawn so far, in order. */
    public List<Draw> drawn() {
        return drawn;
    }
}
