/*
 * Stand-in for Minecraft's vertex format constants, part of the stand-in host in stubs/; not the
 * project's code. Only the position and texture format the mod uses is here.
 */
package net.minecraft;

public final class class_290 {
    public static final class_293 field_1585 = new class_293("position_texture");

    private class_290() {
    }
}
