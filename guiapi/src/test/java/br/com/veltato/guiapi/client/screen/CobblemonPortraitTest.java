/*
 * Tests the Cobblemon nodes of a document screen, with cobblemon marked loaded and one species,
 * cobblemon:testmon, registered. PokemonGuiUtilsKt.DRAWN and TypeIcon.RENDERED record what was
 * drawn, so frame clears them, ticks once and returns the portrait draws. Portrait positions come
 * from the party_slot backgrounds in the last frame, and drag and wheel input is sent eight pixels
 * inside them. The expected rotations start from pitch 13 and yaw 35. restore undoes the loaded
 * mark, the species and both records, so no test sees another's.
 */
package br.com.veltato.guiapi.client.screen;

import static br.com.veltato.guiapi.HostSupport.column;
import static br.com.veltato.guiapi.HostSupport.host;
import static br.com.veltato.guiapi.HostSupport.openDefinition;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import br.com.veltato.guiapi.HostSupport;
import br.com.veltato.guiapi.api.GuiActionResult;
import br.com.veltato.guiapi.api.GuiScreenKey;
import br.com.veltato.guiapi.api.GuiServerScreenDefinition;
import br.com.veltato.guiapi.document.GuiActionDescriptor;
import br.com.veltato.guiapi.document.GuiBox;
import br.com.veltato.guiapi.document.GuiCobblemonPortrait;
import br.com.veltato.guiapi.document.GuiCobblemonPortraitVisual;
import br.com.veltato.guiapi.document.GuiDocumentBuilder;
import br.com.veltato.guiapi.document.GuiItemIcon;
import br.com.veltato.guiapi.document.GuiNode;
import br.com.veltato.guiapi.document.GuiNodeId;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.gui.PokemonGuiUtilsKt;
import com.cobblemon.mod.common.client.gui.TypeIcon;
import com.cobblemon.mod.common.util.math.QuaternionUtilsKt;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_332;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CobblemonPortraitTest {
    /**
     * This is the only registered species, so portrait(SPECIES) draws and any other id is unknown.
     */
    private static final class_2960 SPECIES = class_2960.method_60655("cobblemon", "testmon");

    @BeforeEach
    void loadCobblemon() {
        FabricLoader.getInstance().markLoaded("cobblemon");
        PokemonSpecies.register(SPECIES);
    }

    @AfterEach
    void restore() {
        HostSupport.reset();
        FabricLoader.getInstance().unmarkLoaded("cobblemon");
        PokemonSpecies.clear();
        PokemonGuiUtilsKt.DRAWN.clear();
        TypeIcon.RENDERED.clear();
    }

    private static GuiNode.CobblemonPortraitNode portrait(class_2960 species) {
        // The node id "hero" matches the silhouette id that open passes to
        // cobblemonPortraitSilhouette, so this portrait draws with red 0 while row portraits keep
        // 1.
        return new GuiNode.CobblemonPortraitNode(GuiNodeId.of("hero"), GuiBox.fixed(48, 48), true,
                new GuiCobblemonPortrait(species, Set.of("shiny"), 1.0F), true, false, false, 0, 0,
                true, false, 0, 0, true, null);
    }

    private static GuiCobblemonPortraitVisual rowPortrait(boolean invert) {
        // A 20 by 20 row portrait with no aspects; invert is the flag the row test sets to turn
        // the table's portrait the other way under a drag.
        return new GuiCobblemonPortraitVisual(new GuiCobblemonPortrait(SPECIES, Set.of(), 1.0F), GuiItemIcon.empty(), 20, 20,
                true, false, false, 0, 0, true, invert, 0, 0, false, null);
    }

    private static GuiNode sidebar() {
        return new GuiNode.SidebarListNode(GuiNodeId.of("side"), GuiBox.fixed(120, 30), true,
                List.of(new GuiNode.SidebarEntry("one", "One", null, rowPortrait(false), true, GuiActionDescriptor.of("one"))), "one", 24);
    }

    private static GuiNode table(boolean invert) {
        return new GuiNode.DataTableNode(GuiNodeId.of("table"), GuiBox.fixed(160, 80), true,
                List.of(new GuiNode.DataColumn("name", "Name", 100)),
                List.of(new GuiNode.DataRow("r1", List.of("Row one"), rowPortrait(invert), true, GuiActionDescriptor.of("r1"))), null, 24);
    }

    private static GuiDocumentScreen open(String path, GuiNode... children) {
        GuiScreenKey key = GuiScreenKey.of("test", path);
        // Every screen asks for the "hero" portrait as a silhouette and answers each action with
        // an unchanged refresh.
        return openDefinition(GuiServerScreenDefinition.<Integer>create(key, context -> 0,
                (context, state) -> GuiDocumentBuilder.screen(key).title("Portraits").root(column(children))
                        .cobblemonPortraitSilhouette("hero").build(),
                (context, state, action, data) -> GuiActionResult.refresh(state)));
    }

    private static List<PokemonGuiUtilsKt.ProfileDraw> frame() {
        PokemonGuiUtilsKt.DRAWN.clear();
        TypeIcon.RENDERED.clear();
        host().tick();
        return List.copyOf(PokemonGuiUtilsKt.DRAWN);
    }

    /** The index-th portrait's party background in the last frame: where that portrait sits on screen. */
    private static class_332.Entry background(int index) {
        // Party backgrounds come in draw order, so index 0 is the first portrait node in the
        // column.
        return host().client.lastFrame().entries.stream()
                .filter(entry -> entry.kind() == class_332.Kind.TEXTURE && entry.texture().method_12832().contains("party_slot"))
                .toList().get(index);
    }

    /** Presses inside the index-th portrait, drags by (dx, dy) and releases. */
    private static void drag(GuiDocumentScreen screen, int index, double dx, double dy) {
        class_332.Entry background = background(index);
        // Eight pixels in from the background's corner lies inside the portrait; both the press
        // and the drag must report handled, and the release ends the drag.
        double x = background.screenX() + 8;
        double y = background.screenY() + 8;
        assertTrue(screen.method_25402(x, y, 0));
        assertTrue(screen.method_25403(x + dx, y + dy, 0, dx, dy));
        screen.method_25406(x + dx, y + dy, 0);
    }

    private static Quaternionf turned(float pitch, float yaw) {
        // Builds the expected orientation from pitch and yaw as x and y Euler angles in degrees,
        // for comparison within a tolerance.
        return QuaternionUtilsKt.fromEulerXYZDegrees(new Quaternionf(), new Vector3f(pitch, yaw, 0.0F));
    }

    @Test
    void documentDrawsPortraitsTypeIconSkinAndRespondsToDragAndWheel() {
        GuiDocumentScreen screen = open("portraits",
                portrait(SPECIES),
                new GuiNode.CobblemonTypeIconNode(GuiNodeId.of("types"), GuiBox.fixed(40, 40), true, "fire", "flying", false, 1.0F),
                new GuiNode.SkinNode(GuiNodeId.of("skin"), GuiBox.fixed(40, 40), true, host().client.field_1724.method_5667(), "Steve"),
                sidebar(), table(false));

        List<PokemonGuiUtilsKt.ProfileDraw> draws = frame();
        // Three portrait draws: the hero, the sidebar row and the table row; the type icon and
        // skin are checked separately.
        assertEquals(3, draws.size(), draws.toString());
        class_332.Entry heroBackground = background(0);
        assertTrue(heroBackground.width() > 21, heroBackground.toString());
        // The entry is wider than 21 while its texture region stays 21 by 21, so the texture is
        // stretched.
        assertEquals(List.of(21, 21), List.of(heroBackground.regionWidth(), heroBackground.regionHeight()), "the 21x21 texture is stretched");
        assertTrue(draws.stream().allMatch(draw -> draw.species().equals(SPECIES)));
        // Only the hero is a silhouette, so its red is 0 while both row portraits keep 1.
        assertEquals(List.of(0.0F, 1.0F, 1.0F), draws.stream().map(PokemonGuiUtilsKt.ProfileDraw::red).toList());
        assertEquals(Set.of("shiny"), draws.get(0).aspects());
        assertEquals(1, TypeIcon.RENDERED.size());
        assertEquals(List.of("fire", "flying"), List.of(TypeIcon.RENDERED.get(0).type.getName(), TypeIcon.RENDERED.get(0).secondaryType.getName()));
        assertTrue(host().client.lastFrame().entries.stream().anyMatch(entry -> entry.kind() == class_332.Kind.SPRITE
                && entry.texture().method_12832().contains("skin")), host().client.lastFrame().entries.toString());

        // A 20 pixel horizontal drag adds 15 to the yaw, 0.75 degree per pixel, so 35 becomes 50
        // and the pitch stays 13.
        drag(screen, 0, 20, 0);
        class_332.Entry background = background(0);
        // One wheel notch up over the portrait multiplies its scale by 1.1.
        assertTrue(screen.method_25401(background.screenX() + 8, background.screenY() + 8, 0, 1));
        PokemonGuiUtilsKt.ProfileDraw turned = frame().get(0);
        assertTrue(turned.rotation().equals(turned(13, 35 + 15), 1e-4F), turned.rotation().toString());
        assertEquals(draws.get(0).scale() * 1.1F, turned.scale(), 1e-4);
    }

    @Test
    void dragHoldsPitchWithin90AndEndsOnReleaseWhileWheelZoomStaysWithinHalfToTwoAndAHalf() {
        GuiDocumentScreen screen = open("rules", portrait(SPECIES));
        frame();

        // Dragging 40 across and 400 down gives yaw 35 + 30, while the pitch stops at 13 - 90 =
        // -77. The drag to (500, 500) after the release changes nothing, because the release ended
        // the drag.
        drag(screen, 0, 40, 400);
        screen.method_25403(500, 500, 0, 300, 300);
        assertTrue(frame().get(0).rotation().equals(turned(13 - 90, 35 + 30), 1e-4F));

        class_332.Entry background = background(0);
        // Thirty notches up would give 4.5 times 1.1 to the thirtieth, but the scale stops at 2.5
        // times the base of 4.5; thirty notches down stop at 0.5 times.
        for (int notch = 0; notch < 30; notch++) {
            screen.method_25401(background.screenX() + 8, background.screenY() + 8, 0, 1);
        }
        assertEquals(4.5F * 2.5F, frame().get(0).scale(), 1e-4);
        for (int notch = 0; notch < 30; notch++) {
            screen.method_25401(background.screenX() + 8, background.screenY() + 8, 0, -1);
        }
        assertEquals(4.5F * 0.5F, frame().get(0).scale(), 1e-4);
    }

    @Test
    void sidebarAndTableRowPortraitsTurnUnderTheirOwnDragInvertedWhereAsked() {
        GuiDocumentScreen screen = open("rows",
                sidebar(), table(true));
        frame();

        // Both rows get the same 20 pixel drag, yet the inverted table row turns to yaw 35 - 15
        // while the sidebar row turns to 35 + 15.
        drag(screen, 0, 20, 0);
        drag(screen, 1, 20, 0);
        List<PokemonGuiUtilsKt.ProfileDraw> draws = frame();
        assertTrue(draws.get(0).rotation().equals(turned(13, 35 + 15), 1e-4F), draws.get(0).rotation().toString());
        assertTrue(draws.get(1).rotation().equals(turned(13, 35 - 15), 1e-4F), draws.get(1).rotation().toString());
    }

    @Test
    void unknownSpeciesOrCobblemonNotLoadedDrawsNothingAndShowsThePlaceholder() {
        open("unknown", portrait(class_2960.method_60655("cobblemon", "nobody")));
        // An unknown species draws no portrait and shows "?" instead.
        assertEquals(List.of(), frame());
        assertTrue(host().client.lastFrame().texts().contains("?"));

        HostSupport.reset();
        // The same placeholder shows for a known species once cobblemon is no longer marked
        // loaded.
        FabricLoader.getInstance().unmarkLoaded("cobblemon");
        open("unloaded", portrait(SPECIES));
        assertEquals(List.of(), frame());
        assertTrue(host().client.lastFrame().texts().contains("?"));
    }
}
