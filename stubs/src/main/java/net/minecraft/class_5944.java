/*
 * Stand-in for Minecraft's shader program, part of the stand-in host in stubs/; not the project's
 * code. Nothing is compiled here: it is made from a mod's shader file
 * assets/<namespace>/shaders/core/<path>.json on the class path, and has the uniforms that file
 * lists, each keeping the value last set. Binding a sampler does nothing.
 */
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class class_5944 {
    private final class_2960 id;
    private final Map<String, class_284> uniforms = new HashMap<>();

    /** Host side: reads the shader file of this id; a missing or unreadable file fails the load. */
    public class_5944(class_2960 id) {
        this.id = id;
        String file = "assets/" + id.method_12836() + "/shaders/core/" + id.method_12832() + ".json";
        try (InputStream stream = class_5944.class.getClassLoader().getResourceAsStream(file)) {
            if (stream == null) {
                throw new IllegalStateException("No shader file " + file);
            }
            try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                for (JsonElement uniform : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("uniforms")) {
                    uniforms.put(uniform.getAsJsonObject().get("name").getAsString(), new class_284());
                }
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Cannot read shader file " + file, exception);
        }
    }

    /** Host side: the id it was registered under. */
    public class_2960 id() {
        return id;
    }

    public void method_34583(String samplerName, Object texture) {
    }

    public class_284 method_34582(String uniformName) {
        return uniforms.get(uniformName);
    }
}
