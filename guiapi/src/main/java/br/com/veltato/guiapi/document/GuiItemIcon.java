/*
 * Wraps an item stack as a class_2487 tag plus a display size; of() builds it from a class_1799
 * and resolve() turns it back, and both need the same class_7874 registries. A null or
 * method_7960-true stack becomes empty(). resolve() returns class_1799.field_8037 for an empty tag
 * rather than parsing it.
 */
package br.com.veltato.guiapi.document;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_7225;

public record GuiItemIcon(
    class_2487 stackTag,
    int size
) {

    public static final int DEFAULT_SIZE = 16;

    /**
     * A zero or negative size falls back to DEFAULT_SIZE, so withSize(0) yields 16.
     */
    public GuiItemIcon {
        stackTag = stackTag == null ? new class_2487() : stackTag.method_10553();
        stackTag.method_10551("size");
        size = size <= 0 ? DEFAULT_SIZE : size;
    }

    public static GuiItemIcon of(class_1799 stack, class_7225.class_7874 registries) {
        return of(stack, registries, DEFAULT_SIZE);
    }

    public static GuiItemIcon of(class_1799 stack, class_7225.class_7874 registries, int size) {
        if (stack == null || stack.method_7960()) {
            return empty();
        }
        return new GuiItemIcon((class_2487) stack.method_57375(registries), size);
    }

    public static GuiItemIcon empty() {
        return new GuiItemIcon(new class_2487(), DEFAULT_SIZE);
    }

    public boolean isEmpty() {
        return stackTag.method_33133();
    }

    public GuiItemIcon withSize(int newSize) {
        return new GuiItemIcon(stackTag, newSize);
    }

    public class_1799 resolve(class_7225.class_7874 registries) {
        if (isEmpty()) {
            return class_1799.field_8037;
        }
        return class_1799.method_57359(registries, stackTag.method_10553());
    }
}
