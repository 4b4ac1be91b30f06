/*
 * Receives HUD message payloads from the server, decodes them into GuiHudMessage values and queues
 * them with a System.nanoTime timestamp, then draws the queue's active entries every frame.
 * Drawing takes one of two paths: the HUD callback when the client has no field_1755 value, or an
 * afterRender hook on each screen when that screen is the client's field_1755, so at most one path
 * draws per frame. Both paths share the static MESSAGE_QUEUE, and the network handler moves onto
 * the client thread with execute before touching it. register() must run before anything is
 * received or drawn.
 */
package br.com.veltato.guiapi.client.runtime;

import br.com.veltato.guiapi.client.screen.GuiMessagePopupRenderer;
import br.com.veltato.guiapi.client.theme.GuiThemeLoader;
import br.com.veltato.guiapi.document.GuiHudMessage;
import br.com.veltato.guiapi.document.GuiMessagePopup;
import br.com.veltato.guiapi.network.GuiHudMessageCodec;
import br.com.veltato.guiapi.network.GuiHudMessagePayload;
import br.com.veltato.guiapi.runtime.GuiHudMessageQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_9779;

@Environment(EnvType.CLIENT)
public final class GuiHudMessageClientRuntime {
    private static final GuiHudMessageQueue MESSAGE_QUEUE = new GuiHudMessageQueue();
    /**
     * Weak keys let closed screens be collected; the set stops a second afterRender hook from
     * being attached if AFTER_INIT fires again for the same screen instance. The platform drops a
     * screen's hooks each time it is built, so BEFORE_INIT takes the screen out of the set first.
     */
    private static final Set<class_437> REGISTERED_SCREENS = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Set only after every registration call has returned, so later calls to register() return
     * early instead of adding duplicate receivers and callbacks.
     */
    private static boolean registered;

    private GuiHudMessageClientRuntime() {
    }

    public static void register() {
        if (registered) {
            return;
        }

        // Decoding sits inside execute, so both decode and enqueue run on the client thread rather
        // than the network thread.
        ClientPlayNetworking.registerGlobalReceiver(GuiHudMessagePayload.TYPE, (payload, context) ->
                context.client().execute(() -> enqueue(GuiHudMessageCodec.decode(payload.message()))));
        ClientTickEvents.END_CLIENT_TICK.register(GuiHudMessageClientRuntime::tick);
        HudRenderCallback.EVENT.register(GuiHudMessageClientRuntime::renderHud);
        ScreenEvents.BEFORE_INIT.register((client, screen, scaledWidth, scaledHeight) -> REGISTERED_SCREENS.remove(screen));
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> registerScreenRenderer(screen));
        registered = true;
    }

    private static void registerScreenRenderer(class_437 screen) {
        // add returns false for a screen that already has the hook, so each instance is hooked
        // once.
        if (!REGISTERED_SCREENS.add(screen)) {
            return;
        }
        ScreenEvents.afterRender(screen).register((renderedScreen, graphics, mouseX, mouseY, tickDelta) -> {
            class_310 client = class_310.method_1551();
            // Only the screen currently held in field_1755 draws, and only with a world; renderHud
            // returns whenever field_1755 is set, so the two paths never both draw.
            if (renderedScreen == client.field_1755 && hasWorld(client)) {
                renderMessages(
                        graphics,
                        client.field_1772,
                        renderedScreen.field_22789,
                        renderedScreen.field_22790,
                        true
                );
            }
        });
        // Removing the screen from the set on its remove event lets the same instance be hooked
        // again if it is initialised later.
        ScreenEvents.remove(screen).register(REGISTERED_SCREENS::remove);
    }

    private static void enqueue(GuiHudMessage message) {
        class_310 client = class_310.method_1551();
        // Messages that arrive without a world, decode to null, or have a popup that is not
        // visible are dropped before queueing.
        if (!hasWorld(client) || message == null || !message.popup().visible()) {
            return;
        }
        MESSAGE_QUEUE.add(message, System.nanoTime());
    }

    private static void tick(class_310 client) {
        if (!hasWorld(client)) {
            // Leaving the world empties the queue, so old messages do not reappear on the next
            // join.
            MESSAGE_QUEUE.clear();
            return;
        }
        // Polled every tick with the current time even when nothing is drawn; the returned list is
        // not read here.
        MESSAGE_QUEUE.activeMessages(System.nanoTime());
    }

    private static void renderHud(class_332 graphics, class_9779 deltaTracker) {
        class_310 client = class_310.method_1551();
        if (!hasWorld(client) || client.field_1755 != null) {
            return;
        }
        renderMessages(
                graphics,
                client.field_1772,
                graphics.method_51421(),
                graphics.method_51443(),
                false
        );
    }

    private static void renderMessages(
            class_332 graphics,
            class_327 font,
            int width,
            int height,
            boolean screenOpen
    ) {
        // A surface with no positive size, or an empty queue, draws nothing.
        if (width <= 0 || height <= 0 || MESSAGE_QUEUE.isEmpty()) {
            return;
        }

        long now = System.nanoTime();
        // Running offsets keyed by anchor start empty each frame, so popups sharing an anchor
        // stack while different anchors are laid out independently.
        EnumMap<GuiMessagePopup.Anchor, Integer> anchorOffsets = new EnumMap<>(GuiMessagePopup.Anchor.class);
        List<GuiMessagePopupRenderer.View> views = new ArrayList<>();

        for (GuiHudMessageQueue.Entry entry : MESSAGE_QUEUE.activeMessages(now)) {
            GuiHudMessage message = entry.message();
            // HUD_ONLY messages are skipped while a screen is open, and since they never reach
            // advanceStack they leave no gap in the stack.
            if (screenOpen && message.displayPolicy() == GuiHudMessage.DisplayPolicy.HUD_ONLY) {
                continue;
            }
            GuiMessagePopup popup = message.popup();
            // The scale comes from the surface size and is passed for both scale arguments of
            // layout.
            float scale = message.scaleProfile().resolveScale(width, height);
            int stackOffset = GuiHudMessageQueue.currentStackOffset(anchorOffsets, popup.anchor());
            GuiMessagePopupRenderer.View view = GuiMessagePopupRenderer.layout(
                    popup,
                    font,
                    GuiThemeLoader.theme(),
                    width,
                    height,
                    stackOffset,
                    scale,
                    scale,
                    message.fontId()
            );
            // A null view is skipped without advancing its anchor's offset.
            if (view == null) {
                continue;
            }

            views.add(view);
            // Moves the anchor's offset past this popup's laid-out height plus the gap for this
            // scale, so the next entry at the same anchor starts beyond it.
            GuiHudMessageQueue.advanceStack(anchorOffsets, popup.anchor(), view.bounds().height(), GuiMessagePopupRenderer.scaledGap(scale));
        }

        // All views are laid out first and then drawn together in one call.
        GuiMessagePopupRenderer.render(graphics, font, views);
    }

    private static boolean hasWorld(class_310 client) {
        // Requires the client and both field_1724 and field_1687 to be non-null; enqueue, tick and
        // both draw paths rely on this check.
        return client != null && client.field_1724 != null && client.field_1687 != null;
    }
}
