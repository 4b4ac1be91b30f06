/*
 * Stand-in for Minecraft's client, part of the stand-in host in stubs/; not the project's code.
 * One instance per process, made by start(). It has a window, options, a font, a current screen
 * and, once joined, a player, a world and a network handler. execute queues a task; each tick()
 * runs the queued tasks, ticks the current screen and fires the end-of-tick event; each render()
 * draws one frame into a fresh class_332: the current screen and its after-render event, then
 * the HUD callbacks. A screen's background may blur the frame once.
 */
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public class class_310 {
    public static final boolean field_1703 = false;
    public static final int DEFAULT_FRAMEBUFFER_WIDTH = 854;
    public static final int DEFAULT_FRAMEBUFFER_HEIGHT = 480;

    private static class_310 instance;

    public final class_327 field_1772 = new class_327();
    public final class_315 field_1690;
    public class_437 field_1755;
    public class_746 field_1724;
    public class_638 field_1687;

    private final class_1041 window = new class_1041(DEFAULT_FRAMEBUFFER_WIDTH, DEFAULT_FRAMEBUFFER_HEIGHT);
    private final class_1144 soundManager = new class_1144();
    private final class_1071 skinProvider = new class_1071();
    private final class_5599 entityModels = new class_5599();
    private final class_9779 deltaTracker = new class_9779();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private class_634 networkHandler;
    private class_918 itemRenderer;
    private class_276 framebuffer;
    private class_332 lastFrame;
    private boolean blurredThisFrame;

    private class_310() {
        this.field_1690 = new class_315(this);
        window.setScaleFactor(window.calculateScaleFactor(field_1690.method_42474().method_41753()));
    }

    /** Host side: makes the one client of this process, once, and answers it. */
    public static synchronized class_310 start() {
        if (instance == null) {
            instance = new class_310();
        }
        return instance;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    public class_1071 method_1582() {
        return skinProvider;
    }

    public class_5599 method_31974() {
        return entityModels;
    }

    public class_634 method_1562() {
        return networkHandler;
    }

    public class_918 method_1480() {
        if (itemRenderer == null) {
            itemRenderer = new class_918();
        }
        return itemRenderer;
    }

    public class_276 method_1522() {
        if (framebuffer == null) {
            framebuffer = new class_6367(window.method_4489(), window.method_4506(), true, field_1703);
        }
        return framebuffer;
    }

    /** Queues a task; the next tick() runs it. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void method_1507(class_437 screen) {
        class_437 previous = field_1755;
        if (previous != null) {
            previous.method_25432();
            ScreenEvents.remove(previous).fire(listener -> listener.onRemove(previous));
        }
        field_1755 = screen;
        if (screen != null) {
            screen.initialize(this, window.scaledWidth(), window.scaledHeight());
        }
    }

    /** Host side: the player joins: a player, a world and a network handler, then the join event. */
    public void joinWorld(GameProfile profile) {
        field_1724 = new class_746(profile);
        field_1687 = new class_638();
        field_1687.addPlayer(field_1724);
        networkHandler = new class_634();
        networkHandler.addPlayer(new class_640(profile));
        class_634 handler = networkHandler;
        ClientPlayConnectionEvents.JOIN.fire(listener -> listener.onPlayReady(handler, ClientPlayNetworking::send, this));
    }

    /** Host side: the player leaves: the disconnect event, then no screen, world or player. */
    public void disconnect() {
        class_634 handler = networkHandler;
        if (handler != null) {
            ClientPlayConnectionEvents.DISCONNECT.fire(listener -> listener.onPlayDisconnect(handler, this));
        }
        method_1507(null);
        field_1724 = null;
        field_1687 = null;
        networkHandler = null;
    }

    /** Host side: one client tick: queued tasks, the current screen's tick, the end-of-tick event. */
    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        if (field_1755 != null) {
            field_1755.method_25393();
        }
        ClientTickEvents.END_CLIENT_TICK.fire(listener -> listener.onEndTick(this));
    }

    /** Host side: draws one frame and answers it; lastFrame() keeps it. */
    public class_332 render() {
        blurredThisFrame = false;
        class_332 graphics = new class_332(window.scaledWidth(), window.scaledHeight());
        class_437 screen = field_1755;
        if (screen != null) {
            screen.method_25394(graphics, 0, 0, 0.0F);
            ScreenEvents.afterRender(screen).fire(listener -> listener.afterRender(screen, graphics, 0, 0, 0.0F));
        }
        HudRenderCallback.EVENT.fire(listener -> listener.onHudRender(graphics, deltaTracker));
        lastFrame = graphics;
        return graphics;
    }

    /** Host side: blurs the frame drawn so far; a second blur in one frame fails, as in the game. */
    public void blurBackground() {
        if (blurredThisFrame) {
            throw new IllegalStateException("Can only blur once per frame");
        }
        blurredThisFrame = true;
    }

    /** The last frame render() drew, or null before the first. */
    public class_332 lastFrame() {
        return lastFrame;
    }

    /** Host side: a new window framebuffer size; the scale is recomputed and the screen resized. */
    public void resizeWindow(int framebufferWidth, int framebufferHeight) {
        window.setFramebufferSize(framebufferWidth, framebufferHeight);
        onResolutionChanged();
    }

    /** Recomputes the window's scale from the GUI scale option and resizes the current screen. */
    void onResolutionChanged() {
        window.setScaleFactor(window.calculateScaleFactor(field_1690.method_42474().method_41753()));
        if (field_1755 != null) {
            field_1755.method_25410(this, window.scaledWidth(), window.scaledHeight());
        }
    }
}
