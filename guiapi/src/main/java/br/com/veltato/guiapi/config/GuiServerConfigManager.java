/*
 * Singleton that reads server_config.json from a cbbr_guiapi folder under the Fabric config
 * directory, normalizes it, writes it back and publishes it. loadOrReload is synchronized and
 * assigns the volatile current field only after a successful load, so readers of current() see
 * either the old or the new config. It also hands the font fallback rules to
 * GuiDocumentMetadataDefaults as JSON, or null when fallback is off.
 */
package br.com.veltato.guiapi.config;

import br.com.veltato.guiapi.document.GuiDocumentMetadataDefaults;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class GuiServerConfigManager {
    private static final String SERVER_CONFIG_NAME = "server_config.json";
    private static final GuiServerConfigManager INSTANCE = new GuiServerConfigManager();

    private final Gson gson = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();
    private final Path rootDirectory;
    private volatile GuiServerConfig current = GuiServerConfig.defaults();

    private GuiServerConfigManager() {
        this(FabricLoader.getInstance().getConfigDir().resolve("cbbr_guiapi"));
    }

    /**
     * Takes the root directory directly instead of asking FabricLoader for it.
     */
    GuiServerConfigManager(Path rootDirectory) {
        this.rootDirectory = rootDirectory;
    }

    public static GuiServerConfigManager get() {
        return INSTANCE;
    }

    public synchronized GuiServerConfig loadOrReload() throws IOException {
        Files.createDirectories(this.rootDirectory);
        Path configPath = this.rootDirectory.resolve(SERVER_CONFIG_NAME);

        // A missing file gets the defaults written first. An empty file makes Gson return null,
        // which keeps the defaults. A read or parse error propagates before current is replaced.
        GuiServerConfig loaded = GuiServerConfig.defaults();
        if (Files.notExists(configPath)) {
            write(configPath, loaded);
        } else {
            try (Reader reader = Files.newBufferedReader(configPath, StandardCharsets.UTF_8)) {
                GuiServerConfig parsed = this.gson.fromJson(reader, GuiServerConfig.class);
                if (parsed != null) {
                    loaded = parsed;
                }
            }
        }

        loaded.normalize();
        // Always rewrites the file, so normalized values and any fields the JSON lacked are saved
        // to disk.
        write(configPath, loaded);

        this.current = loaded;
        GuiDocumentMetadataDefaults.setFontFallbackRulesJson(fontFallbackRulesJson(loaded));
        return loaded;
    }

    public GuiServerConfig current() {
        return this.current;
    }

    /**
     * Returns null whenever fallback is disabled or has no rules, so the metadata defaults carry
     * no rule JSON.
     */
    private String fontFallbackRulesJson(GuiServerConfig config) {
        if (config == null || config.fontFallback == null || !config.fontFallback.isEnabled()) {
            return null;
        }

        return this.gson.toJson(config.fontFallback.withDefaults(GuiServerConfig.FontFallbackConfig.defaults()));
    }

    private void write(Path path, Object value) throws IOException {
        Files.createDirectories(path.getParent());
        try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
            this.gson.toJson(value, writer);
        }
    }
}
