/*
 * Stand-in for Cobblemon's elemental type table, part of the stand-in host in stubs/; not the
 * project's code. It knows the eighteen type names and any a run registers; names match without
 * regard to letter case, and an unknown name answers null.
 */
package com.cobblemon.mod.common.api.types;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class ElementalTypes {
    private static final Map<String, ElementalType> TYPES = new LinkedHashMap<>();

    static {
        for (String name : new String[] {
                "normal", "fire", "water", "grass", "electric", "ice", "fighting", "poison", "ground",
                "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy"}) {
            register(name);
        }
    }

    private ElementalTypes() {
    }

    /** Adds a type to the table (replacing one with the same name) and returns it. */
    public static synchronized ElementalType register(String name) {
        ElementalType type = new ElementalType(name.toLowerCase(Locale.ROOT));
        TYPES.put(type.getName(), type);
        return type;
    }

    public static synchronized ElementalType get(String name) {
        return name == null ? null : TYPES.get(name.toLowerCase(Locale.ROOT));
    }
}
