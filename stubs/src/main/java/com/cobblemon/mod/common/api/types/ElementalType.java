/*
 * Stand-in for Cobblemon's elemental type, part of the stand-in host in stubs/; not the project's
 * code. A type is only its name here.
 */
package com.cobblemon.mod.common.api.types;

public class ElementalType {
    private final String name;

    public ElementalType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
