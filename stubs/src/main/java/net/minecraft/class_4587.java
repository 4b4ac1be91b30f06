/*
 * Stand-in for Minecraft's matrix (pose) stack, part of the stand-in host in stubs/; not the
 * project's code. A stack of joml matrices: push copies the top, pop drops it, and translate,
 * scale and rotate multiply into the top.
 */
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new class_4665(new Matrix4f()));
    }

    public void method_22903() {
        stack.push(new class_4665(new Matrix4f(stack.peek().position)));
    }

    public void method_22909() {
        if (stack.size() <= 1) {
            throw new IllegalStateException("Pose stack underflow: pop without a matching push");
        }
        stack.pop();
    }

    public void method_46416(float x, float y, float z) {
        stack.peek().position.translate(x, y, z);
    }

    public void method_22905(float x, float y, float z) {
        stack.peek().position.scale(x, y, z);
    }

    public void method_22907(Quaternionf rotation) {
        stack.peek().position.rotate(rotation);
    }

    public class_4665 method_23760() {
        return stack.peek();
    }

    /** Where the top matrix puts a point. */
    public Vector3f transform(float x, float y, float z) {
        return stack.peek().position.transformPosition(new Vector3f(x, y, z));
    }

    public static final class class_4665 {
        private final Matrix4f position;

        class_4665(Matrix4f position) {
            this.position = position;
        }

        public Matrix4f method_23761() {
            return position;
        }
    }
}
