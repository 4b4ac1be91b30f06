/*
 * Network payload that carries an encoded HUD message tag in the shape GuiHudMessageCodec encodes
 * and decodes. GuiNetworking registers its TYPE and CODEC as a server-to-client payload.
 */
package br.com.veltato.guiapi.network;

import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GuiHudMessagePayload(class_2487 message) implements class_8710 {
    public static final class_8710.class_9154<GuiHudMessagePayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("cbbr_guiapi", "hud_message"));

    /**
     * The codec reads the message accessor when writing and calls the canonical constructor when
     * reading, moving the tag through GuiPayloadCodecs.COMPOUND.
     */
    public static final class_9139<class_9129, GuiHudMessagePayload> CODEC = class_9139.method_56434(
            GuiPayloadCodecs.COMPOUND,
            GuiHudMessagePayload::message,
            GuiHudMessagePayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
