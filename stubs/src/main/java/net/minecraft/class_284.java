/*
 * Stand-in for Minecraft's shader uniform, part of the stand-in host in stubs/; not the project's
 * code. It keeps the last float it was set to.
 */
package net.minecraft;

public class class_284 {
    private float value;

    public void method_1251(float value) {
        this.value = value;
    }

    /** Host side: the last value set. */
    public float value() {
        return value;
    }
}
