/*
 * Stand-in for Minecraft's text style, part of the stand-in host in stubs/; not the project's
 * code. Immutable: every "with" answers a new style.
 */
package net.minecraft;

public record class_2583(class_5251 color, boolean bold, boolean italic, boolean underlined,
                         boolean strikethrough, boolean obfuscated, class_2960 font) {
    public static final class_2583 field_24360 = new class_2583(null, false, false, false, false, false, null);

    /**
     * A null italic becomes false here; Minecraft's style keeps null as unset, so the value is
     * inherited from the parent text.
     */
    public class_2583 method_10978(Boolean italic) {
        return new class_2583(color, bold, italic != null && italic, underlined, strikethrough, obfuscated, font);
    }

    public class_2583 method_27703(class_5251 color) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, font);
    }

    public class_2583 method_36139(int rgb) {
        return method_27703(class_5251.method_27717(rgb));
    }

    public class_2960 method_27708() {
        return font;
    }

    public class_2583 method_27704(class_2960 font) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, font);
    }

    public class_2583 method_27707(class_124 formatting) {
        if (formatting.method_543()) {
            return method_36139(formatting.color());
        }
        return switch (formatting) {
            case field_1067 -> new class_2583(color, true, italic, underlined, strikethrough, obfuscated, font);
            case field_1056 -> new class_2583(color, bold, true, underlined, strikethrough, obfuscated, font);
            case field_1073 -> new class_2583(color, bold, italic, true, strikethrough, obfuscated, font);
            case field_1055 -> new class_2583(color, bold, italic, underlined, true, obfuscated, font);
            case field_1051 -> new class_2583(color, bold, italic, underlined, strikethrough, true, font);
            default -> field_24360;
        };
    }
}
