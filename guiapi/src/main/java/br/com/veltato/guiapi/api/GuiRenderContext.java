/*
 * Inputs for one render: server, player, session and screen key, plus the state and document from
 * the previous render.
 */
package br.com.veltato.guiapi.api;

import br.com.veltato.guiapi.document.GuiDocument;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public record GuiRenderContext<S>(MinecraftServer server, class_3222 player,
        GuiSessionId sessionId, GuiScreenKey screenKey,
        S previousState, GuiDocument previousDocument) {
}
