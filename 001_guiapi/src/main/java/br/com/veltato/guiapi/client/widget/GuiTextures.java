/*
 * Draws sprites and item stacks into a GUI through the graphics object each caller passes in; the
 * class holds no state and cannot be instantiated. The item overloads form a chain. The
 * four-argument form fixes the size at 16. The sized form either draws directly at 16 or draws
 * through a scaled pose. The rotation form falls back to the sized form when no rotation or zoom
 * is requested. Only the rotation form reaches past the graphics object, to the client singleton
 * and its item renderer.
 */
package br.com.veltato.guiapi.client.widget;

import br.com.veltato.guiapi.api.GuiSpriteRef;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4608;
import net.minecraft.class_811;
import net.minecraft.class_918;

import org.joml.Quaternionf;

/**
 * Central place for textures, icons, and item-stack rendering used by GUIs.
 *
 * <p>Keep Minecraft texture calls out of individual GUI classes when possible.
 */
@Environment(EnvType.CLIENT)
public final class GuiTextures {

    /**
     * Private, so the class is used only through its static methods.
     */
    private GuiTextures() {
    }

    public static void renderSprite(class_332 graphics, GuiSpriteRef sprite, int x, int y, int width, int height) {
        graphics.method_52706(sprite.location(), x, y, width, height);
    }

    /**
     * Renders an arbitrary item exactly like Minecraft slot rendering.
     *
     * <p>Use this for vanilla items, modded items, tool materials, weapon
     * tiers, armor materials, blocks, spawn eggs, Pokeballs, or any other item
     * returned by Minecraft registries. The position is the top-left corner of
     * the 16x16 item slot area.</p>
     */
    public static void renderItem(class_332 graphics, class_1799 stack, int x, int y) {
        renderItem(graphics, stack, x, y, 16);
    }

    /**
     * Renders an arbitrary item at the requested size.
     *
     * <p>Any size other than 16 is drawn through a scaled pose. The default
     * 16px path calls Minecraft's normal item renderer directly so the icon
     * stays aligned with vanilla-like slot rendering.</p>
     */
    public static void renderItem(class_332 graphics, class_1799 stack, int x, int y, int size) {
        // Sizes of zero or below become 1, which keeps the scale positive; size 0 is drawn at 1/16
        // scale.
        int clampedSize = Math.max(1, size);
        if (clampedSize == 16) {
            graphics.method_51427(stack, x, y);
            return;
        }
        // Size 32 gives scale 2.0 and size 8 gives 0.5. The translation comes before the scale, so
        // x and y stay in unscaled pixels while the item is drawn at 0,0.
        float scale = clampedSize / 16.0F;
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(x, y, 0.0F);
        graphics.method_51448().method_22905(scale, scale, 1.0F);
        graphics.method_51427(stack, 0, 0);
        graphics.method_51448().method_22909();
    }

    /**
     * Renders an arbitrary item with an interactive 3D inspection transform.
     *
     * <p>{@code rotationX}, {@code rotationY} and {@code rotationZ} are given in degrees.
     * The zoom multiplier is clamped to 0.5..2.5 and falls back to 1 when not finite.
     * The transformed matrix is fed into Minecraft's item renderer in GUI display
     * context.</p>
     */
    public static void renderItem(
            class_332 graphics,
            class_1799 stack,
            int x,
            int y,
            int size,
            float rotationX,
            float rotationY,
            float rotationZ,
            float zoomMultiplier
    ) {
        int clampedSize = Math.max(1, size);
        // 3.0 becomes 2.5, 0.2 becomes 0.5, and NaN or infinity becomes 1.
        float zoom = Float.isFinite(zoomMultiplier) ? Math.max(0.5F, Math.min(2.5F, zoomMultiplier)) : 1.0F;
        // This test runs after clamping, so a zoom of 3.0 with no rotation is clamped to 2.5 and
        // still takes the 3D path.
        if (rotationX == 0.0F && rotationY == 0.0F && rotationZ == 0.0F && zoom == 1.0F) {
            renderItem(graphics, stack, x, y, clampedSize);
            return;
        }
        // Unlike the flat path, this is not divided by 16: size 32 with zoom 1.5 gives a scale of
        // 48.
        float scale = clampedSize * zoom;
        class_310 minecraft = class_310.method_1551();
        class_918 itemRenderer = minecraft.method_1480();
        graphics.method_51448().method_22903();
        // Moves the origin to the centre of the slot so the rotation turns the item about its
        // middle; x 10 with size 32 gives 26.
        graphics.method_51448().method_46416(x + clampedSize / 2.0F, y + clampedSize / 2.0F, 150.0F);
        graphics.method_51448().method_22907(new Quaternionf()
                .rotateXYZ(
                        (float) Math.toRadians(rotationX),
                        (float) Math.toRadians(rotationY),
                        (float) Math.toRadians(rotationZ)
                ));
        // Y is scaled by the negative value, which mirrors it against X and Z.
        graphics.method_51448().method_22905(scale, -scale, scale);
        itemRenderer.method_23178(
                stack,
                class_811.field_4317,
                15728880,
                class_4608.field_21444,
                graphics.method_51448(),
                graphics.method_51450(),
                minecraft.field_1687,
                0
        );
        graphics.method_51452();
        graphics.method_51448().method_22909();
    }
}
