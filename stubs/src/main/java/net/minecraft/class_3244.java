/*
 * Stand-in for Minecraft's server play network handler, part of the stand-in host in stubs/; not
 * the project's code.
 */
package net.minecraft;

public final class class_3244 {
    public final class_3222 field_14140;

    public class_3244(class_3222 player) {
        this.field_14140 = player;
    }
}
