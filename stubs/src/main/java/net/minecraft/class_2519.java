/*
 * Stand-in for Minecraft's string tag, part of the stand-in host in stubs/; not the project's code.
 */
package net.minecraft;

public record class_2519(String value) implements class_2520 {
    public static class_2519 method_23256(String value) {
        return new class_2519(value == null ? "" : value);
    }

    @Override
    public byte method_10711() {
        return 8;
    }

    @Override
    public class_2520 method_10707() {
        return this;
    }

    @Override
    public String method_10714() {
        return value;
    }

    static String quote(String value) {
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    /** An element as it stands inside a compound or list: strings quoted, the rest as text. */
    static String text(class_2520 element) {
        return element instanceof class_2519 string ? quote(string.value()) : element.method_10714();
    }
}
