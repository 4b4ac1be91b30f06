/*
 * Draws decorations over item stacks that carry a highlight marker. render looks up the stack's
 * profile and draws star, border, glow and badge effects above the slot. renderMonochrome draws
 * the item into an offscreen capture target, then redraws that capture through a custom shader.
 * The shader arrives through the callback set up by registerShaders, and until it does
 * renderMonochrome returns false so callers keep ordinary item drawing. The capture target and
 * shader are static state shared by every call and dropped by destroy, and each path restores the
 * render state it changes in finally blocks.
 */
package br.com.veltato.guiapi.client.render;

import br.com.veltato.guiapi.CbbrGuiApiMod;
import br.com.veltato.guiapi.api.GuiItemHighlightMarker;
import br.com.veltato.guiapi.client.runtime.GuiItemHighlightProfilesClient;
import br.com.veltato.guiapi.config.GuiItemHighlightProfile;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.CoreShaderRegistrationCallback;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_276;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_5944;
import net.minecraft.class_6367;
import net.minecraft.class_757;
import net.minecraft.class_9801;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;

/** Draws highlight effects (star, border, badge, glow, monochrome) over marked item stacks. */
@Environment(EnvType.CLIENT)
public final class GuiItemHighlightRenderer {

    private static final class_2960 NEW_ITEM_MARKS =
            class_2960.method_60655("cbbr_guiapi", "textures/gui/newitemmarks.png");
    private static final class_2960 MONOCHROME_SHADER_ID =
            class_2960.method_60655("cbbr_guiapi", "item_monochrome");
    /**
     * True only on the current thread while renderItem runs inside a capture. renderMonochrome
     * returns false at once while it is set, so an item render that calls back into it cannot
     * start a nested capture; isCapturingItem exposes the flag to other code.
     */
    private static final ThreadLocal<Boolean> CAPTURING_ITEM =
            ThreadLocal.withInitial(() -> false);
    /**
     * Makes both failure paths log only their first exception for the whole session, so a failure
     * that repeats every frame does not flood the log.
     */
    private static final AtomicBoolean REPORTED_RENDER_FAILURE = new AtomicBoolean();

    /**
     * Volatile because it is written by the shader registration callback and read on the render
     * path; it stays null until registration completes.
     */
    private static volatile class_5944 monochromeShader;
    /**
     * Created lazily by ensureTarget and reused across calls, being resized only when the required
     * capture size changes.
     */
    private static class_276 monochromeTarget;

    private GuiItemHighlightRenderer() {}

    public static void registerShaders() {
        CoreShaderRegistrationCallback.EVENT.register(context -> context.register(
                MONOCHROME_SHADER_ID,
                class_290.field_1585,
                shader -> monochromeShader = shader));
    }

    /**
     * Drops the shader as well, so renderMonochrome returns false until the registration callback
     * sets it again; the next capture builds a new target.
     */
    public static void destroy() {
        if (monochromeTarget != null) {
            monochromeTarget.method_1238();
            monochromeTarget = null;
        }
        monochromeShader = null;
    }

    public static boolean isCapturingItem() {
        return CAPTURING_ITEM.get();
    }

    /** Captures an item into a dedicated framebuffer and applies the shader in the current GUI pass. */
    public static boolean renderMonochrome(
            class_332 context,
            class_1799 stack,
            int x,
            int y,
            int size,
            Runnable renderItem) {
        return renderMonochrome(context, stack, x, y, size, size, renderItem);
    }

    /**
     * Same as the overload above, but sizes the capture framebuffer for an icon that may be drawn
     * larger than {@code size}, taking the current pose transform into account.
     */
    public static boolean renderMonochrome(
            class_332 context,
            class_1799 stack,
            int x,
            int y,
            int size,
            float renderedIconSize,
            Runnable renderItem) {
        // Any early false here tells the caller to draw the item normally, and in every such case
        // no render state has been touched yet.
        if (CAPTURING_ITEM.get() || stack == null || stack.method_7960() || monochromeShader == null) return false;
        GuiItemHighlightProfile profile = GuiItemHighlightProfilesClient.get(GuiItemHighlightMarker.get(stack));
        // The strongest monochrome effect in the profile decides the intensity; a profile without
        // one yields 0 and skips the capture.
        float intensity = monochromeIntensity(profile);
        if (intensity <= 0.0f) return false;

        class_310 client = class_310.method_1551();
        class_276 mainTarget = client.method_1522();
        class_4587 matrices = context.method_51448();
        class_4587.class_4665 matrixEntry = matrices.method_23760();
        org.joml.Matrix4f matrix = new org.joml.Matrix4f(matrixEntry.method_23761());
        // Finds where the icon centre lands on screen under the current pose, because the capture
        // is centred on that point and not on the untransformed x and y.
        org.joml.Vector3f center = matrix.transformPosition(
                x + size / 2.0f,
                y + size / 2.0f,
                0.0f,
                new org.joml.Vector3f());
        if (!Float.isFinite(center.x) || !Float.isFinite(center.y)) return false;

        // The length of each basis column gives the pose scale even when the pose rotates; the
        // larger axis is used so the capture is never too small.
        float matrixScaleX = (float) Math.hypot(matrix.m00(), matrix.m01());
        float matrixScaleY = (float) Math.hypot(matrix.m10(), matrix.m11());
        float pixelScaleX = mainTarget.field_1482 / (float) Math.max(1, context.method_51421());
        float pixelScaleY = mainTarget.field_1481 / (float) Math.max(1, context.method_51443());
        float matrixScale = Math.max(matrixScaleX, matrixScaleY);
        float pixelScale = Math.max(pixelScaleX, pixelScaleY);
        // The icon plus 8 units of margin on each side, in real pixels. Example: renderedIconSize
        // 16, pose scale 1 and 2 pixels per GUI unit give (16 + 16) * 1 * 2 = 64; the result is
        // held between 16 and 512.
        int captureSize = clamp(
                (int) Math.ceil((Math.max(16.0f, renderedIconSize) + 16.0f) * matrixScale * pixelScale),
                16,
                512);

        // Called while the main target is still bound, before the target switches to the capture
        // buffer.
        context.method_51452();
        // Viewport and scissor are saved now so the finally block can put them back whether or not
        // the capture succeeds.
        int[] previousViewport = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, previousViewport);
        ScissorState scissorState = ScissorState.capture();
        CAPTURING_ITEM.set(true);
        boolean captured = false;
        try {
            ensureTarget(captureSize);
            mainTarget.method_1235(false);
            // Scissor is turned off so a scissor box set for the main target does not cut into the
            // capture buffer.
            RenderSystem.disableScissor();
            monochromeTarget.method_1230(class_310.field_1703);
            monochromeTarget.method_1235(false);
            // The viewport keeps the main target's full size but is shifted so the icon centre
            // lands in the middle of the capture buffer. Y is measured from the bottom of the main
            // target because GL viewport coordinates start at the bottom left.
            int captureOffsetX = Math.round(captureSize / 2.0f - center.x * pixelScaleX);
            int captureOffsetY = Math.round(captureSize / 2.0f - (mainTarget.field_1481 - center.y * pixelScaleY));
            RenderSystem.viewport(captureOffsetX, captureOffsetY, mainTarget.field_1482, mainTarget.field_1481);
            renderItem.run();
            // Called again while the capture buffer is still bound, after the item has been drawn.
            context.method_51452();
            captured = true;
        } catch (RuntimeException exception) {
            if (REPORTED_RENDER_FAILURE.compareAndSet(false, true)) {
                CbbrGuiApiMod.LOGGER.warn(
                        "Failed to capture a marked item for monochrome rendering; using vanilla item rendering",
                        exception);
            }
        } finally {
            // remove rather than set(false) clears the thread-local value entirely; the initial
            // value still reads as false.
            CAPTURING_ITEM.remove();
            mainTarget.method_1235(false);
            RenderSystem.viewport(previousViewport[0], previousViewport[1], previousViewport[2], previousViewport[3]);
            scissorState.restore();
        }
        // On a failed capture the buffer may hold partial content, so the shader pass is skipped
        // and the caller draws the item normally.
        if (!captured) return false;

        try {
            drawMonochrome(context, monochromeTarget, matrix, center, pixelScaleX, pixelScaleY, intensity);
            return true;
        } catch (RuntimeException exception) {
            if (REPORTED_RENDER_FAILURE.compareAndSet(false, true)) {
                CbbrGuiApiMod.LOGGER.warn(
                        "Failed to apply the monochrome item shader; using vanilla item rendering",
                        exception);
            }
            return false;
        }
    }

    public static void render(class_332 context, class_1799 stack, int x, int y, int size) {
        String profileId = GuiItemHighlightMarker.get(stack);
        GuiItemHighlightProfile profile = GuiItemHighlightProfilesClient.get(profileId);
        if (profile == null || stack.method_7960()) return;
        List<GuiItemHighlightProfile.Effect> effects = profile.getEffects();
        // Returns when every effect is monochrome, because that effect is drawn by
        // renderMonochrome and nothing else here would draw.
        if (effects.stream().noneMatch(effect -> !"monochrome".equals(effect.type))) return;

        context.method_51452();
        int iconSize = Math.max(8, size);
        class_4587 matrices = context.method_51448();
        boolean hadDepthTest = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        matrices.method_22903();
        try {
            // The marker and border must be visible above neighboring slot contents.
            RenderSystem.disableDepthTest();
            // Lifts the overlays well forward in z so they sit above item models and neighbouring
            // slot contents.
            matrices.method_46416(0.0f, 0.0f, 410.0f);
            for (GuiItemHighlightProfile.Effect effect : effects) {
                int color = color(effect.color, effect.intensity, effect.animation, effect.speed);
                // Unknown effect types, including monochrome, fall through to the empty default
                // and draw nothing.
                switch (effect.type) {
                    case "star" -> drawStar(context, x, y, iconSize, color, effect.color, effect.position,
                            effect.animation, effect.speed);
                    case "border" -> drawBorder(context, x, y, iconSize, color, effect.width);
                    case "glow" -> drawGlow(context, x, y, iconSize, color, effect.width);
                    case "badge" -> drawBadge(context, x, y, iconSize, color, effect.text, effect.position);
                    default -> {
                    }
                }
            }
        } finally {
            // The nested finally still restores depth test and pops the pose if the call in the
            // outer finally throws.
            try {
                context.method_51452();
            } finally {
                if (hadDepthTest) {
                    RenderSystem.enableDepthTest();
                } else {
                    RenderSystem.disableDepthTest();
                }
                matrices.method_22909();
            }
        }
    }

    private static void ensureTarget(int size) {
        if (monochromeTarget == null) {
            // One square buffer is enough, because captureSize is always used for both width and
            // height.
            monochromeTarget = new class_6367(size, size, true, class_310.field_1703);
        } else if (monochromeTarget.field_1482 != size || monochromeTarget.field_1481 != size) {
            monochromeTarget.method_1234(size, size, class_310.field_1703);
        }
        // Set on every call, including after a resize, so the capture is always sampled with
        // nearest filtering.
        monochromeTarget.method_58226(GL11.GL_NEAREST);
    }

    private static void drawMonochrome(
            class_332 context,
            class_276 target,
            org.joml.Matrix4f matrix,
            org.joml.Vector3f center,
            float pixelScaleX,
            float pixelScaleY,
            float intensity) {
        // Shader, texture, blend, depth and colour state are saved up front so the finally block
        // can restore each of them exactly, even if drawing throws.
        class_5944 previousShader = RenderSystem.getShader();
        int previousTexture = RenderSystem.getShaderTexture(0);
        boolean blendEnabled = GL11.glIsEnabled(GL11.GL_BLEND);
        boolean depthEnabled = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean depthWriteEnabled = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        int sourceRgb = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
        int destinationRgb = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB);
        int sourceAlpha = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA);
        int destinationAlpha = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA);
        float[] shaderColor = RenderSystem.getShaderColor().clone();
        try {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            class_5944 shader = monochromeShader;
            shader.method_34583("Sampler0", target.method_30277());
            // The Intensity uniform is optional; a shader without it still draws, using whatever
            // default the shader defines.
            if (shader.method_34582("Intensity") != null) shader.method_34582("Intensity").method_1251(intensity);
            RenderSystem.setShader(() -> shader);
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

            // Converts the capture size back from real pixels to GUI units, giving a screen-space
            // rectangle the same size as the capture. Example: a 64 pixel capture at 2 pixels per
            // unit spans 32 units, so 16 on each side of the centre.
            float halfCaptureWidth = target.field_1482 / (2.0f * pixelScaleX);
            float halfCaptureHeight = target.field_1481 / (2.0f * pixelScaleY);
            float left = center.x - halfCaptureWidth;
            float right = center.x + halfCaptureWidth;
            float top = center.y - halfCaptureHeight;
            float bottom = center.y + halfCaptureHeight;
            // The corners are screen positions, but the builder applies the current pose to each
            // vertex; mapping them through the inverse pose first makes the quad land exactly on
            // those screen positions.
            org.joml.Matrix4f inverseMatrix = new org.joml.Matrix4f(matrix).invert();
            class_4587.class_4665 matrixEntry = context.method_51448().method_23760();
            class_287 builder = class_289.method_1348().method_60827(
                    class_293.class_5596.field_27382,
                    class_290.field_1585);
            // Top corners take v = 1 and bottom corners v = 0 because the capture buffer's rows
            // run bottom-up, which flips the image back upright.
            addVertex(builder, matrixEntry, inverseMatrix, left, top, 150.0f, 0.0f, 1.0f);
            addVertex(builder, matrixEntry, inverseMatrix, left, bottom, 150.0f, 0.0f, 0.0f);
            addVertex(builder, matrixEntry, inverseMatrix, right, bottom, 150.0f, 1.0f, 0.0f);
            addVertex(builder, matrixEntry, inverseMatrix, right, top, 150.0f, 1.0f, 1.0f);
            class_9801 mesh = builder.method_60794();
            // A null mesh is not drawn.
            if (mesh != null) class_286.method_43433(mesh);
        } finally {
            RenderSystem.setShaderColor(shaderColor[0], shaderColor[1], shaderColor[2], shaderColor[3]);
            RenderSystem.setShaderTexture(0, previousTexture);
            if (previousShader != null) {
                RenderSystem.setShader(() -> previousShader);
            } else {
                // With no previous shader, the shader from class_757.method_34542 is installed
                // instead of leaving the monochrome shader active.
                RenderSystem.setShader(class_757::method_34542);
            }
            RenderSystem.blendFuncSeparate(sourceRgb, destinationRgb, sourceAlpha, destinationAlpha);
            if (blendEnabled) {
                RenderSystem.enableBlend();
            } else {
                RenderSystem.disableBlend();
            }
            RenderSystem.depthMask(depthWriteEnabled);
            if (depthEnabled) {
                RenderSystem.enableDepthTest();
            } else {
                RenderSystem.disableDepthTest();
            }
        }
    }

    private static void addVertex(
            class_287 builder,
            class_4587.class_4665 entry,
            org.joml.Matrix4f inverseMatrix,
            float x,
            float y,
            float z,
            float u,
            float v) {
        org.joml.Vector3f localPosition = inverseMatrix.transformPosition(x, y, z, new org.joml.Vector3f());
        builder.method_56824(entry, localPosition.x, localPosition.y, localPosition.z).method_22913(u, v);
    }

    private static float monochromeIntensity(GuiItemHighlightProfile profile) {
        if (profile == null) return 0.0f;
        // Takes the largest intensity among monochrome effects; with none it falls back to 0,
        // which renderMonochrome treats as off.
        return (float) profile.getEffects().stream()
                .filter(effect -> "monochrome".equals(effect.type))
                .mapToDouble(effect -> effect.intensity)
                .max()
                .orElse(0.0);
    }

    /** Draws an 8px mark from the 16x16 new-item marks texture. */
    private static void drawStar(
            class_332 context,
            int x,
            int y,
            int size,
            int color,
            String tint,
            String position,
            String animation,
            float speed) {
        // The mark is 8 pixels, so corner placement uses cornerX and cornerY, the same 8 pixel
        // offset used for badges.
        int drawX = cornerX(x, size, position);
        int drawY = cornerY(y, size, position);
        if ("bob".equals(animation)) {
            // The time value scaled by speed, taken mod 2000, divided by 1000 and shifted by 1
            // runs from -1 to 1; its absolute value is a triangle wave from 1 down to 0 and back.
            // After smoothing, rounding moves the star up by 0 or 1 pixel.
            float phase = Math.abs((class_156.method_658() * speed % 2000.0f) / 1000.0f - 1.0f);
            // Smoothstep the triangle wave for an eased bob.
            float smoothPhase = phase * phase * (3.0f - 2.0f * phase);
            drawY -= Math.round(smoothPhase);
        }
        // A pure white tint uses the left sprite; any other tint uses the right one.
        int textureU = isWhiteTint(tint) ? 0 : 8;
        // The tint goes through the global shader colour, so the previous colour is restored
        // afterwards and later GUI draws are not tinted.
        float[] shaderColor = RenderSystem.getShaderColor().clone();
        try {
            context.method_51452();
            // Splits the packed ARGB colour into 0 to 1 channels; for example 0x80FF0000 gives red
            // 1.0, green 0, blue 0 and alpha about 0.5.
            RenderSystem.setShaderColor(
                    (color >>> 16 & 0xFF) / 255.0f,
                    (color >>> 8 & 0xFF) / 255.0f,
                    (color & 0xFF) / 255.0f,
                    (color >>> 24 & 0xFF) / 255.0f);
            context.method_25291(NEW_ITEM_MARKS, drawX, drawY, 0, textureU, 0.0f, 8, 8, 16, 16);
            context.method_51452();
        } finally {
            RenderSystem.setShaderColor(shaderColor[0], shaderColor[1], shaderColor[2], shaderColor[3]);
        }
    }

    private static boolean isWhiteTint(String tint) {
        // Matches #FFFFFF and #FFFFFFFF in any letter case; any other tint, including null,
        // selects the right sprite.
        return tint != null && tint.matches("(?i)#ffffff(?:ff)?");
    }

    private static void drawBorder(class_332 context, int x, int y, int size, int color, int width) {
        // Width is held between 1 and 3. Each pass draws a ring one pixel further in, starting one
        // pixel outside the icon on every side.
        int thickness = Math.max(1, Math.min(3, width));
        for (int offset = 0; offset < thickness; offset++) {
            context.method_25294(x - 1 + offset, y - 1 + offset, x + size + 1 - offset, y + offset, color);
            context.method_25294(x - 1 + offset, y + size - offset, x + size + 1 - offset, y + size + 1 - offset, color);
            context.method_25294(x - 1 + offset, y + offset, x + offset, y + size - offset, color);
            context.method_25294(x + size - offset, y + offset, x + size + 1 - offset, y + size - offset, color);
        }
    }

    private static void drawBadge(
            class_332 context,
            int x,
            int y,
            int size,
            int color,
            String text,
            String position) {
        int badgeSize = 8;
        int drawX = cornerX(x, size, position);
        int drawY = cornerY(y, size, position);
        // Edge colour is the effect colour with alpha raised by 40 and capped at 255; for example
        // alpha 200 becomes 240.
        int edgeColor = (Math.min(255, (color >>> 24 & 0xFF) + 40) << 24) | (color & 0xFFFFFF);
        // Fills the whole 8 by 8 square with a fixed dark colour before the top and bottom edge
        // lines are drawn over it.
        context.method_25294(drawX, drawY, drawX + badgeSize, drawY + badgeSize, 0xDD17121F);
        context.method_25294(drawX, drawY, drawX + badgeSize, drawY + 1, edgeColor);
        context.method_25294(drawX, drawY + badgeSize - 1, drawX + badgeSize, drawY + badgeSize, edgeColor);

        // Only the first two characters fit the badge; a null or blank text shows "!".
        String label = text == null || text.isBlank() ? "!" : text.substring(0, Math.min(2, text.length()));
        int textWidth = class_310.method_1551().field_1772.method_1727(label);
        context.method_51433(
                class_310.method_1551().field_1772,
                label,
                drawX + Math.max(0, (badgeSize - textWidth) / 2),
                drawY,
                color,
                false);
    }

    private static void drawGlow(class_332 context, int x, int y, int size, int color, int width) {
        // Layers are drawn from outermost inward. The alpha divisor 5 * layer + 2 makes outer
        // rings fainter; with alpha 255 the three rings get 15, 21 and 36.
        int layers = Math.max(1, Math.min(3, width));
        for (int layer = layers; layer >= 1; layer--) {
            int alpha = (color >>> 24 & 0xFF) / (layer * 5 + 2);
            int layerColor = (alpha << 24) | (color & 0xFFFFFF);
            context.method_25294(x - layer, y - layer, x + size + layer, y - layer + 1, layerColor);
            context.method_25294(x - layer, y + size + layer - 1, x + size + layer, y + size + layer, layerColor);
            context.method_25294(x - layer, y, x - layer + 1, y + size, layerColor);
            context.method_25294(x + size + layer - 1, y, x + size + layer, y + size, layerColor);
        }
    }

    private static int cornerX(int x, int size, String position) {
        // Any position ending in "right" moves to the right edge less 8 pixels; anything else,
        // including null, stays at the left.
        return position != null && position.endsWith("right") ? x + size - 8 : x;
    }

    private static int cornerY(int y, int size, String position) {
        // Any position starting with "bottom" moves to the bottom edge less 8 pixels, so
        // "bottom_right" picks the lower right corner.
        return position != null && position.startsWith("bottom") ? y + size - 8 : y;
    }

    private static int color(String hex, float intensity, String animation, float speed) {
        String value = hex == null ? "#FFFFFF" : hex;
        int rgb;
        int alpha;
        try {
            // Reads #RRGGBB and an optional AA suffix; text too short or not hex falls back to
            // opaque white instead of throwing.
            rgb = Integer.parseUnsignedInt(value.substring(1, 7), 16);
            alpha = value.length() == 9 ? Integer.parseUnsignedInt(value.substring(7, 9), 16) : 0xFF;
        } catch (RuntimeException exception) {
            rgb = 0xFFFFFF;
            alpha = 0xFF;
        }
        // Pulse scales alpha by 0.58 plus 0.42 times a sine of time and speed, so it swings
        // between 0.16 and 1.0.
        float animationAlpha = "pulse".equals(animation)
                ? 0.58f + 0.42f * (float) Math.sin(class_156.method_658() * 0.0025f * speed)
                : 1.0f;
        // Intensity is held between 0 and 1. Example: "#FF000080" with intensity 0.5 gives
        // round(128 * 0.5) = 64, so the result is 0x40FF0000.
        alpha = Math.round(alpha * Math.max(0.0f, Math.min(1.0f, intensity)) * animationAlpha);
        return (alpha << 24) | (rgb & 0xFFFFFF);
    }

    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    @Environment(EnvType.CLIENT)
    private record ScissorState(boolean enabled, int x, int y, int width, int height) {
        static ScissorState capture() {
            int[] scissorBox = new int[4];
            // Reads the scissor box straight from GL, giving the region in GL window coordinates
            // along with the enabled flag.
            GL11.glGetIntegerv(GL11.GL_SCISSOR_BOX, scissorBox);
            return new ScissorState(
                    GL11.glIsEnabled(GL11.GL_SCISSOR_TEST),
                    scissorBox[0],
                    scissorBox[1],
                    scissorBox[2],
                    scissorBox[3]);
        }

        void restore() {
            if (enabled) {
                // Puts the saved box back through RenderSystem, or turns scissor off if it was off
                // when captured.
                RenderSystem.enableScissor(x, y, width, height);
            } else {
                RenderSystem.disableScissor();
            }
        }
    }
}
