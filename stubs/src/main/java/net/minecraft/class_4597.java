/*
 * Stand-in for Minecraft's vertex consumer provider, part of the stand-in host in stubs/; not the
 * project's code. Nothing is buffered here; class_4598 is the immediate provider a drawing context
 * hands out.
 */
package net.minecraft;

public interface class_4597 {
    class class_4598 implements class_4597 {
    }
}
