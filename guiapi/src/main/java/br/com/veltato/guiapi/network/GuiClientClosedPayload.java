/*
 * Client-to-server message saying the GUI session with this id was closed on the client;
 * GuiNetworking passes it to whichever runtime holds the session.
 */
package br.com.veltato.guiapi.network;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GuiClientClosedPayload(UUID sessionId) implements class_8710 {
    public static final class_8710.class_9154<GuiClientClosedPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("cbbr_guiapi", "client_closed"));
    /**
     * Only the session id goes on the wire, and the record constructor rebuilds it on decode.
     */
    public static final class_9139<class_9129, GuiClientClosedPayload> CODEC =
        class_9139.method_56434(GuiPayloadCodecs.UUID, GuiClientClosedPayload::sessionId, GuiClientClosedPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
