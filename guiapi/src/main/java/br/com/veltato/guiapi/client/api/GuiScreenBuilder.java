/*
 * Thin facade handed to a GuiScreenRenderer. Every call forwards to the wrapped GuiApiScreen, so
 * renderers can add widgets and renderables and read the class_310 instance and class_327 font.
 */
package br.com.veltato.guiapi.client.api;

import br.com.veltato.guiapi.client.screen.GuiApiScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_339;
import net.minecraft.class_4068;

@Environment(EnvType.CLIENT)
public final class GuiScreenBuilder<S> {
    private final GuiApiScreen<S> screen;

    public GuiScreenBuilder(GuiApiScreen<S> screen) {
        this.screen = screen;
    }

    /**
     * Returns whatever addClientWidget returns, typed as T, so callers keep the concrete widget
     * type.
     */
    public <T extends class_339> T addWidget(T widget) {
        return screen.addClientWidget(widget);
    }

    /**
     * Same forwarding as addWidget, for class_4068 renderables.
     */
    public <T extends class_4068> T addRenderable(T renderable) {
        return screen.addClientRenderable(renderable);
    }

    public GuiApiScreen<S> screen() {
        return screen;
    }

    public class_310 minecraft() {
        return screen.minecraftInstance();
    }

    public class_327 font() {
        return screen.fontRenderer();
    }
}
