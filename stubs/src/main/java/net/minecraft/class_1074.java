/*
 * Stand-in for Minecraft's client language (I18n), part of the stand-in host in stubs/; not the
 * project's code. It reads every assets/<namespace>/lang/en_us.json on the class path once; the
 * host may add entries, as a resource pack would.
 */
package net.minecraft;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonParser;

public final class class_1074 {
    private static Map<String, String> translations;

    private class_1074() {
    }

    private static synchronized Map<String, String> translations() {
        if (translations == null) {
            translations = new ConcurrentHashMap<>();
            try {
                for (URL url : Collections.list(class_1074.class.getClassLoader().getResources("assets"))) {
                    readLanguages(url);
                }
            } catch (IOException exception) {
                throw new IllegalStateException("Cannot read languages", exception);
            }
        }
        return translations;
    }

    private static void readLanguages(URL assets) throws IOException {
        // Only en_us files in class path directories are read, not those inside jars; Minecraft
        // loads language files from its loaded resource packs.
        if (!"file".equals(assets.getProtocol())) {
            return;
        }
        java.nio.file.Path root = java.nio.file.Path.of(java.net.URI.create(assets.toString()));
        try (var namespaces = java.nio.file.Files.list(root)) {
            for (java.nio.file.Path namespace : namespaces.toList()) {
                java.nio.file.Path file = namespace.resolve("lang/en_us.json");
                if (java.nio.file.Files.isRegularFile(file)) {
                    try (Reader reader = new InputStreamReader(java.nio.file.Files.newInputStream(file), StandardCharsets.UTF_8)) {
                        JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                                .forEach(entry -> translations.put(entry.getKey(), entry.getValue().getAsString()));
                    }
                }
            }
        }
    }

    /** Host side: adds a translation, as a loaded resource pack would. */
    public static void put(String key, String value) {
        translations().put(key, value);
    }

    public static String method_4662(String key, Object... args) {
        String value = translations().get(key);
        // A malformed format value throws here; Minecraft's I18n catches the format error and
        // returns an error text.
        return value == null ? key : String.format(value, args);
    }

    public static boolean method_4663(String key) {
        return translations().containsKey(key);
    }
}
