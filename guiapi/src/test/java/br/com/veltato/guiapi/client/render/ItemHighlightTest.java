/*
 * Tests item highlight profiles from the server config to the drawn frame. writeProfile adds a
 * profile to the config's itemHighlights object, reloads the config and rejoins, since the join is
 * what sends the profiles to the client. A marked stack is then drawn either by drawWithHandlers
 * or by a real document screen. After each test the file is deleted and the config is reloaded
 * with a rejoin, so written profiles do not reach the next test.
 */
package br.com.veltato.guiapi.client.render;

import static br.com.veltato.guiapi.HostSupport.host;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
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
import br.com.veltato.guiapi.document.GuiBox;
import br.com.veltato.guiapi.document.GuiItemIcon;
import br.com.veltato.guiapi.document.GuiItemIconRenderConfig;
import br.com.veltato.guiapi.document.GuiNode;
import br.com.veltato.guiapi.document.GuiNodeId;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_286;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_7225;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;

class ItemHighlightTest {
    private static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("cbbr_guiapi/server_config.json");

    @AfterEach
    void restoreConfig() throws Exception {
        // Deleting alone is not enough: the manager and the client still hold the written profiles
        // until the reload and rejoin below.
        Files.deleteIfExists(CONFIG);
        reloadAndRejoin();
        HostSupport.reset();
    }

    private static void reloadAndRejoin() throws Exception {
        // The reload must come before the rejoin so that the join sends the new profiles; the two
        // ticks let them arrive.
        GuiServerConfigManager.get().loadOrReload();
        host().disconnect();
        host().join();
        host().tick(2);
    }

    private static void writeProfile(String id, String profile) throws Exception {
        host().tick();
        JsonObject config = JsonParser.parseString(Files.readString(CONFIG, StandardCharsets.UTF_8)).getAsJsonObject();
        // The file must already hold an itemHighlights object, or getAsJsonObject gives null; add
        // replaces any profile with the same id.
        config.getAsJsonObject("itemHighlights").add(id, JsonParser.parseString(profile));
        Files.writeString(CONFIG, config.toString(), StandardCharsets.UTF_8);
        reloadAndRejoin();
    }

    /** Draws the stack as the game does with GuiGraphicsMixin applied: head handler, then vanilla draw and tail handler. */
    private static boolean drawWithHandlers(class_332 graphics, class_1799 stack) {
        // When renderMonochrome returns true, it takes over the stack's draw, with the vanilla
        // draw passed in as a callback. Only render's overlays follow, and the plain draw below is
        // skipped.
        if (GuiItemHighlightRenderer.renderMonochrome(graphics, stack, 40, 40, 16, () -> graphics.method_51427(stack, 40, 40))) {
            GuiItemHighlightRenderer.render(graphics, stack, 40, 40, 16);
            return true;
        }
        graphics.method_51427(stack, 40, 40);
        // Tail overlays are skipped while the renderer is capturing an item; the return value
        // tells the caller which path ran.
        if (!GuiItemHighlightRenderer.isCapturingItem()) {
            GuiItemHighlightRenderer.render(graphics, stack, 40, 40, 16);
        }
        return false;
    }

    @Test
    void joinSendsTheServerProfilesAndMarkedItemsDrawTheirEffects() throws Exception {
        // This profile has a badge reading "Hi", a red star and no monochrome effect, so drawing
        // takes the vanilla path.
        writeProfile("cbbr_guiapi:badge", "{\"effects\": [{\"type\": \"badge\", \"text\": \"Hi\"}, {\"type\": \"star\", \"color\": \"#FF0000\"}]}");
        assertEquals("Hi", GuiItemHighlightProfilesClient.get("cbbr_guiapi:badge").getEffects().get(0).text);
        host().disconnect();
        // After the disconnect the id still resolves, but its first effect text reads "!" instead
        // of the server's "Hi"; rejoining brings the server profile back.
        assertEquals("!", GuiItemHighlightProfilesClient.get("cbbr_guiapi:badge").getEffects().get(0).text);
        host().join();
        host().tick(2);

        class_1799 marked = new class_1799(new class_1792(class_2960.method_60655("test", "gem")), 1);
        class_1799 unmarked = new class_1799(new class_1792(class_2960.method_60655("test", "gem")), 1);
        GuiItemHighlightMarker.set(marked, "cbbr_guiapi:badge");
        class_332 graphics = host().client.render();

        assertFalse(drawWithHandlers(graphics, marked), "the profile has no monochrome effect");
        // The red star's tint must not outlive its draw: afterwards the shader color is back to
        // opaque white.
        assertArrayEquals(new float[] {1.0F, 1.0F, 1.0F, 1.0F}, RenderSystem.getShaderColor(), "the red star's tint is undone");
        assertTrue(graphics.texts().contains("Hi"), graphics.texts().toString());
        assertTrue(graphics.entries.stream().anyMatch(entry -> entry.texture() != null
                && entry.texture().toString().equals("cbbr_guiapi:textures/gui/newitemmarks.png")), graphics.entries.toString());

        // Counting entries first lets the check see only what the unmarked stack added: exactly
        // one ITEM entry and no overlay.
        int drawn = graphics.entries.size();
        drawWithHandlers(graphics, unmarked);
        assertEquals(List.of(class_332.Kind.ITEM),
                graphics.entries.subList(drawn, graphics.entries.size()).stream().map(class_332.Entry::kind).toList());
    }

    @Test
    void monochromeProfileDrawsAnItemIconNodeThroughTheShaderAndRestoresTheRenderState() throws Exception {
        // Monochrome at intensity 0.6 plus a badge "G"; the shader uniform checked below must
        // carry that 0.6.
        writeProfile("cbbr_guiapi:grey", "{\"effects\": [{\"type\": \"monochrome\", \"intensity\": 0.6}, {\"type\": \"badge\", \"text\": \"G\"}]}");
        class_1799 marked = new class_1799(new class_1792(class_2960.method_60655("test", "gem")), 1);
        GuiItemHighlightMarker.set(marked, "cbbr_guiapi:grey");
        // A zoom other than 1 sends the node through GuiTextures' own renderMonochrome call.
        HostSupport.openDocument("grey", HostSupport.column(new GuiNode.ItemIconNode(GuiNodeId.of("icon"), GuiBox.fixed(32, 32), true,
                GuiItemIcon.of(marked, class_7225.class_7874.STAND_IN), false, false, false, new GuiItemIconRenderConfig(0, 0, 0, 1.5F))));

        // Sets a non-default GL state before the frame: blend off with func (1, 1, 0, 1), depth
        // test and depth writes on, scissor box (1, 2, 3, 4) and viewport 854 by 480. The
        // assertions after the render compare against these exact values, so the monochrome path
        // must put back whatever it changes.
        RenderSystem.disableBlend();
        RenderSystem.blendFuncSeparate(1, 1, 0, 1);
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.enableScissor(1, 2, 3, 4);
        RenderSystem.viewport(0, 0, 854, 480);
        class_332 graphics = host().client.render();

        // lastDraw is the frame's last draw call; it must use the monochrome shader, have 4
        // vertices (one quad) and carry the profile's intensity.
        class_286.Draw draw = class_286.lastDraw();
        assertEquals("cbbr_guiapi:item_monochrome", draw.shader().id().toString());
        assertEquals(4, draw.vertexCount());
        assertEquals(0.6F, draw.shader().method_34582("Intensity").value(), 1e-6F);
        assertTrue(graphics.texts().contains("G"), graphics.texts().toString());
        assertFalse(GL11.glIsEnabled(GL11.GL_BLEND));
        assertEquals(List.of(1, 1, 0, 1), List.of(GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB), GL11.glGetInteger(GL14.GL_BLEND_DST_RGB),
                GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA), GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA)));
        assertTrue(GL11.glIsEnabled(GL11.GL_DEPTH_TEST));
        assertTrue(GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK));
        assertTrue(GL11.glIsEnabled(GL11.GL_SCISSOR_TEST));
        // glGetIntegerv fills both arrays as x, y, width and height.
        int[] scissor = new int[4];
        int[] viewport = new int[4];
        GL11.glGetIntegerv(GL11.GL_SCISSOR_BOX, scissor);
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
        assertArrayEquals(new int[] {1, 2, 3, 4}, scissor);
        assertArrayEquals(new int[] {0, 0, 854, 480}, viewport);
    }
}
