/*
 * Server-to-client message with a session id, a screen id and a snapshot as class_2487, registered
 * as playS2C in GuiNetworking. It has the same three-field layout as GuiDocumentOpenPayload but
 * its own channel name, so the two stay distinct on receipt.
 */
package br.com.veltato.guiapi.network;

import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GuiOpenPayload(UUID sessionId, class_2960 screenId, class_2487 snapshot) implements class_8710 {
    public static final class_8710.class_9154<GuiOpenPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("cbbr_guiapi", "open"));
    /**
     * Encodes sessionId, screenId and snapshot in that order.
     */
    public static final class_9139<class_9129, GuiOpenPayload> CODEC =
        class_9139.method_56436(
            GuiPayloadCodecs.UUID, GuiOpenPayload::sessionId,
            GuiPayloadCodecs.RESOURCE_LOCATION, GuiOpenPayload::screenId,
            GuiPayloadCodecs.COMPOUND, GuiOpenPayload::snapshot,
            GuiOpenPayload::new
        );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
