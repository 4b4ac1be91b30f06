/*
 * Stand-in for Minecraft's list tag, part of the stand-in host in stubs/; not the project's code.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.AbstractList;

public final class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> values = new ArrayList<>();

    @Override
    public class_2520 get(int index) {
        return values.get(index);
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public void add(int index, class_2520 element) {
        values.add(index, element);
    }

    @Override
    public class_2520 set(int index, class_2520 element) {
        return values.set(index, element);
    }

    @Override
    public class_2520 remove(int index) {
        return values.remove(index);
    }

    /** The compound at the index, or an empty one when it is missing or of another type. */
    public class_2487 method_10602(int index) {
        return index >= 0 && index < values.size() && values.get(index) instanceof class_2487 compound
                ? compound
                : new class_2487();
    }

    @Override
    public String method_10714() {
        StringBuilder builder = new StringBuilder("[");
        for (class_2520 value : values) {
            if (builder.length() > 1) {
                builder.append(',');
            }
            builder.append(class_2519.text(value));
        }
        return builder.append(']').toString();
    }

    @Override
    public byte method_10711() {
        return 9;
    }

    @Override
    public class_2499 method_10707() {
        class_2499 copy = new class_2499();
        values.forEach(value -> copy.add(value.method_10707()));
        return copy;
    }
}
