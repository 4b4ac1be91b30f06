/*
 * Draws a Cobblemon species model as a profile portrait inside a rectangle, optionally over the
 * party-slot background, tinted black as a silhouette, zoomed, or mirrored. The public render
 * overloads take either a GuiNode.CobblemonPortraitNode or a resolved GuiCobblemonPortraitVisual,
 * fill in zoom 1.0 and no silhouette where those are omitted, and all end in renderInternal.
 * renderInternal centres a frame, scales everything relative to a 21-unit party portrait, merges
 * the render config with defaults, and passes the result to drawProfilePokemon with a
 * FloatingState kept per state key. Every overload returns false when nothing was drawn.
 */
package br.com.veltato.guiapi.client.screen;

import br.com.veltato.guiapi.document.GuiCobblemonPortrait;
import br.com.veltato.guiapi.document.GuiCobblemonPortraitRenderConfig;
import br.com.veltato.guiapi.document.GuiCobblemonPortraitVisual;
import br.com.veltato.guiapi.document.GuiNode;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.gui.PokemonGuiUtilsKt;
import com.cobblemon.mod.common.client.gui.ProfileTransformType;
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
    private static final class_2960 PARTY_PORTRAIT_BACKGROUND = class_2960.method_60655(
            COBBLEMON_MOD_ID,
            "textures/gui/party/party_slot_portrait_background.png"
    );
    /**
     * Size of the background texture region and the reference size the frame is divided by to get
     * factor; a 42x42 frame gives a factor of 2.
     */
    private static final float PARTY_PORTRAIT_SIZE = 21.0f;
    private static final float PARTY_OUTER_SCALE = 2.5f;
    /**
     * Built-in profile placement in portrait units, multiplied by factor at draw time;
     * PROFILE_MODEL_SCALE and the rotations below seed the default config when the caller passes
     * none.
     */
    private static final float PROFILE_ORIGIN_X = 12.5f;
    private static final float PROFILE_ORIGIN_Y = -3.0f;
    private static final float PROFILE_MODEL_SCALE = 4.5f;
    private static final float PROFILE_ROTATION_X = 13.0f;
    private static final float PROFILE_ROTATION_Y = 35.0f;
    private static final float PROFILE_ROTATION_Z = 0.0f;
    /**
     * Zero tints used for all three colour channels when silhouette is true, giving a solid black
     * model.
     */
    private static final float SILHOUETTE_RED = 0.0f;
    private static final float SILHOUETTE_GREEN = 0.0f;
    private static final float SILHOUETTE_BLUE = 0.0f;

    /**
     * One FloatingState per state key, reused across frames; entries stay until clear() is called.
     */
    private final Map<String, FloatingState> states = new HashMap<>();

    /**
     * Forgets every stored state, so the next render for any key starts from a new FloatingState.
     */
    void clear() {
        states.clear();
    }

    /**
     * Renders the node, returning false when Cobblemon could not draw it.
     */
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
        return render(graphics, portraitNode, x, y, width, height, delta, defaultRenderConfig, mouseRotationX, mouseRotationY, 1.0f, false);
    }

    /**
     * Renders the node, optionally as a silhouette.
     */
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
        return render(graphics, portraitNode, x, y, width, height, delta, defaultRenderConfig, mouseRotationX, mouseRotationY, 1.0f, silhouette);
    }

    /**
     * Renders the node after applying the given zoom multiplier.
     */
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
        return render(graphics, portraitNode, x, y, width, height, delta, defaultRenderConfig, mouseRotationX, mouseRotationY, zoomMultiplier, false);
    }

    /**
     * Renders the node with both zoom and silhouette controlled by the caller.
     */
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
        // The node's id value is the state key, so each node keeps its own FloatingState; width
        // and height come from the caller.
        return renderInternal(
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

    /**
     * Renders a resolved visual directly.
     */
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
        return render(graphics, stateKey, portraitVisual, x, y, delta, defaultRenderConfig, mouseRotationX, mouseRotationY, 1.0f, false);
    }

    /**
     * Renders a resolved visual, optionally as a silhouette.
     */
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
        // A null visual returns false before any forwarding.
        if (portraitVisual == null) {
            return false;
        }
        return render(
                graphics,
                stateKey,
                portraitVisual,
                x,
                y,
                delta,
                defaultRenderConfig,
                mouseRotationX,
                mouseRotationY,
                1.0f,
                silhouette
        );
    }

    /**
     * Renders a resolved visual after applying the supplied zoom multiplier.
     */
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
        return render(graphics, stateKey, portraitVisual, x, y, delta, defaultRenderConfig, mouseRotationX, mouseRotationY, zoomMultiplier, false);
    }

    /**
     * Renders a resolved visual with both zoom and silhouette support.
     */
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
        // The caller chooses the state key, and the drawn size comes from the visual's own width
        // and height rather than from a parameter.
        return renderInternal(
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
        // Nothing is drawn and false is returned when Cobblemon is not loaded, the portrait is
        // null, or the area has no positive size.
        if (!FabricLoader.getInstance().isModLoaded(COBBLEMON_MOD_ID) || portrait == null || width <= 0 || height <= 0) {
            return false;
        }

        // An unknown species id also yields false, before any drawing or state change.
        Species species = PokemonSpecies.getByIdentifier(portrait.speciesId());
        if (species == null) {
            return false;
        }

        // A positive viewport size overrides the area; otherwise the frame fills the area.
        int frameWidth = viewportWidth > 0 ? viewportWidth : width;
        int frameHeight = viewportHeight > 0 ? viewportHeight : height;
        // Centres the frame in the area: width 50 with viewport 42 gives an inset of 4. A viewport
        // larger than the area gets an inset of 0, so it starts at x,y and extends past the area.
        int frameX = x + Math.max(0, (width - frameWidth) / 2);
        int frameY = y + Math.max(0, (height - frameHeight) / 2);
        // Uses the shorter side, so a 42x30 frame gives 30/21, about 1.43, and the portrait fits
        // that side.
        float factor = Math.min(frameWidth, frameHeight) / PARTY_PORTRAIT_SIZE;
        GuiCobblemonPortraitRenderConfig renderConfig = resolveRenderConfig(customRenderConfig, defaultRenderConfig);

        if (drawPartyBackground) {
            // Stretches the full 21x21 texture across the frame; it is drawn first, under the
            // model.
            graphics.method_25293(
                    PARTY_PORTRAIT_BACKGROUND,
                    frameX,
                    frameY,
                    frameWidth,
                    frameHeight,
                    0,
                    0,
                    (int) PARTY_PORTRAIT_SIZE,
                    (int) PARTY_PORTRAIT_SIZE,
                    (int) PARTY_PORTRAIT_SIZE,
                    (int) PARTY_PORTRAIT_SIZE
            );
        }

        // Aspects are reapplied every frame, so a changed aspect list reaches the stored state
        // without clearing it.
        FloatingState state = states.computeIfAbsent(stateKey, ignored -> new FloatingState());
        state.setCurrentAspects(portrait.aspects());

        // At exactly 1.0 the portrait is reused as is; any other zoom builds a copy whose
        // baseScale is multiplied by the clamped zoom, so baseScale 1.2 with zoom 3.0 becomes 1.2
        // * 2.5 = 3.0.
        GuiCobblemonPortrait resolvedPortrait = zoomMultiplier == 1.0f
                ? portrait
                : new GuiCobblemonPortrait(
                portrait.speciesId(),
                portrait.aspects(),
                portrait.baseScale() * clampZoomMultiplier(zoomMultiplier)
        );
        // method_44379 and method_44380 bracket the model drawing with the frame's bounds, and
        // method_22903/method_22909 on method_51448() bracket the translate and scale below; every
        // early return above happens before either opens, keeping both pairs balanced.
        graphics.method_44379(frameX, frameY, frameX + frameWidth, frameY + frameHeight);
        graphics.method_51448().method_22903();
        // Places the model origin at the profile origin plus config offsets, scaled by factor:
        // factor 2 with zero offsets puts it at frameX + 25 and frameY - 6.
        graphics.method_51448().method_46416(
                frameX + (PROFILE_ORIGIN_X + renderConfig.offsetX()) * factor,
                frameY + (PROFILE_ORIGIN_Y + renderConfig.offsetY()) * factor,
                100.0f
        );
        // Uniform x/y scale of factor * 2.5 * baseScaleMultiplier, leaving z unchanged; factor 2
        // and multiplier 1 give 5.
        graphics.method_51448().method_22905(
                factor * PARTY_OUTER_SCALE * renderConfig.baseScaleMultiplier(),
                factor * PARTY_OUTER_SCALE * renderConfig.baseScaleMultiplier(),
                1.0f
        );

        // Final model scale is the config's modelScale times the portrait's baseScale, zoomed or
        // not; animation time stays at 0 unless animate is set, and silhouette swaps the white
        // tint for the zero channels.
        PokemonGuiUtilsKt.drawProfilePokemon(
                resolvedPortrait.speciesId(),
                graphics.method_51448(),
                rotation(renderConfig, mirrored, mouseRotationX, mouseRotationY),
                PoseType.PROFILE,
                state,
                animate ? delta : 0.0f,
                renderConfig.modelScale() * resolvedPortrait.baseScale(),
                ProfileTransformType.PROFILE,
                false,
                false,
                silhouette ? SILHOUETTE_RED : 1.0f,
                silhouette ? SILHOUETTE_GREEN : 1.0f,
                silhouette ? SILHOUETTE_BLUE : 1.0f,
                1.0f,
                0.0f,
                0.0f,
                13
        );

        graphics.method_51448().method_22909();
        graphics.method_44380();
        return true;
    }

    private static Quaternionf rotation(
            GuiCobblemonPortraitRenderConfig renderConfig,
            boolean mirrored,
            float mouseRotationX,
            float mouseRotationY
    ) {
        // Mouse rotation is added on top of the configured angles.
        float pitch = renderConfig.rotationX() + mouseRotationX;
        float yaw = renderConfig.rotationY() + mouseRotationY;
        // Mirroring negates the combined yaw, so mouse yaw is mirrored too: rotationY 35 plus
        // mouse 10 becomes -45.
        if (mirrored) {
            yaw = -yaw;
        }
        return QuaternionUtilsKt.fromEulerXYZDegrees(
                new Quaternionf(),
                new Vector3f(pitch, yaw, renderConfig.rotationZ())
        );
    }

    private static GuiCobblemonPortraitRenderConfig resolveRenderConfig(
            GuiCobblemonPortraitRenderConfig customRenderConfig,
            GuiCobblemonPortraitRenderConfig defaultRenderConfig
    ) {
        // Without caller defaults, a config with zero offsets, model scale 4.5, multiplier 1 and
        // rotations 13, 35, 0 is used; otherwise the caller's defaults pass through
        // withDefaults().
        GuiCobblemonPortraitRenderConfig defaults = defaultRenderConfig == null
                ? new GuiCobblemonPortraitRenderConfig(
                0.0f,
                0.0f,
                PROFILE_MODEL_SCALE,
                1.0f,
                PROFILE_ROTATION_X,
                PROFILE_ROTATION_Y,
                PROFILE_ROTATION_Z
        )
                : defaultRenderConfig.withDefaults();
        // A node or visual config, when present, is completed from the resolved defaults through
        // withDefaults(defaults).
        return customRenderConfig == null ? defaults : customRenderConfig.withDefaults(defaults);
    }

    private static float clampZoomMultiplier(float value) {
        // NaN and infinities fall back to 1.0, leaving the base scale unchanged.
        if (!Float.isFinite(value)) {
            return 1.0f;
        }
        // Finite values are clamped to 0.5..2.5, so 0.1 becomes 0.5 and 4 becomes 2.5.
        return Math.max(0.5f, Math.min(2.5f, value));
    }
}
