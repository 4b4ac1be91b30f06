/*
 * Static helpers that draw a sprite or an item stack onto a class_332 at a given position and
 * size. The item overloads step up from the plain 16-pixel call to scaled drawing and then to a
 * rotated, zoomed draw through the item renderer. Each one falls back to the simpler path when its
 * extra arguments would change nothing.
 */
package br.com.veltato.guiapi.client.widget;

import br.com.veltato.guiapi.api.GuiSpriteRef;
import br.com.veltato.guiapi.client.render.GuiItemHighlightRenderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4608;
import net.minecraft.class_811;
import net.minecraft.class_918;

import org.joml.Quaternionf;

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

    /**
     * A size below 1 becomes 1, and size 16 draws directly. Any other size translates to x,y and
     * scales by size / 16, so 32 gives scale 2.
     */
    public static void renderItem(class_332 graphics, class_1799 stack, int x, int y, int size) {
        int clampedSize = Math.max(1, size);
        if (clampedSize == 16) {
            graphics.method_51427(stack, x, y);
            return;
        }
        float scale = clampedSize / 16f;
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(x, y, 0);
        graphics.method_51448().method_22905(scale, scale, 1f);
        graphics.method_51427(stack, 0, 0);
        graphics.method_51448().method_22909();
    }

    public static void renderItem(class_332 graphics, class_1799 stack, int x, int y, int size,
                                  float rotationX, float rotationY, float rotationZ, float zoomMultiplier) {
        int clampedSize = Math.max(1, size);
        // Zoom is clamped to 0.5..2.5, and a non-finite zoom becomes 1. With no rotation and zoom
        // 1, the call reduces to the scaled overload.
        float zoom = Float.isFinite(zoomMultiplier) ? Math.max(0.5f, Math.min(2.5f, zoomMultiplier)) : 1f;
        if (rotationX == 0f && rotationY == 0f && rotationZ == 0f && zoom == 1f) {
            renderItem(graphics, stack, x, y, clampedSize);
            return;
        }
        // Scale here is the box size times zoom rather than size / 16. Example: 16 px at zoom 1.5
        // gives 24.
        float scale = clampedSize * zoom;
        class_310 minecraft = class_310.method_1551();
        class_918 itemRenderer = minecraft.method_1480();
        // Drawing is held in a Runnable so GuiItemHighlightRenderer.renderMonochrome can run it;
        // when that call returns false, it is run here instead.
        Runnable drawItem = () -> {
            graphics.method_51448().method_22903();
            // Translating to the box centre before rotating makes the item turn about its middle,
            // and the negative y scale below flips the vertical axis.
            graphics.method_51448().method_46416(x + clampedSize / 2f, y + clampedSize / 2f, 150f);
            graphics.method_51448().method_22907(new Quaternionf().rotateXYZ(
                    (float) Math.toRadians(rotationX),
                    (float) Math.toRadians(rotationY),
                    (float) Math.toRadians(rotationZ)
            ));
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
        };
        if (!GuiItemHighlightRenderer.renderMonochrome(graphics, stack, x, y, clampedSize, scale, drawItem)) {
            drawItem.run();
        }
        // Runs after either draw path, using the unzoomed box size.
        GuiItemHighlightRenderer.render(graphics, stack, x, y, clampedSize);
    }
}
