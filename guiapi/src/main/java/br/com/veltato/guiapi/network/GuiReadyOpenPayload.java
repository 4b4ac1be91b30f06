/*
 * Client-to-server message carrying only a session id; GuiNetworking queues it on the server and
 * passes it straight to GuiDocumentServerRuntime.handleReady.
 */
package br.com.veltato.guiapi.network;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GuiReadyOpenPayload(UUID sessionId) implements class_8710 {
    public static final class_8710.class_9154<GuiReadyOpenPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("cbbr_guiapi", "ready_open"));
    /**
     * Single-field codec carrying the UUID alone.
     */
    public static final class_9139<class_9129, GuiReadyOpenPayload> CODEC =
        class_9139.method_56434(GuiPayloadCodecs.UUID, GuiReadyOpenPayload::sessionId, GuiReadyOpenPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
