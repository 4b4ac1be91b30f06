/*
 * Stand-in for Cobblemon's profile transform types, part of the stand-in host in stubs/; not the
 * project's code. Only the profile transform the mod uses is here.
 */
package com.cobblemon.mod.common.client.gui;

public enum ProfileTransformType {
    PROFILE
}
