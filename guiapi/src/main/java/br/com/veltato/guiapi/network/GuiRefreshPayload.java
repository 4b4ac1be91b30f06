/*
 * Server-to-client message pairing a session id with a new snapshot as class_2487, registered as
 * playS2C in GuiNetworking. Unlike GuiOpenPayload, it carries no screen id.
 */
package br.com.veltato.guiapi.network;

import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GuiRefreshPayload(UUID sessionId, class_2487 snapshot) implements class_8710 {
    public static final class_8710.class_9154<GuiRefreshPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("cbbr_guiapi", "refresh"));
    /**
     * Session id first, then snapshot.
     */
    public static final class_9139<class_9129, GuiRefreshPayload> CODEC =
        class_9139.method_56435(GuiPayloadCodecs.UUID, GuiRefreshPayload::sessionId, GuiPayloadCodecs.COMPOUND, GuiRefreshPayload::snapshot, GuiRefreshPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
