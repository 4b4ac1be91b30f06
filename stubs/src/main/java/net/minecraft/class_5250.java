/*
 * Stand-in for Minecraft's mutable text, part of the stand-in host in stubs/; not the project's
 * code. A translatable text resolves its key through the stand-in language (class_1074) when read.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_5250 implements class_2561 {
    private final String text;
    private final String translationKey;
    private class_2583 style = class_2583.field_24360;
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(String text, String translationKey) {
        this.text = text;
        this.translationKey = translationKey;
    }

    /** The translation key, or null for literal text. */
    public String translationKey() {
        return translationKey;
    }

    @Override
    public String content() {
        return translationKey == null ? text : class_1074.method_4662(translationKey);
    }

    @Override
    public class_2583 method_10866() {
        return style;
    }

    @Override
    public List<class_2561> method_10855() {
        return siblings;
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style == null ? class_2583.field_24360 : style;
        return this;
    }

    @Override
    public String toString() {
        return getString();
    }
}
