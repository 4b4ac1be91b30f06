/*
 * Stand-in for Minecraft's text component, part of the stand-in host in stubs/; not the project's
 * code. A text is a run of content with a style, followed by its appended siblings.
 */
package net.minecraft;

import java.util.List;

public interface class_2561 {
    String content();

    class_2583 method_10866();

    List<class_2561> method_10855();

    /** The plain string of this text and its siblings, in order. */
    default String getString() {
        StringBuilder builder = new StringBuilder(content());
        for (class_2561 sibling : method_10855()) {
            builder.append(sibling.getString());
        }
        return builder.toString();
    }

    default class_5481 method_30937() {
        return class_5481.of(this);
    }

    static class_5250 method_43470(String text) {
        return new class_5250(text == null ? "" : text, null);
    }

    static class_5250 method_43471(String key) {
        return new class_5250(key, key);
    }

    static class_5250 method_43473() {
        return new class_5250("", null);
    }
}
