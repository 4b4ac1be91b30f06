/*
 * Server-to-client message carrying only a session id and a screen id, with no document or
 * snapshot, registered as playS2C in GuiNetworking.
 */
package br.com.veltato.guiapi.network;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GuiPrepareOpenPayload(UUID sessionId, class_2960 screenId) implements class_8710 {
    public static final class_8710.class_9154<GuiPrepareOpenPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("cbbr_guiapi", "prepare_open"));
    /**
     * Wire order is session id, then screen id.
     */
    public static final class_9139<class_9129, GuiPrepareOpenPayload> CODEC =
        class_9139.method_56435(
            GuiPayloadCodecs.UUID, GuiPrepareOpenPayload::sessionId,
            GuiPayloadCodecs.RESOURCE_LOCATION, GuiPrepareOpenPayload::screenId,
            GuiPrepareOpenPayload::new
        );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
