/*
 * Stand-in for Minecraft's font renderer, part of the stand-in host in stubs/; not the project's
 * code. Every character is CHAR_WIDTH pixels wide and every line LINE_HEIGHT pixels tall, so
 * widths, wrapping and trimming all follow that one measure.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    public static final int CHAR_WIDTH = 6;
    public static final int LINE_HEIGHT = 9;

    public int method_1727(String text) {
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    public int method_27525(class_2561 text) {
        return text == null ? 0 : method_1727(text.getString());
    }

    public int method_30880(class_5481 text) {
        return text == null ? 0 : method_1727(text.string());
    }

    /**
     * Breaks the text into lines no wider than maxWidth: at line breaks, then at the last space
     * that fits (the space itself is dropped), and inside a word only when the word alone is too
     * wide. Every line holds at least one character. Empty text gives no lines.
     */
    public List<class_5481> method_1728(class_2561 text, int maxWidth) {
        List<class_5481> lines = new ArrayList<>();
        if (text == null) {
            return lines;
        }
        List<class_5481.Run> runs = class_5481.of(text).runs();
        StringBuilder chars = new StringBuilder();
        List<class_2583> styles = new ArrayList<>();
        for (class_5481.Run run : runs) {
            for (int index = 0; index < run.text().length(); index++) {
                chars.append(run.text().charAt(index));
                styles.add(run.style());
            }
        }
        if (chars.isEmpty()) {
            return lines;
        }
        int maxChars = Math.max(1, maxWidth / CHAR_WIDTH);
        int paragraphStart = 0;
        while (paragraphStart <= chars.length()) {
            int paragraphEnd = chars.indexOf("\n", paragraphStart);
            if (paragraphEnd < 0) {
                paragraphEnd = chars.length();
            }
            wrapParagraph(chars, styles, paragraphStart, paragraphEnd, maxChars, lines);
            paragraphStart = paragraphEnd + 1;
        }
        return lines;
    }

    private static void wrapParagraph(CharSequence chars, List<class_2583> styles, int start, int end, int maxChars, List<class_5481> lines) {
        if (start == end) {
            lines.add(new class_5481(List.of()));
            return;
        }
        int lineStart = start;
        while (lineStart < end) {
            if (end - lineStart <= maxChars) {
                lines.add(slice(chars, styles, lineStart, end));
                return;
            }
            int breakAt = -1;
            for (int index = lineStart + maxChars; index > lineStart; index--) {
                if (chars.charAt(index) == ' ') {
                    breakAt = index;
                    break;
                }
            }
            if (breakAt < 0) {
                lines.add(slice(chars, styles, lineStart, lineStart + maxChars));
                lineStart += maxChars;
            } else {
                lines.add(slice(chars, styles, lineStart, breakAt));
                lineStart = breakAt + 1;
            }
        }
    }

    private static class_5481 slice(CharSequence chars, List<class_2583> styles, int start, int end) {
        List<class_5481.Run> runs = new ArrayList<>();
        int runStart = start;
        for (int index = start + 1; index <= end; index++) {
            if (index == end || styles.get(index) != styles.get(runStart)) {
                runs.add(new class_5481.Run(chars.subSequence(runStart, index).toString(), styles.get(runStart)));
                runStart = index;
            }
        }
        return new class_5481(List.copyOf(runs));
    }
}
