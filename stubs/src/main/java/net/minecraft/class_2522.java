/*
 * Stand-in for Minecraft's reader of tags written as text (SNBT), part of the stand-in host in
 * stubs/; not the project's code. It reads what the stand-in tags write.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_2522 {
    private final String text;
    private int index;

    private class_2522(String text) {
        this.text = text;
    }

    /** Reads a compound; throws IllegalArgumentException on malformed text. */
    public static class_2487 method_10718(String text) {
        // Minecraft's reader throws the checked CommandSyntaxException instead.
        class_2522 reader = new class_2522(text);
        if (!(reader.element() instanceof class_2487 compound) || reader.index != text.length()) {
            throw new IllegalArgumentException("Not a compound tag: " + text);
        }
        return compound;
    }

    private class_2520 element() {
        char next = peek();
        if (next == '{') {
            index++;
            class_2487 compound = new class_2487();
            while (peek() != '}') {
                String key = peek() == '"' ? quoted() : bare();
                expect(':');
                compound.method_10566(key, element());
                if (peek() == ',') {
                    index++;
                }
            }
            index++;
            return compound;
        }
        if (next == '[') {
            index++;
            // Only int arrays are read; Minecraft also reads B; and L; arrays.
            if (text.startsWith("I;", index)) {
                index += 2;
                List<Integer> values = new ArrayList<>();
                while (peek() != ']') {
                    values.add(Integer.parseInt(bare()));
                    if (peek() == ',') {
                        index++;
                    }
                }
                index++;
                return new IntArrayTag(values.stream().mapToInt(Integer::intValue).toArray());
            }
            class_2499 list = new class_2499();
            while (peek() != ']') {
                list.add(element());
                if (peek() == ',') {
                    index++;
                }
            }
            index++;
            return list;
        }
        // Only double quotes open a string; Minecraft also accepts single quotes.
        if (next == '"') {
            return class_2519.method_23256(quoted());
        }
        // A bare value must be a number here; Minecraft also takes true, false, unsuffixed
        // decimals, s-suffixed shorts and other bare words as strings.
        return number(bare());
    }

    private static class_2520 number(String value) {
        try {
            return switch (Character.toLowerCase(value.charAt(value.length() - 1))) {
                case 'b' -> new NumericTag((byte) 1, Byte.parseByte(value.substring(0, value.length() - 1)));
                case 'l' -> new NumericTag((byte) 4, Long.parseLong(value.substring(0, value.length() - 1)));
                case 'f' -> new NumericTag((byte) 5, Float.parseFloat(value.substring(0, value.length() - 1)));
                case 'd' -> new NumericTag((byte) 6, Double.parseDouble(value.substring(0, value.length() - 1)));
                default -> new NumericTag((byte) 3, Integer.parseInt(value));
            };
        } catch (RuntimeException exception) {
            throw new IllegalArgumentException("Not a number: " + value, exception);
        }
    }

    private String quoted() {
        expect('"');
        StringBuilder builder = new StringBuilder();
        while (true) {
            char next = text.charAt(index++);
            if (next == '"') {
                return builder.toString();
            }
            builder.append(next == '\\' ? text.charAt(index++) : next);
        }
    }

    private String bare() {
        int start = index;
        while (index < text.length() && "{}[],:\"".indexOf(text.charAt(index)) < 0) {
            index++;
        }
        if (start == index) {
            throw new IllegalArgumentException("Expected a value at " + start + " in " + text);
        }
        return text.substring(start, index);
    }

    /**
     * No whitespace is skipped, unlike Minecraft's reader.
     */
    private char peek() {
        if (index >= text.length()) {
            throw new IllegalArgumentException("Unexpected end of " + text);
        }
        return text.charAt(index);
    }

    private void expect(char expected) {
        if (peek() != expected) {
            throw new IllegalArgumentException("Expected " + expected + " at " + index + " in " + text);
        }
        index++;
    }
}
