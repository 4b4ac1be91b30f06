/*
 * Static helpers that draw a sprite by its location, or an item stack at a chosen pixel size, onto
 * the given class_332.
 */
package br.com.veltato.guiapi.client.widget;

import br.com.veltato.guiapi.api.GuiSpriteRef;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public final class GuiTextures {
    private GuiTextures() {
    }

    public static void renderSprite(class_332 graphics, GuiSpriteRef sprite, int x, int y, int width, int height) {
        graphics.method_52706(sprite.location(), x, y, width, height);
    }

    public static void renderItem(class_332 graphics, class_1799 stack, int x, int y) {
        renderItem(graphics, stack, x, y, 16);
    }

    public static void renderItem(class_332 graphics, class_1799 stack, int x, int y, int size) {
        // Sizes below 1 are raised to 1, and size 16 draws directly at (x, y).
        int clampedSize = Math.max(1, size);
        if (clampedSize == 16) {
            graphics.method_51427(stack, x, y);
            return;
        }

        // For other sizes, (x, y, 0) goes to method_46416 and size/16 goes to method_22905, with
        // the item drawn at 0,0. Size 32 gives scale 2. The sequence opens with method_22903 and
        // closes with method_22909.
        float scale = clampedSize / 16.0F;
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(x, y, 0.0F);
        graphics.method_51448().method_22905(scale, scale, 1.0F);
        graphics.method_51427(stack, 0, 0);
        graphics.method_51448().method_22909();
    }
}
