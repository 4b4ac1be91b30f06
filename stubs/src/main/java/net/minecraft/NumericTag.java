/*
 * Part of the stand-in host in stubs/ (not the project's code): the numeric and int-array tags
 * that class_2487 stores, by type id.
 */
package net.minecraft;

import java.util.Arrays;

/**
 * One record with a type id stands for every numeric tag in this stub, where Minecraft has a
 * separate class for each number type.
 */
record NumericTag(byte type, Number value) implements class_2520 {
    @Override
    public byte method_10711() {
        return type;
    }

    @Override
    public class_2520 method_10707() {
        return this;
    }

    @Override
    public String method_10714() {
        return switch (type) {
            case 1 -> value + "b";
            case 4 -> value + "L";
            case 5 -> value + "f";
            case 6 -> value + "d";
            default -> String.valueOf(value);
        };
    }
}

record IntArrayTag(int[] values) implements class_2520 {
    @Override
    public byte method_10711() {
        return 11;
    }

    @Override
    public class_2520 method_10707() {
        return new IntArrayTag(values.clone());
    }

    @Override
    public String method_10714() {
        StringBuilder builder = new StringBuilder("[I;");
        for (int i = 0; i < values.length; i++) {
            builder.append(i == 0 ? "" : ",").append(values[i]);
        }
        return builder.append(']').toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof IntArrayTag tag && Arrays.equals(values, tag.values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }
}
