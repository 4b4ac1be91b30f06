/*
 * Client-to-server message reporting an action in a GUI session: a session id, an action id and an
 * extra class_2487 value. GuiNetworking registers it as playC2S and routes it to whichever runtime
 * holds the session.
 */
package br.com.veltato.guiapi.network;

import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GuiActionPayload(UUID sessionId, String actionId, class_2487 payload) implements class_8710 {
    public static final class_8710.class_9154<GuiActionPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("cbbr_guiapi", "action"));
    /**
     * Fields are written and read in the order listed, so reordering them changes the wire format
     * on both sides.
     */
    public static final class_9139<class_9129, GuiActionPayload> CODEC =
        class_9139.method_56436(
            GuiPayloadCodecs.UUID, GuiActionPayload::sessionId,
            GuiPayloadCodecs.STRING, GuiActionPayload::actionId,
            GuiPayloadCodecs.COMPOUND, GuiActionPayload::payload,
            GuiActionPayload::new
        );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
