/*
 * Stand-in for Minecraft's vertex format and its draw modes, part of the stand-in host in stubs/;
 * not the project's code. A format is only a named value here.
 */
package net.minecraft;

public class class_293 {
    private final String name;

    public class_293(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum class_5596 {
        field_27382
    }
}
