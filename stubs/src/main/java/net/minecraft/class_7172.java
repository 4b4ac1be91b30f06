/*
 * Stand-in for Minecraft's option, part of the stand-in host in stubs/; not the project's code. It
 * holds a value; setting a different value stores it and tells the option's listener.
 */
package net.minecraft;

import java.util.Objects;
import java.util.function.Consumer;

public final class class_7172<T> {
    private final Consumer<T> listener;
    private T value;

    public class_7172(T initialValue, Consumer<T> listener) {
        this.value = initialValue;
        this.listener = listener;
    }

    public T method_41753() {
        return value;
    }

    public void method_41748(T value) {
        if (Objects.equals(this.value, value)) {
            return;
        }
        this.value = value;
        listener.accept(value);
    }
}
