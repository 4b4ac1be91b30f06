/*
 * Stand-in for Cobblemon's model pose types, part of the stand-in host in stubs/; not the
 * project's code. Only the profile pose the mod uses is here.
 */
package com.cobblemon.mod.common.entity;

public enum PoseType {
    PROFILE
}
