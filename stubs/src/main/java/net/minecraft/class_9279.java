/*
 * Stand-in for Minecraft's custom data component, part of the stand-in host in stubs/; not the
 * project's code. It holds its own copy of a compound tag.
 */
package net.minecraft;

public final class class_9279 {
    public static final class_9279 field_49302 = new class_9279(new class_2487());

    private final class_2487 tag;

    private class_9279(class_2487 tag) {
        this.tag = tag;
    }

    public static class_9279 method_57456(class_2487 tag) {
        return new class_9279(tag.method_10553());
    }

    /** A copy of the held compound. */
    public class_2487 method_57461() {
        return tag.method_10553();
    }
}
