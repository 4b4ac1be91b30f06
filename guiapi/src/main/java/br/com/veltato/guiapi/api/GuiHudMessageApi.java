/*
 * Sends a HUD message from the server to one player by encoding it with GuiHudMessageCodec and
 * wrapping the bytes in a GuiHudMessagePayload. Both overloads return false without sending when
 * the popup is not visible or the player cannot receive the payload type, and true once the packet
 * is sent.
 */
package br.com.veltato.guiapi.api;

import br.com.veltato.guiapi.document.GuiHudMessage;
import br.com.veltato.guiapi.document.GuiMessagePopup;
import br.com.veltato.guiapi.network.GuiHudMessageCodec;
import br.com.veltato.guiapi.network.GuiHudMessagePayload;

import java.util.Objects;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;

public final class GuiHudMessageApi {
    private GuiHudMessageApi() {
    }

    public static boolean show(class_3222 player, GuiHudMessage message) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(message, "message");
        if (!message.popup().visible()) {
            return false;
        }
        // The canSend check skips clients that have not registered this payload type instead of
        // sending them a packet they cannot handle.
        if (!ServerPlayNetworking.canSend(player, GuiHudMessagePayload.TYPE)) {
            return false;
        }
        ServerPlayNetworking.send(player, new GuiHudMessagePayload(GuiHudMessageCodec.encode(message)));
        return true;
    }

    public static boolean show(class_3222 player, GuiMessagePopup popup) {
        return show(player, new GuiHudMessage(popup));
    }
}
