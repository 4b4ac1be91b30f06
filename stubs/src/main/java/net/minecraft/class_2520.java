/*
 * Stand-in for Minecraft's tag element, part of the stand-in host in stubs/; not the project's
 * code. Type ids: 1 byte, 3 int, 4 long, 5 float, 6 double, 8 string, 9 list, 10 compound,
 * 11 int array; 99 in a lookup means any number.
 */
package net.minecraft;

public interface class_2520 {
    byte method_10711();

    class_2520 method_10707();

    default String method_10714() {
        return toString();
    }
}
