/*
 * Server-to-client message pairing a session id with a patch value of type class_2487, registered
 * as playS2C in GuiNetworking.
 */
package br.com.veltato.guiapi.network;

import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GuiPatchPayload(UUID sessionId, class_2487 patch) implements class_8710 {
    public static final class_8710.class_9154<GuiPatchPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("cbbr_guiapi", "patch"));
    /**
     * Two fields, written and read as session id then patch; the record constructor rebuilds the
     * payload on decode.
     */
    public static final class_9139<class_9129, GuiPatchPayload> CODEC =
        class_9139.method_56435(GuiPayloadCodecs.UUID, GuiPatchPayload::sessionId, GuiPayloadCodecs.COMPOUND, GuiPatchPayload::patch, GuiPatchPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
