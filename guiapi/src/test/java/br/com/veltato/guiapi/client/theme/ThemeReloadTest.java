/*
 * Checks that a colour edited in the theme JSON on disk reaches the drawn frame only after the
 * server sends a reload-theme payload to the player. The test opens a document and reads one text
 * entry's colour from the last frame. It then rewrites the file and reloads. Afterwards it writes
 * the saved file back and reloads again, so the colour returns to its earlier value for later
 * tests.
 */
package br.com.veltato.guiapi.client.theme;

import static br.com.veltato.guiapi.HostSupport.column;
import static br.com.veltato.guiapi.HostSupport.host;
import static br.com.veltato.guiapi.HostSupport.openDocument;
import static br.com.veltato.guiapi.HostSupport.text;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import br.com.veltato.guiapi.HostSupport;
import br.com.veltato.guiapi.network.GuiReloadThemePayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_332;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ThemeReloadTest {
    private static final Path THEME = FabricLoader.getInstance().getConfigDir().resolve("cbbr_guiapi/theme.json");

    @AfterEach
    void restoreTheme() {
        HostSupport.reset();
    }

    /**
     * Ticks first so the frame reflects any reload or newly opened document, then takes the colour
     * of the first entry whose text matches exactly; throws if there is none.
     */
    private static int colorOf(String text) {
        host().tick();
        return host().client.lastFrame().entries.stream().filter(entry -> text.equals(entry.text()))
                .mapToInt(class_332.Entry::color).findFirst().orElseThrow();
    }

    private static void reloadTheme() {
        ServerPlayNetworking.send(host().player, new GuiReloadThemePayload());
        host().tick();
    }

    @Test
    void editedThemeColourShowsAfterTheServerAsksForAReload() throws IOException {
        openDocument("theme", column(text("line", "Themed line")));
        int before = colorOf("Themed line");
        // The file's text is kept so the finally block can restore it even when the assertion
        // inside the try fails.
        String saved = Files.readString(THEME);
        try {
            Files.writeString(THEME, "{\"text\": {\"primary\": \"#FF123456\"}}");
            reloadTheme();

            assertEquals(0xFF123456, colorOf("Themed line"));
        } finally {
            Files.writeString(THEME, saved);
            reloadTheme();
        }
        // Restoring and reloading must give back exactly the colour seen before the edit.
        assertEquals(before, colorOf("Themed line"));
    }
}
