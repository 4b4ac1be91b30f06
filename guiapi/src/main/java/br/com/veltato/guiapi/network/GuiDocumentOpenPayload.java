/*
 * Server-to-client message carrying a session id, a screen id and a document as class_2487,
 * registered as playS2C in GuiNetworking. The receivers in GuiNetworking look sessions up by the
 * same kind of UUID.
 */
package br.com.veltato.guiapi.network;

import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GuiDocumentOpenPayload(
    UUID sessionId,
    class_2960 screenId,
    class_2487 document
) implements class_8710 {
    public static final class_8710.class_9154<GuiDocumentOpenPayload> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("cbbr_guiapi", "document_open"));
    /**
     * Wire order is session id, screen id, then document, and both ends depend on that order.
     */
    public static final class_9139<class_9129, GuiDocumentOpenPayload> CODEC =
        class_9139.method_56436(
            GuiPayloadCodecs.UUID, GuiDocumentOpenPayload::sessionId,
            GuiPayloadCodecs.RESOURCE_LOCATION, GuiDocumentOpenPayload::screenId,
            GuiPayloadCodecs.COMPOUND, GuiDocumentOpenPayload::document,
            GuiDocumentOpenPayload::new
        );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
