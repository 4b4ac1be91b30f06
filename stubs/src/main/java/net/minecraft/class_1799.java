/*
 * Stand-in for Minecraft's item stack, part of the stand-in host in stubs/; not the project's
 * code. A stack is an item, a count and a map of data components, and turns into a tag and back.
 */
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1792.AIR, 0);

    private final class_1792 item;
    private final int count;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public class_1792 method_7909() {
        return method_7960() ? class_1792.AIR : item;
    }

    public boolean method_7960() {
        return this == field_8037 || count <= 0 || item.equals(class_1792.AIR);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T method_57825(class_9331<? extends T> type, T fallback) {
        T value = method_57824(type);
        return value == null ? fallback : value;
    }

    public <T> void method_57379(class_9331<? super T> type, T value) {
        if (this != field_8037) {
            components.put(type, value);
        }
    }

    public void method_57381(class_9331<?> type) {
        components.remove(type);
    }

    /** The stack as a tag: id, count and its components by id. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public class_2520 method_57375(class_7225.class_7874 registries) {
        if (method_7960()) {
            throw new IllegalStateException("Cannot encode an empty item stack");
        }
        class_2487 tag = new class_2487();
        tag.method_10582("id", item.id().toString());
        tag.method_10569("count", count);
        class_2487 encoded = new class_2487();
        components.forEach((type, value) -> encoded.method_10566(type.id(), (class_2520) ((class_9331) type).encoder().apply(value)));
        if (!encoded.method_33133()) {
            tag.method_10566("components", encoded);
        }
        return tag;
    }

    /** The stack a tag describes, or the empty stack when the tag holds no valid item. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static class_1799 method_57359(class_7225.class_7874 registries, class_2487 tag) {
        class_2960 id = class_2960.method_12829(tag.method_10558("id"));
        if (id == null) {
            return field_8037;
        }
        class_1799 stack = new class_1799(new class_1792(id), tag.method_10573("count", 99) ? tag.method_10550("count") : 1);
        class_2487 encoded = tag.method_10562("components");
        for (class_9331<?> type : class_9334.ALL) {
            class_2520 raw = encoded.raw(type.id());
            if (raw != null) {
                stack.components.put(type, ((class_9331) type).decoder().apply(raw));
            }
        }
        return stack.method_7960() ? field_8037 : stack;
    }
}
