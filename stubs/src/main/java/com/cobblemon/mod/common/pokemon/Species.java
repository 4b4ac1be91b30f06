/*
 * Stand-in for Cobblemon's species, part of the stand-in host in stubs/; not the project's code.
 * The mod only checks that a species exists, so it carries nothing.
 */
package com.cobblemon.mod.common.pokemon;

public class Species {
}
