/*
 * Checks font fallback from config to drawn text. A fontFallback block in the server config file
 * is loaded by GuiServerConfigManager and copied into each built document's FONT_FALLBACK_RULES
 * metadata. GuiStyledText.trim then uses it to split a line into runs in the requested font or
 * minecraft:default. saveConfig starts the host and reads the config file before each test.
 * restoreConfig writes the file back and reloads, so tests may overwrite it freely.
 */
package br.com.veltato.guiapi.client.text;

import static br.com.veltato.guiapi.HostSupport.column;
import static br.com.veltato.guiapi.HostSupport.host;
import static br.com.veltato.guiapi.HostSupport.openDocument;
import static br.com.veltato.guiapi.HostSupport.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import br.com.veltato.guiapi.HostSupport;
import br.com.veltato.guiapi.api.GuiScreenKey;
import br.com.veltato.guiapi.config.GuiServerConfigManager;
import br.com.veltato.guiapi.document.GuiDocumentBuilder;
import br.com.veltato.guiapi.document.GuiDocumentMetadata;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_5481;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FontFallbackTest {
    private static final Path SERVER = FabricLoader.getInstance().getConfigDir().resolve("cbbr_guiapi/server_config.json");
    /**
     * allowBasicLatinLetters keeps letters in the Oswald font. In ab12c the digits fall back,
     * giving the runs ab, 12 and c.
     */
    private static final String OSWALD_LETTERS_ONLY = """
            {"fontFallback": {"enabled": true, "rules": [{"fontId": " CBBR_GuiAPI:Oswald ", "allowBasicLatinLetters": true}]}}
            """;
    private String savedServer;

    @BeforeEach
    void saveConfig() throws IOException {
        host();
        savedServer = Files.readString(SERVER);
    }

    @AfterEach
    void restoreConfig() throws IOException {
        Files.writeString(SERVER, savedServer);
        GuiServerConfigManager.get().loadOrReload();
        HostSupport.reset();
    }

    private static String builtRules(GuiDocumentBuilder builder) {
        // Builds a minimal document and returns its fallback metadata, or null when none was
        // added.
        return builder.root(column()).build().metadata().get(GuiDocumentMetadata.FONT_FALLBACK_RULES);
    }

    private static GuiDocumentBuilder builder() {
        return GuiDocumentBuilder.screen(GuiScreenKey.of("test", "fallback"));
    }

    private static class_5481 line(String input) {
        // Trims input to width 400 with cbbr_guiapi:oswald as the base font of the style.
        return GuiStyledText.trim(host().client.field_1772, input, 400,
                class_2583.field_24360.method_27704(class_2960.method_60654("cbbr_guiapi:oswald")));
    }

    private static List<List<String>> runs(String input) {
        // Each run as its text paired with its font id, which makes the expected split easy to
        // compare.
        return line(input).runs().stream().map(run -> List.of(run.text(), run.style().method_27708().toString())).toList();
    }

    @Test
    void configuredRulesReachTheDocumentAndSplitTextTheFontRefuses() throws IOException {
        Files.writeString(SERVER, OSWALD_LETTERS_ONLY);
        GuiServerConfigManager.get().loadOrReload();
        assertTrue(builtRules(builder()).contains("Oswald"));

        openDocument("fallback", column(text("line", "Shown")));

        assertEquals(List.of(List.of("ab", "cbbr_guiapi:oswald"), List.of("12", "minecraft:default"), List.of("c", "cbbr_guiapi:oswald")),
                runs("ab12c"));
        // The &o code makes both the Oswald run and the fallback run italic, so formatting carries
        // across the split.
        assertEquals(List.of(true, true), line("&oa1").runs().stream().map(run -> run.style().italic()).toList());
    }

    @Test
    void rulesAreCarriedOnlyWhenEnabledWithRulesAndNeverOverTheDocumentsOwn() throws IOException {
        Files.writeString(SERVER, OSWALD_LETTERS_ONLY);
        GuiServerConfigManager.get().loadOrReload();
        // A value the document sets itself wins over the configured rules.
        assertEquals("own", builtRules(builder().metadata(GuiDocumentMetadata.FONT_FALLBACK_RULES, "own")));

        Files.writeString(SERVER, "{\"fontFallback\": {\"enabled\": true, \"rules\": []}}");
        GuiServerConfigManager.get().loadOrReload();
        assertNull(builtRules(builder()));

        // Replacing every true with false disables the block, and then no rules are carried.
        Files.writeString(SERVER, OSWALD_LETTERS_ONLY.replace("true", "false"));
        GuiServerConfigManager.get().loadOrReload();
        assertNull(builtRules(builder()));
    }
}
