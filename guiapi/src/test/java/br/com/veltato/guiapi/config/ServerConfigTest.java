/*
 * Exercises the server config manager against the real config directory. Each test writes JSON
 * into server_config.json, calls loadOrReload, and inspects both the returned config and the file
 * written back. The file's text is saved before each test and restored afterwards with another
 * reload, so one test's edits do not reach the next. The tests cover writing defaults, migrating
 * version 1, refusing malformed JSON, forcing effect values into range, and which star positions
 * the migration moves.
 */
package br.com.veltato.guiapi.config;

import static br.com.veltato.guiapi.HostSupport.column;
import static br.com.veltato.guiapi.HostSupport.host;
import static br.com.veltato.guiapi.HostSupport.openDocument;
import static br.com.veltato.guiapi.HostSupport.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import br.com.veltato.guiapi.HostSupport;
import br.com.veltato.guiapi.network.GuiReloadThemePayload;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ServerConfigTest {
    private static final Path DIR = FabricLoader.getInstance().getConfigDir().resolve("cbbr_guiapi");
    private static final Path SERVER = DIR.resolve("server_config.json");
    private static final Path THEME = DIR.resolve("theme.json");
    private String savedServer;

    @BeforeEach
    void saveConfig() throws IOException {
        // host() is called only for its side effect, before the config file is read; readString
        // throws if the file does not exist.
        host();
        savedServer = Files.readString(SERVER);
    }

    @AfterEach
    void restoreConfig() throws IOException {
        Files.writeString(SERVER, savedServer);
        // Reloading after restoring the text makes the manager's current config match the file
        // again, including after a test left an earlier config in place.
        GuiServerConfigManager.get().loadOrReload();
        HostSupport.reset();
    }

    /**
     * Writes the JSON, then reloads and returns the normalised config the manager now holds; the
     * reload also writes the file back, as the migration test checks.
     */
    private static GuiServerConfig load(String json) throws IOException {
        Files.writeString(SERVER, json);
        return GuiServerConfigManager.get().loadOrReload();
    }

    private static GuiItemHighlightProfile.Effect effect(GuiServerConfig config, String id, int index) {
        return config.itemHighlights.get(id).getEffects().get(index);
    }

    @Test
    void missingFilesAreWrittenWithDefaults() throws IOException {
        // Files.delete throws on a missing file, so this depends on saveConfig having just read
        // it; the theme file may already be absent.
        Files.delete(SERVER);
        Files.deleteIfExists(THEME);

        GuiServerConfigManager.get().loadOrReload();
        // The theme file is checked only after this reload payload and a tick, which is when it
        // gets written.
        ServerPlayNetworking.send(host().player, new GuiReloadThemePayload());
        host().tick();

        JsonObject written = JsonParser.parseString(Files.readString(SERVER)).getAsJsonObject();
        // The written highlight keys must be exactly the default profile ids, with version 2.
        assertEquals(2, written.get("version").getAsInt());
        assertEquals(GuiServerConfig.defaultItemHighlights().keySet(), written.getAsJsonObject("itemHighlights").keySet());
        assertTrue(JsonParser.parseString(Files.readString(THEME)).getAsJsonObject().has("surface"));
    }

    @Test
    void oldConfigComesBackNormalisedKeepingItsChangeAndIsWrittenBack() throws IOException {
        // Version 1 input: a built-in star at bottom_left, a custom effect with mixed-case and
        // unknown values followed by a null effect, a null profile, and a profile under an empty
        // id.
        GuiServerConfig config = load("""
                {"version": 1, "itemHighlights": {
                  "cbbr_guiapi:star": {"effects": [{"type": "star", "color": "#00ff00", "position": "bottom_left", "animation": "pulse"}]},
                  "test:custom": {"effects": [{"type": "Glow", "position": "Bottom-Right", "animation": "spin", "text": "NEW"}, null]},
                  "test:broken": null,
                  "": {"effects": []}}}
                """);

        assertEquals(2, config.version);
        GuiItemHighlightProfile.Effect star = effect(config, "cbbr_guiapi:star", 0);
        // Because the version is 1, the star moves from bottom_left to top_right, while its colour
        // and pulse animation stay.
        assertEquals(List.of("#00ff00", "top_right", "pulse"), List.of(star.color, star.position, star.animation));
        GuiItemHighlightProfile.Effect custom = effect(config, "test:custom", 0);
        // Type and position are lower-cased and the hyphen becomes an underscore; the unknown spin
        // animation becomes none, and NEW is cut to two characters.
        assertEquals(List.of("glow", "bottom_right", "none", "NE"), List.of(custom.type, custom.position, custom.animation, custom.text));
        assertEquals(1, config.itemHighlights.get("test:custom").getEffects().size());
        assertTrue(config.itemHighlights.keySet().containsAll(GuiServerConfig.defaultItemHighlights().keySet()));
        // Both cbbr_guiapi:star and test:custom are present, so a count of defaults plus one means
        // the star id is itself a default, and the null profile and the empty id were dropped.
        assertEquals(GuiServerConfig.defaultItemHighlights().size() + 1, config.itemHighlights.size());

        JsonObject written = JsonParser.parseString(Files.readString(SERVER)).getAsJsonObject();
        assertEquals(2, written.get("version").getAsInt());
        assertEquals("top_right", written.getAsJsonObject("itemHighlights").getAsJsonObject("cbbr_guiapi:star")
                .getAsJsonArray("effects").get(0).getAsJsonObject().get("position").getAsString());
        // The written file also gains fields absent from the input, such as fontFallback.
        assertTrue(written.has("fontFallback"));
    }

    @Test
    void brokenJsonIsRefusedAndTheModKeepsRunning() throws IOException {
        GuiServerConfig before = GuiServerConfigManager.get().current();

        // A truncated document makes loadOrReload throw JsonParseException instead of replacing
        // the config.
        Files.writeString(SERVER, "{ \"version\": ");
        assertThrows(JsonParseException.class, () -> GuiServerConfigManager.get().loadOrReload());

        // The same instance stays current, and a new document still opens and draws afterwards.
        assertSame(before, GuiServerConfigManager.get().current());
        openDocument("after_broken", column(text("line", "Still running")));
        host().tick();
        assertTrue(host().client.lastFrame().texts().contains("Still running"));
    }

    @Test
    void effectValuesAreForcedIntoAllowedSetsAndRanges() throws IOException {
        // No version field; the effects carry an unknown type, a colour without #, an unknown
        // position, null values, and numbers both above and below their ranges.
        GuiServerConfig config = load("""
                {"itemHighlights": {"test:custom": {"effects": [
                  {"type": "sparkle", "color": "ffffff", "position": "middle", "animation": null, "text": null,
                   "intensity": 5, "speed": 0, "width": 9},
                  {"type": " BORDER ", "color": "#AABBCCDD", "intensity": -1, "speed": 10, "width": 0}]}}}
                """);

        GuiItemHighlightProfile.Effect first = effect(config, "test:custom", 0);
        // An unknown type falls back to star, the colour gains a leading #, middle becomes
        // top_left, a null animation becomes none, and null text becomes !.
        assertEquals(List.of("star", "#ffffff", "top_left", "none", "!"), List.of(first.type, first.color, first.position, first.animation, first.text));
        // Intensity 5 is cut to 1.0, speed 0 is raised to 0.1, and width 9 falls to 3.
        assertEquals(List.of(1.0F, 0.1F), List.of(first.intensity, first.speed));
        assertEquals(3, first.width);
        GuiItemHighlightProfile.Effect second = effect(config, "test:custom", 1);
        // The type is trimmed and lower-cased, while an eight-digit colour with # is kept as
        // written, upper case included.
        assertEquals(List.of("border", "#AABBCCDD"), List.of(second.type, second.color));
        // Intensity -1 rises to 0.0, speed 10 falls to 4.0, and width 0 rises to 1, so the ranges
        // are 0 to 1, 0.1 to 4, and 1 to 3.
        assertEquals(List.of(0.0F, 4.0F), List.of(second.intensity, second.speed));
        assertEquals(1, second.width);
    }

    @Test
    void onlyStarsOfTheTwoBuiltInProfilesMoveAndOnlyBeforeVersionTwo() throws IOException {
        String profiles = """
                "itemHighlights": {
                  "cbbrpasse:pending_reward": {"effects": [{"type": "star", "position": "bottom_left"}, {"type": "border", "position": "bottom_left"}]},
                  "cbbrpasse:claimable_reward": {"effects": [{"type": "star", "position": "bottom_left"}]}}}
                """;

        // At version 1 the pending_reward star moves to top_right, while its border and the
        // claimable_reward star keep bottom_left.
        GuiServerConfig old = load("{\"version\": 1, " + profiles);
        assertEquals(List.of("top_right", "bottom_left", "bottom_left"), List.of(effect(old, "cbbrpasse:pending_reward", 0).position,
                effect(old, "cbbrpasse:pending_reward", 1).position, effect(old, "cbbrpasse:claimable_reward", 0).position));

        // At version 2 the same input is not migrated, so the pending_reward star stays at
        // bottom_left.
        GuiServerConfig current = load("{\"version\": 2, " + profiles);
        assertEquals("bottom_left", effect(current, "cbbrpasse:pending_reward", 0).position);
    }
}
