/*
 * Server-to-client message carrying only a session id, registered as playS2C in GuiNetworking.
 */
package br.com.veltato.guiapi.network;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GuiClosePayload(UUID sessionId) implements class_8710 {
    /**
     * Its channel name differs from GuiClientClosedPayload's, which carries the same single field
     * in the other direction.
     */
    public static final class_8710.class_9154<GuiClosePayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("cbbr_guiapi", "close"));
    public static final class_9139<class_9129, GuiClosePayload> CODEC =
        class_9139.method_56434(GuiPayloadCodecs.UUID, GuiClosePayload::sessionId, GuiClosePayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
