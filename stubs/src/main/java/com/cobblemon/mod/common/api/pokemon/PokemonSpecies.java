/*
 * Stand-in for Cobblemon's species table, part of the stand-in host in stubs/; not the project's
 * code. It starts empty and answers the species a run registers; an unknown identifier answers
 * null.
 */
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Species;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2960;

public final class PokemonSpecies {
    private static final Map<String, Species> SPECIES = new LinkedHashMap<>();

    private PokemonSpecies() {
    }

    /** Adds a species to the table (replacing one with the same identifier) and returns it. */
    public static synchronized Species register(class_2960 identifier) {
        Species species = new Species();
        SPECIES.put(key(identifier), species);
        return species;
    }

    /** Empties the table. */
    public static synchronized void clear() {
        SPECIES.clear();
    }

    public static synchronized Species getByIdentifier(class_2960 identifier) {
        return identifier == null ? null : SPECIES.get(key(identifier));
    }

    private static String key(class_2960 identifier) {
        return identifier.method_12836() + ":" + identifier.method_12832();
    }
}
