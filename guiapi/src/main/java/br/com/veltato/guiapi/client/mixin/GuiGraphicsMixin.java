/*
 * Hooks four class_332 item-drawing methods so items pass through GuiItemHighlightRenderer. At the
 * head of each, the renderer is offered the vanilla call as a Runnable; if it takes over, the
 * highlight is drawn and the vanilla method is cancelled. Otherwise vanilla draws the item and, at
 * the method's tail, the highlight is drawn over it unless the renderer is capturing an item.
 */
package br.com.veltato.guiapi.client.mixin;

import br.com.veltato.guiapi.client.render.GuiItemHighlightRenderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_332.class)
abstract class GuiGraphicsMixin {
    @Inject(
            method = "method_51427(Lnet/minecraft/class_1799;II)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void cbbrGuiApi$renderMonochrome(class_1799 stack, int x, int y, CallbackInfo callbackInfo) {
        // At runtime the mixin instance is the class_332; the double cast satisfies the compiler,
        // and the lambda captures this reference so the renderer can replay the same call with the
        // same arguments.
        class_332 graphics = (class_332) (Object) this;
        cbbrGuiApi$renderMonochrome(graphics, stack, x, y, () -> graphics.method_51427(stack, x, y), callbackInfo);
    }

    @Inject(
            method = "method_51428(Lnet/minecraft/class_1799;III)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void cbbrGuiApi$renderSeededMonochrome(class_1799 stack, int x, int y, int seed, CallbackInfo callbackInfo) {
        class_332 graphics = (class_332) (Object) this;
        cbbrGuiApi$renderMonochrome(graphics, stack, x, y, () -> graphics.method_51428(stack, x, y, seed), callbackInfo);
    }

    @Inject(
            method = "method_51429(Lnet/minecraft/class_1799;IIII)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void cbbrGuiApi$renderDepthSeededMonochrome(class_1799 stack, int x, int y, int depth, int seed, CallbackInfo callbackInfo) {
        class_332 graphics = (class_332) (Object) this;
        cbbrGuiApi$renderMonochrome(graphics, stack, x, y, () -> graphics.method_51429(stack, x, y, depth, seed), callbackInfo);
    }

    @Inject(
            method = "method_51423(Lnet/minecraft/class_1309;Lnet/minecraft/class_1799;III)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void cbbrGuiApi$renderEntityMonochrome(class_1309 entity, class_1799 stack, int x, int y, int seed, CallbackInfo callbackInfo) {
        class_332 graphics = (class_332) (Object) this;
        // The entity is forwarded unchanged so the replayed call matches the intercepted one; only
        // stack, x and y reach the renderer itself.
        cbbrGuiApi$renderMonochrome(
                graphics,
                stack,
                x,
                y,
                () -> graphics.method_51423(entity, stack, x, y, seed),
                callbackInfo
        );
    }

    /**
     * TAIL hooks run only when the HEAD hook did not cancel, so an item the renderer took over is
     * not highlighted a second time here.
     */
    @Inject(
            method = "method_51427(Lnet/minecraft/class_1799;II)V",
            at = @At("TAIL")
    )
    private void cbbrGuiApi$renderHighlight(class_1799 stack, int x, int y, CallbackInfo callbackInfo) {
        cbbrGuiApi$renderHighlight((class_332) (Object) this, stack, x, y);
    }

    @Inject(
            method = "method_51428(Lnet/minecraft/class_1799;III)V",
            at = @At("TAIL")
    )
    private void cbbrGuiApi$renderSeededHighlight(class_1799 stack, int x, int y, int seed, CallbackInfo callbackInfo) {
        cbbrGuiApi$renderHighlight((class_332) (Object) this, stack, x, y);
    }

    @Inject(
            method = "method_51429(Lnet/minecraft/class_1799;IIII)V",
            at = @At("TAIL")
    )
    private void cbbrGuiApi$renderDepthSeededHighlight(class_1799 stack, int x, int y, int depth, int seed, CallbackInfo callbackInfo) {
        cbbrGuiApi$renderHighlight((class_332) (Object) this, stack, x, y);
    }

    @Inject(
            method = "method_51423(Lnet/minecraft/class_1309;Lnet/minecraft/class_1799;III)V",
            at = @At("TAIL")
    )
    private void cbbrGuiApi$renderEntityHighlight(class_1309 entity, class_1799 stack, int x, int y, int seed, CallbackInfo callbackInfo) {
        cbbrGuiApi$renderHighlight((class_332) (Object) this, stack, x, y);
    }

    // The vanilla render call is handed to the renderer so it can draw the item itself; when it does,
    // the highlight is drawn here and the original call is cancelled.
    @Unique
    private void cbbrGuiApi$renderMonochrome(class_332 graphics, class_1799 stack, int x, int y, Runnable vanillaRender, CallbackInfo callbackInfo) {
        // Size 16 is passed to both calls so the drawn item and its highlight cover the same
        // square starting at x, y.
        if (GuiItemHighlightRenderer.renderMonochrome(graphics, stack, x, y, 16, vanillaRender)) {
            // The highlight is drawn only after renderMonochrome returns true, so it lies on top
            // of the renderer's item just as on the tail path.
            GuiItemHighlightRenderer.render(graphics, stack, x, y, 16);
            callbackInfo.cancel();
        }
    }

    @Unique
    private void cbbrGuiApi$renderHighlight(class_332 graphics, class_1799 stack, int x, int y) {
        // While the renderer is capturing an item, the tail hooks of any nested vanilla draw skip
        // the highlight; a successful capture gets its highlight once from the head path instead.
        if (GuiItemHighlightRenderer.isCapturingItem()) {
            return;
        }

        // Vanilla drawing has finished by this point, so the highlight lands over the item.
        GuiItemHighlightRenderer.render(graphics, stack, x, y, 16);
    }
}
