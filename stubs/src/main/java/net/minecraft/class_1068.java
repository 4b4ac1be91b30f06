/*
 * Stand-in for Minecraft's default player skins, part of the stand-in host in stubs/; not the
 * project's code. Every player id gets the one stand-in default skin.
 */
package net.minecraft;

import java.util.UUID;

public final class class_1068 {
    private static final class_8685 DEFAULT_SKIN = new class_8685(class_2960.method_60655("minecraft", "stand_in/default_skin"));

    private class_1068() {
    }

    public static class_8685 method_4648(UUID playerId) {
        return DEFAULT_SKIN;
    }
}
