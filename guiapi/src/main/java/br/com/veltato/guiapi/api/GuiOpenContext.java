/*
 * Server, player and screen key passed to a screen's initial-state factory.
 */
package br.com.veltato.guiapi.api;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public record GuiOpenContext(MinecraftServer server, class_3222 player, GuiScreenKey screenKey) {
}
