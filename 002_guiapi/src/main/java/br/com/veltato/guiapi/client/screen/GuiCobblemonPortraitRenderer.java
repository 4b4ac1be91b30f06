/*
 * Draws a Cobblemon species model as a portrait inside a rectangle, optionally over the party-slot
 * background texture. The public overloads take either a GuiNode portrait node, which supplies its
 * id as the state key while the caller supplies the size, or a GuiCobblemonPortraitVisual, which
 * supplies its own size while the caller supplies the key. They fill in zoom 1.0 and silhouette
 * false where omitted, and all of them funnel into renderInternal. renderInternal fits a viewport
 * frame, resolves the render config against the defaults, applies a pose transform and calls
 * drawProfilePokemon. One FloatingState per key persists across calls until clear(). Every render
 * returns false when nothing was drawn.
 */
package br.com.veltato.guiapi.client.screen;

import br.com.veltato.guiapi.document.GuiCobblemonPortrait;
import br.com.veltato.guiapi.document.GuiCobblemonPortraitRenderConfig;
import br.com.veltato.guiapi.document.GuiCobblemonPortraitVisual;
import br.com.veltato.guiapi.document.GuiNode;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.gui.PokemonGuiUtilsKt;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.util.math.QuaternionUtilsKt;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_332;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@Environment(EnvType.CLIENT)
public final class GuiCobblemonPortraitRenderer {
    private static final String COBBLEMON_MOD_ID = "cobblemon";
    static final String METADATA_OFFSET_X = "cobblemon_portrait.offset_x";
    static final String METADATA_OFFSET_Y = "cobblemon_portrait.offset_y";
    static final String METADATA_MODEL_SCALE = "cobblemon_portrait.model_scale";
    static final String METADATA_BASE_SCALE_MULTIPLIER = "cobblemon_portrait.base_scale_multiplier";
    static final String METADATA_ROTATION_X = "cobblemon_portrait.rotation_x";
    static final String METADATA_ROTATION_Y = "cobblemon_portrait.rotation_y";
    static final String METADATA_ROTATION_Z = "cobblemon_portrait.rotation_z";
    /**
     * Sampled as a 21x21 region and stretched over the whole frame when the party background is
     * requested.
     */
    private static final class_2960 PARTY_PORTRAIT_BACKGROUND = class_2960.method_60655(COBBLEMON_MOD_ID, "textures/gui/party/party_slot_portrait_background.png");
    /**
     * Reference frame side length. factor = min(frameWidth, frameHeight) / 21, so a 42x56 frame
     * gives factor 2.0, and every offset and outer scale below is multiplied by it.
     */
    private static final float PARTY_PORTRAIT_SIZE = 21.0f;
    private static final float PARTY_OUTER_SCALE = 2.5f;
    /**
     * Model origin in 21-unit frame space. At factor 2.0 with zero offsets, the translation lands
     * 25 px right of and 6 px above the frame's top-left corner.
     */
    private static final float PROFILE_ORIGIN_X = 12.5f;
    private static final float PROFILE_ORIGIN_Y = -3.0f;
    /**
     * These profile values form the default config when the caller passes no defaultRenderConfig.
     */
    private static final float PROFILE_MODEL_SCALE = 4.5f;
    private static final float PROFILE_ROTATION_X = 13.0f;
    private static final float PROFILE_ROTATION_Y = 35.0f;
    private static final float PROFILE_ROTATION_Z = 0.0f;
    /**
     * In silhouette mode these replace the 1.0 RGB multipliers passed to drawProfilePokemon.
     */
    private static final float SILHOUETTE_RED = 0.0f;
    private static final float SILHOUETTE_GREEN = 0.0f;
    private static final float SILHOUETTE_BLUE = 0.0f;
    /**
     * Keyed by state key. An entry is created on first render for that key and kept until clear(),
     * so each key keeps its own FloatingState across frames.
     */
    private final Map<String, FloatingState> states = new HashMap<>();

    /**
     * Drops every FloatingState, so the next render for any key starts with a new one.
     */
    void clear() {
        this.states.clear();
    }

    public boolean render(
            class_332 graphics,
            GuiNode.CobblemonPortraitNode portraitNode,
            int x,
            int y,
            int width,
            int height,
            float delta,
            GuiCobblemonPortraitRenderConfig defaultRenderConfig,
            float mouseRotationX,
            float mouseRotationY
    ) {
        return this.render(graphics, portraitNode, x, y, width, height, delta, defaultRenderConfig, mouseRotationX, mouseRotationY, 1.0f, false);
    }

    public boolean render(
            class_332 graphics,
            GuiNode.CobblemonPortraitNode portraitNode,
            int x,
            int y,
            int width,
            int height,
            float delta,
            GuiCobblemonPortraitRenderConfig defaultRenderConfig,
            float mouseRotationX,
            float mouseRotationY,
            boolean silhouette
    ) {
        return this.render(graphics, portraitNode, x, y, width, height, delta, defaultRenderConfig, mouseRotationX, mouseRotationY, 1.0f, silhouette);
    }

    public boolean render(
            class_332 graphics,
            GuiNode.CobblemonPortraitNode portraitNode,
            int x,
            int y,
            int width,
            int height,
            float delta,
            GuiCobblemonPortraitRenderConfig defaultRenderConfig,
            float mouseRotationX,
            float mouseRotationY,
            float zoomMultiplier
    ) {
        return this.render(graphics, portraitNode, x, y, width, height, delta, defaultRenderConfig, mouseRotationX, mouseRotationY, zoomMultiplier, false);
    }

    public boolean render(
            class_332 graphics,
            GuiNode.CobblemonPortraitNode portraitNode,
            int x,
            int y,
            int width,
            int height,
            float delta,
            GuiCobblemonPortraitRenderConfig defaultRenderConfig,
            float mouseRotationX,
            float mouseRotationY,
            float zoomMultiplier,
            boolean silhouette
    ) {
        // The node's id value becomes the state key, and width/height come from the caller rather
        // than the node.
        return this.renderInternal(
                graphics,
                portraitNode.id().value(),
                portraitNode.portrait(),
                portraitNode.drawPartyBackground(),
                portraitNode.animate(),
                portraitNode.mirrored(),
                portraitNode.viewportWidth(),
                portraitNode.viewportHeight(),
                portraitNode.renderConfig(),
                x,
                y,
                width,
                height,
                delta,
                defaultRenderConfig,
                mouseRotationX,
                mouseRotationY,
                zoomMultiplier,
                silhouette
        );
    }

    public boolean render(
            class_332 graphics,
            String stateKey,
            GuiCobblemonPortraitVisual portraitVisual,
            int x,
            int y,
            float delta,
            GuiCobblemonPortraitRenderConfig defaultRenderConfig,
            float mouseRotationX,
            float mouseRotationY
    ) {
        return this.render(graphics, stateKey, portraitVisual, x, y, delta, defaultRenderConfig, mouseRotationX, mouseRotationY, 1.0f, false);
    }

    public boolean render(
            class_332 graphics,
            String stateKey,
            GuiCobblemonPortraitVisual portraitVisual,
            int x,
            int y,
            float delta,
            GuiCobblemonPortraitRenderConfig defaultRenderConfig,
            float mouseRotationX,
            float mouseRotationY,
            boolean silhouette
    ) {
        // A null visual returns false before delegating.
        if (portraitVisual == null) {
            return false;
        }
        return this.render(graphics, stateKey, portraitVisual, x, y, delta, defaultRenderConfig, mouseRotationX, mouseRotationY, 1.0f, silhouette);
    }

    public boolean render(
            class_332 graphics,
            String stateKey,
            GuiCobblemonPortraitVisual portraitVisual,
            int x,
            int y,
            float delta,
            GuiCobblemonPortraitRenderConfig defaultRenderConfig,
            float mouseRotationX,
            float mouseRotationY,
            float zoomMultiplier
    ) {
        return this.render(graphics, stateKey, portraitVisual, x, y, delta, defaultRenderConfig, mouseRotationX, mouseRotationY, zoomMultiplier, false);
    }

    public boolean render(
            class_332 graphics,
            String stateKey,
            GuiCobblemonPortraitVisual portraitVisual,
            int x,
            int y,
            float delta,
            GuiCobblemonPortraitRenderConfig defaultRenderConfig,
            float mouseRotationX,
            float mouseRotationY,
            float zoomMultiplier,
            boolean silhouette
    ) {
        if (portraitVisual == null) {
            return false;
        }
        // Unlike the node path, the frame size here comes from the visual's own width() and
        // height().
        return this.renderInternal(
                graphics,
                stateKey,
                portraitVisual.portrait(),
                portraitVisual.drawPartyBackground(),
                portraitVisual.animate(),
                portraitVisual.mirrored(),
                portraitVisual.viewportWidth(),
                portraitVisual.viewportHeight(),
                portraitVisual.renderConfig(),
                x,
                y,
                portraitVisual.width(),
                portraitVisual.height(),
                delta,
                defaultRenderConfig,
                mouseRotationX,
                mouseRotationY,
                zoomMultiplier,
                silhouette
        );
    }

    private boolean renderInternal(
            class_332 graphics,
            String stateKey,
            GuiCobblemonPortrait portrait,
            boolean drawPartyBackground,
            boolean animate,
            boolean mirrored,
            int viewportWidth,
            int viewportHeight,
            GuiCobblemonPortraitRenderConfig customRenderConfig,
            int x,
            int y,
            int width,
            int height,
            float delta,
            GuiCobblemonPortraitRenderConfig defaultRenderConfig,
            float mouseRotationX,
            float mouseRotationY,
            float zoomMultiplier,
            boolean silhouette
    ) {
        // Nothing is drawn and no FloatingState is created unless the Cobblemon mod is loaded, a
        // portrait is present and both dimensions are positive.
        if (!FabricLoader.getInstance().isModLoaded(COBBLEMON_MOD_ID) || portrait == null || width <= 0 || height <= 0) {
            return false;
        }
        Species species = PokemonSpecies.getByIdentifier(portrait.speciesId());
        // An unknown species identifier also yields false.
        if (species == null) {
            return false;
        }
        // A non-positive viewport dimension falls back to the full size. The frame is centred with
        // integer division: width 61 and viewport 40 give frameX = x + 10. A viewport wider than
        // the width keeps frameX = x and extends to the right.
        int frameWidth = viewportWidth > 0 ? viewportWidth : width;
        int frameHeight = viewportHeight > 0 ? viewportHeight : height;
        int frameX = x + Math.max(0, (width - frameWidth) / 2);
        int frameY = y + Math.max(0, (height - frameHeight) / 2);
        float factor = Math.min(frameWidth, frameHeight) / PARTY_PORTRAIT_SIZE;
        var renderConfig = resolveRenderConfig(customRenderConfig, defaultRenderConfig);
        if (drawPartyBackground) {
            // Drawn before method_44379 and the pose changes, so only the model draw sits inside
            // those calls.
            graphics.method_25290(PARTY_PORTRAIT_BACKGROUND, frameX, frameY, 0.0f, 0.0f, frameWidth, frameHeight, (int) PARTY_PORTRAIT_SIZE, (int) PARTY_PORTRAIT_SIZE);
        }
        // Aspects are pushed into the state on every call, so an aspect change applies to the
        // existing state for that key.
        var state = this.states.computeIfAbsent(stateKey, ignored -> new FloatingState());
        state.setCurrentAspects(portrait.aspects());
        // Zoom 1.0 reuses the portrait unchanged. Otherwise a copy is made with baseScale times
        // the clamped zoom: baseScale 1.0 with zoom 3.0 becomes 2.5, and NaN clamps to 1.0,
        // leaving baseScale unchanged.
        var resolvedPortrait = zoomMultiplier == 1.0f
                ? portrait
                : new GuiCobblemonPortrait(
                        portrait.speciesId(),
                        portrait.aspects(),
                        portrait.baseScale() * clampZoomMultiplier(zoomMultiplier)
                );
        graphics.method_44379(frameX, frameY, frameX + frameWidth, frameY + frameHeight);
        graphics.method_51448().method_22903();
        // Offsets are in frame units before scaling. At factor 2.0 with offsetX 1.0, x becomes
        // frameX + 27. z is fixed at 100.
        graphics.method_51448().method_46416(
                frameX + (PROFILE_ORIGIN_X + renderConfig.offsetX()) * factor,
                frameY + (PROFILE_ORIGIN_Y + renderConfig.offsetY()) * factor,
                100.0f
        );
        // Uniform X/Y scale. With factor 2.0 and baseScaleMultiplier 1.0 it is 2.0 × 2.5 × 1.0 =
        // 5.0; z stays 1.0.
        graphics.method_51448().method_22905(factor * PARTY_OUTER_SCALE * renderConfig.baseScaleMultiplier(), factor * PARTY_OUTER_SCALE * renderConfig.baseScaleMultiplier(), 1.0f);
        // The model scale is config modelScale times the resolved baseScale, e.g. 4.5 × 2.5 =
        // 11.25. With animate false, delta 0 is passed.
        PokemonGuiUtilsKt.drawProfilePokemon(
                resolvedPortrait.speciesId(),
                graphics.method_51448(),
                rotation(renderConfig, mirrored, mouseRotationX, mouseRotationY),
                PoseType.PROFILE,
                state,
                animate ? delta : 0.0f,
                renderConfig.modelScale() * resolvedPortrait.baseScale(),
                true,
                false,
                false,
                silhouette ? SILHOUETTE_RED : 1.0f,
                silhouette ? SILHOUETTE_GREEN : 1.0f,
                silhouette ? SILHOUETTE_BLUE : 1.0f,
                1.0f,
                0.0f,
                0.0f
        );
        // method_22909 and method_44380 run in the reverse order of their counterparts at 408 and
        // 407, and both are required after every successful draw.
        graphics.method_51448().method_22909();
        graphics.method_44380();
        return true;
    }

    /**
     * Mouse rotation adds to the configured pitch and yaw. Mirroring negates the summed yaw, so 35
     * + 10 becomes -45. Roll takes only rotationZ.
     */
    private static Quaternionf rotation(GuiCobblemonPortraitRenderConfig renderConfig, boolean mirrored, float mouseRotationX, float mouseRotationY) {
        float pitch = renderConfig.rotationX() + mouseRotationX;
        float yaw = renderConfig.rotationY() + mouseRotationY;
        if (mirrored) {
            yaw = -yaw;
        }
        return QuaternionUtilsKt.fromEulerXYZDegrees(
                new Quaternionf(),
                new Vector3f(pitch, yaw, renderConfig.rotationZ())
        );
    }

    /**
     * A null default yields the built-in profile values (offsets 0, modelScale 4.5, multiplier 1,
     * rotations 13/35/0); otherwise the given default's withDefaults() result is used. A null
     * custom config returns those defaults; otherwise the custom config's withDefaults receives
     * them.
     */
    private static GuiCobblemonPortraitRenderConfig resolveRenderConfig(
            GuiCobblemonPortraitRenderConfig customRenderConfig,
            GuiCobblemonPortraitRenderConfig defaultRenderConfig
    ) {
        var defaults = defaultRenderConfig == null
                ? new GuiCobblemonPortraitRenderConfig(0.0f, 0.0f, PROFILE_MODEL_SCALE, 1.0f, PROFILE_ROTATION_X, PROFILE_ROTATION_Y, PROFILE_ROTATION_Z)
                : defaultRenderConfig.withDefaults();
        return customRenderConfig == null ? defaults : customRenderConfig.withDefaults(defaults);
    }

    /**
     * Non-finite input returns 1.0; finite input is clamped to [0.5, 2.5], so 0.2 becomes 0.5 and
     * 3.0 becomes 2.5.
     */
    private static float clampZoomMultiplier(float value) {
        if (!Float.isFinite(value)) {
            return 1.0f;
        }
        return Math.max(0.5f, Math.min(2.5f, value));
    }
}
