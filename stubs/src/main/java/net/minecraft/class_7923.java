/*
 * Stand-in for Minecraft's built-in registries, part of the stand-in host in stubs/; not the
 * project's code. Every item answers its own identifier.
 */
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_1792> field_41178 = new class_2378<>(class_1792::id);

    private class_7923() {
    }
}
