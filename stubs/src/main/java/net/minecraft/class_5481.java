/*
 * Stand-in for Minecraft's ordered text (a styled line ready to draw), part of the stand-in host
 * in stubs/; not the project's code. It holds its runs of text with their styles, in order.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public record class_5481(List<Run> runs) {
    public record Run(String text, class_2583 style) {
    }

    public static class_5481 of(class_2561 text) {
        List<Run> runs = new ArrayList<>();
        collect(text, class_2583.field_24360, runs);
        return new class_5481(List.copyOf(runs));
    }

    private static void collect(class_2561 text, class_2583 inherited, List<Run> runs) {
        class_2583 style = text.method_10866() == class_2583.field_24360 ? inherited : text.method_10866();
        if (!text.content().isEmpty()) {
            runs.add(new Run(text.content(), style));
        }
        for (class_2561 sibling : text.method_10855()) {
            collect(sibling, style, runs);
        }
    }

    /** The plain string of all runs. */
    public String string() {
        StringBuilder builder = new StringBuilder();
        runs.forEach(run -> builder.append(run.text()));
        return builder.toString();
    }
}
