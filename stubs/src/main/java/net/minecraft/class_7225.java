/*
 * Stand-in for Minecraft's registry lookups, part of the stand-in host in stubs/; not the
 * project's code. The stand-in needs no registry contents to turn items into tags and back.
 */
package net.minecraft;

public interface class_7225 {
    interface class_7874 extends class_7225 {
        class_7874 STAND_IN = new class_7874() {
        };
    }
}
