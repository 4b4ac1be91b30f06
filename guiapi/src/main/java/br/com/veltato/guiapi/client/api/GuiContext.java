/*
 * Bundles what a GuiScreenRenderer receives when building: the class_310 instance, the owning
 * GuiApiScreen, its session id, screen key, theme, width and height.
 */
package br.com.veltato.guiapi.client.api;

import br.com.veltato.guiapi.api.GuiScreenKey;
import br.com.veltato.guiapi.api.GuiSessionId;
import br.com.veltato.guiapi.api.GuiTheme;
import br.com.veltato.guiapi.client.screen.GuiApiScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public record GuiContext(
    class_310 minecraft,
    GuiApiScreen<?> screen,
    GuiSessionId sessionId,
    GuiScreenKey screenKey,
    GuiTheme theme,
    int width,
    int height
) {
}
