/*
 * Stand-in for Minecraft's screen, part of the stand-in host in stubs/; not the project's code.
 * Shown by the client, it is initialised with the window's scaled size. It keeps its drawables
 * (drawn in order, after the background) and its children (given mouse and key input in order). A click that a child
 * takes focuses that child and, for the left button, starts a drag that goes to it until release;
 * a click no child takes clears the focus. Keys and typed characters go to the focused child;
 * Escape closes the screen when it allows that.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public abstract class class_437 implements class_4068 {
    private static final int KEY_ESCAPE = 256;

    protected class_310 field_22787;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    private final class_2561 title;
    private final List<class_4068> drawables = new ArrayList<>();
    private final List<class_339> children = new ArrayList<>();
    private class_339 focused;
    private boolean dragging;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    /** The title the screen was created with. */
    public class_2561 title() {
        return title;
    }

    /** Called by the client when it shows this screen: sets the size and builds the screen. */
    public void initialize(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        ScreenEvents.reset(this);
        ScreenEvents.BEFORE_INIT.fire(listener -> listener.beforeInit(client, this, width, height));
        method_41843();
        ScreenEvents.AFTER_INIT.fire(listener -> listener.afterInit(client, this, width, height));
    }

    protected void method_25426() {
    }

    protected void method_41843() {
        method_37067();
        method_25426();
    }

    public void method_25410(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        ScreenEvents.reset(this);
        ScreenEvents.BEFORE_INIT.fire(listener -> listener.beforeInit(client, this, width, height));
        method_41843();
        ScreenEvents.AFTER_INIT.fire(listener -> listener.afterInit(client, this, width, height));
    }

    protected void method_37067() {
        drawables.clear();
        children.clear();
        method_25395(null);
        dragging = false;
    }

    protected <T extends class_339> T method_37063(T widget) {
        drawables.add(widget);
        children.add(widget);
        return widget;
    }

    protected <T extends class_4068> T method_37060(T drawable) {
        drawables.add(drawable);
        return drawable;
    }

    protected <T extends class_339> T method_25429(T child) {
        children.add(child);
        return child;
    }

    /** The children that receive input, in order. */
    public List<class_339> children() {
        return List.copyOf(children);
    }

    public void method_25395(class_339 child) {
        if (focused != null && focused != child) {
            focused.method_25365(false);
        }
        focused = child;
        if (child != null) {
            child.method_25365(true);
        }
    }

    public void method_25393() {
    }

    /** Draws the background first, then the drawables in order. */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        method_25420(graphics, mouseX, mouseY, delta);
        for (class_4068 drawable : List.copyOf(drawables)) {
            drawable.method_25394(graphics, mouseX, mouseY, delta);
        }
    }

    /** The background blurs what lies behind the screen, which the client allows once a frame. */
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float delta) {
        if (field_22787 != null) {
            field_22787.blurBackground();
        }
    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_339 child : List.copyOf(children)) {
            if (child.method_25402(mouseX, mouseY, button)) {
                if (children.contains(child)) {
                    method_25395(child);
                    dragging = button == 0;
                }
                return true;
            }
        }
        method_25395(null);
        return false;
    }

    public boolean method_25406(double mouseX, double mouseY, int button) {
        boolean wasDragging = dragging;
        dragging = false;
        if (button == 0 && wasDragging && focused != null) {
            return focused.method_25406(mouseX, mouseY, button);
        }
        for (class_339 child : List.copyOf(children)) {
            if (child.method_25405(mouseX, mouseY) && child.method_25406(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && dragging && focused != null) {
            return focused.method_25403(mouseX, mouseY, button, dragX, dragY);
        }
        return false;
    }

    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (class_339 child : List.copyOf(children)) {
            if (child.method_25405(mouseX, mouseY) && child.method_25401(mouseX, mouseY, scrollX, scrollY)) {
                return true;
            }
        }
        return false;
    }

    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == KEY_ESCAPE && method_25422()) {
            method_25419();
            return true;
        }
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    /** A typed character, as the game's input handler passes it on: it goes to the focused child. */
    public boolean method_25400(char character, int modifiers) {
        return focused != null && focused.method_25400(character, modifiers);
    }

    public boolean method_25422() {
        return true;
    }

    public void method_25419() {
        if (field_22787 != null) {
            field_22787.method_1507(null);
        }
    }

    public void method_25432() {
    }
}
