/*
 * Callback that fills a screen with widgets from its decoded state S.
 */
package br.com.veltato.guiapi.client.api;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public interface GuiScreenRenderer<S> {
    void build(GuiScreenBuilder<S> builder, GuiContext context, S state);
}
