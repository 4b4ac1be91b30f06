/*
 * Stand-in for Minecraft's chat screen, part of the stand-in host in stubs/; not the project's
 * code. It is a plain screen; the mod only recognises it.
 */
package net.minecraft;

public class class_408 extends class_437 {
    public class_408(String text) {
        super(class_2561.method_43470("Chat"));
    }
}
