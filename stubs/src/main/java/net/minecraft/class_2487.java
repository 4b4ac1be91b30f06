/*
 * Stand-in for Minecraft's compound tag, part of the stand-in host in stubs/; not the project's
 * code. Getters answer the type's empty value when the key is missing or holds another type.
 */
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public final class class_2487 implements class_2520 {
    /**
     * Keys keep insertion order here, so key iteration and method_10714 follow the order of puts;
     * Minecraft's compound is backed by a hash map without that order.
     */
    private final Map<String, class_2520> values = new LinkedHashMap<>();

    /** Host side: the element under the key, or null. */
    public class_2520 raw(String key) {
        return values.get(key);
    }

    public class_2520 method_10566(String key, class_2520 value) {
        return values.put(key, Objects.requireNonNull(value));
    }

    public void method_10582(String key, String value) {
        // A null string is stored as an empty one in this stub; Minecraft's string tag rejects
        // null.
        values.put(key, class_2519.method_23256(value));
    }

    public void method_10556(String key, boolean value) {
        values.put(key, new NumericTag((byte) 1, (byte) (value ? 1 : 0)));
    }

    public void method_10569(String key, int value) {
        values.put(key, new NumericTag((byte) 3, value));
    }

    public void method_10544(String key, long value) {
        values.put(key, new NumericTag((byte) 4, value));
    }

    public void method_10548(String key, float value) {
        values.put(key, new NumericTag((byte) 5, value));
    }

    public void method_10549(String key, double value) {
        values.put(key, new NumericTag((byte) 6, value));
    }

    public void method_25927(String key, UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        values.put(key, new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    public boolean method_25928(String key) {
        return values.get(key) instanceof IntArrayTag tag && tag.values().length == 4;
    }

    public UUID method_25926(String key) {
        if (!method_25928(key)) {
            throw new IllegalArgumentException("Not a UUID: " + key);
        }
        int[] parts = ((IntArrayTag) values.get(key)).values();
        return new UUID((long) parts[0] << 32 | parts[1] & 0xFFFFFFFFL, (long) parts[2] << 32 | parts[3] & 0xFFFFFFFFL);
    }

    public boolean method_10573(String key, int type) {
        class_2520 value = values.get(key);
        if (value == null) {
            return false;
        }
        return value.method_10711() == type || type == 99 && value instanceof NumericTag;
    }

    private Number number(String key) {
        return values.get(key) instanceof NumericTag tag ? tag.value() : 0;
    }

    public boolean method_10577(String key) {
        return number(key).byteValue() != 0;
    }

    public int method_10550(String key) {
        return number(key).intValue();
    }

    public long method_10537(String key) {
        return number(key).longValue();
    }

    public float method_10583(String key) {
        return number(key).floatValue();
    }

    public double method_10574(String key) {
        return number(key).doubleValue();
    }

    public String method_10558(String key) {
        return values.get(key) instanceof class_2519 tag ? tag.value() : "";
    }

    public class_2487 method_10562(String key) {
        return values.get(key) instanceof class_2487 tag ? tag : new class_2487();
    }

    /** The list under the key when its elements are of the type (or it is empty), else an empty list. */
    public class_2499 method_10554(String key, int type) {
        if (values.get(key) instanceof class_2499 list && (list.isEmpty() || list.get(0).method_10711() == type)) {
            return list;
        }
        return new class_2499();
    }

    public void method_10551(String key) {
        values.remove(key);
    }

    public Set<String> method_10541() {
        return values.keySet();
    }

    public boolean method_33133() {
        return values.isEmpty();
    }

    @Override
    public byte method_10711() {
        return 10;
    }

    public class_2487 method_10553() {
        return method_10707();
    }

    @Override
    public class_2487 method_10707() {
        class_2487 copy = new class_2487();
        values.forEach((key, value) -> copy.values.put(key, value.method_10707()));
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2487 tag && values.equals(tag.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    /** The tag as text (SNBT), which class_2522 reads back. */
    @Override
    public String method_10714() {
        StringBuilder builder = new StringBuilder("{");
        values.forEach((key, value) -> {
            if (builder.length() > 1) {
                builder.append(',');
            }
            builder.append(key.matches("[A-Za-z0-9._+-]+") ? key : class_2519.quote(key)).append(':').append(class_2519.text(value));
        });
        return builder.append('}').toString();
    }

    @Override
    public String toString() {
        return method_10714();
    }
}
