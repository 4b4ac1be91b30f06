/*
 * Immutable bundle of server, player, session and screen key handed to action handlers.
 */
package br.com.veltato.guiapi.api;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public record GuiActionContext(MinecraftServer server, class_3222 player,
        GuiSessionId sessionId, GuiScreenKey screenKey) {
}
