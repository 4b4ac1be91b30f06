/*
 * Stand-in for Cobblemon's quaternion helpers, part of the stand-in host in stubs/; not the
 * project's code. It sets the quaternion to the rotation about X, then Y, then Z by the given
 * angles in degrees, and returns it.
 */
package com.cobblemon.mod.common.util.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class QuaternionUtilsKt {
    private QuaternionUtilsKt() {
    }

    public static Quaternionf fromEulerXYZDegrees(Quaternionf quaternion, Vector3f degrees) {
        return quaternion.rotationXYZ(
                (float) Math.toRadians(degrees.x),
                (float) Math.toRadians(degrees.y),
                (float) Math.toRadians(degrees.z));
    }
}
