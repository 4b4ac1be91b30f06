/*
 * Stand-in for Minecraft's shader program, part of the stand-in host in stubs/; not the project's
 * code. No shader is compiled here: it has no uniforms, so a uniform lookup answers null, and
 * binding a sampler does nothing.
 */
package net.minecraft;

public class class_5944 {
    public void method_34583(String samplerName, Object texture) {
    }

    public class_284 method_34582(String uniformName) {
        return null;
    }
}
