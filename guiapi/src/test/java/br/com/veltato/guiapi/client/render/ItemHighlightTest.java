package br.com.veltato.guiapi.client.render;

import static br.com.veltato.guiapi.HostSupport.host;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import br.com.veltato.guiapi.HostSupport;
import br.com.veltato.guiapi.api.GuiItemHighlightMarker;
import br.com.veltato.guiapi.client.runtime.GuiItemHighlightProfilesClient;
import br.com.veltato.guiapi.config.GuiServerConfigManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_332;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ItemHighlightTest {
    private static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("cbbr_guiapi/server_config.json");

    @AfterEach
    void restoreConfig() throws Exception {
        Files.deleteIfExists(CONFIG);
        reloadAndRejoin();
        HostSupport.reset();
    }

    private static void reloadAndRejoin() throws Exception {
        GuiServerConfigManager.get().loadOrReload();
        host().disconnect();
        host().join();
        host().tick(2);
    }

    /** Draws the stack as the game does with GuiGraphicsMixin applied: head handler, vanilla draw, tail handler. */
    private static boolean drawWithHandlers(class_332 graphics, class_1799 stack) {
        boolean monochrome = GuiItemHighlightRenderer.renderMonochrome(graphics, stack, 40, 40, 16, () -> graphics.method_51427(stack, 40, 40));
        graphics.method_51427(stack, 40, 40);
        if (!GuiItemHighlightRenderer.isCapturingItem()) {
            GuiItemHighlightRenderer.render(graphics, stack, 40, 40, 16);
        }
        return monochrome;
    }

    @Test
    void joinSendsTheServerProfilesAndMarkedItemsDrawTheirEffects() throws Exception {
        host().tick();
        JsonObject config = JsonParser.parseString(Files.readString(CONFIG, StandardCharsets.UTF_8)).getAsJsonObject();
        config.getAsJsonObject("itemHighlights").add("cbbr_guiapi:badge", JsonParser.parseString(
                "{\"effects\": [{\"type\": \"badge\", \"text\": \"Hi\"}, {\"type\": \"star\"}, {\"type\": \"monochrome\"}]}"));
        Files.writeString(CONFIG, config.toString(), StandardCharsets.UTF_8);
        reloadAndRejoin();
        assertEquals("Hi", GuiItemHighlightProfilesClient.get("cbbr_guiapi:badge").getEffects().get(0).text);
        host().disconnect();
        assertEquals("!", GuiItemHighlightProfilesClient.get("cbbr_guiapi:badge").getEffects().get(0).text);
        host().join();
        host().tick(2);

        class_1799 marked = new class_1799(new class_1792(class_2960.method_60655("test", "gem")), 1);
        class_1799 unmarked = new class_1799(new class_1792(class_2960.method_60655("test", "gem")), 1);
        GuiItemHighlightMarker.set(marked, "cbbr_guiapi:badge");
        class_332 graphics = host().client.render();

        assertFalse(drawWithHandlers(graphics, marked), "no monochrome shader has arrived");
        assertTrue(graphics.texts().contains("Hi"), graphics.texts().toString());
        assertTrue(graphics.entries.stream().anyMatch(entry -> entry.texture() != null
                && entry.texture().toString().equals("cbbr_guiapi:textures/gui/newitemmarks.png")), graphics.entries.toString());

        int drawn = graphics.entries.size();
        drawWithHandlers(graphics, unmarked);
        assertEquals(List.of(class_332.Kind.ITEM),
                graphics.entries.subList(drawn, graphics.entries.size()).stream().map(class_332.Entry::kind).toList());
    }
}
