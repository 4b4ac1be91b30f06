/*
 * Part of the stand-in host in stubs/ (not the project's code): the numeric and int-array tags
 * that class_2487 stores, by type id.
 */
package net.minecraft;

import java.util.Arrays;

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
        return String.valueOf(value);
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
    public boolean equals(Object other) {
        return other instanceof IntArrayTag tag && Arrays.equals(values, tag.values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }
}
