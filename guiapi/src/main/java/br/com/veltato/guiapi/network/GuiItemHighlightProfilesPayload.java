/*
 * Network payload holding the encoded item highlight profiles tag. GuiNetworking registers it as a
 * server-to-client type and sends one to each joining player, built with
 * GuiItemHighlightProfilesCodec.encode.
 */
package br.com.veltato.guiapi.network;

import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GuiItemHighlightProfilesPayload(class_2487 profiles) implements class_8710 {
    public static final class_8710.class_9154<GuiItemHighlightProfilesPayload> TYPE = new class_8710.class_9154<>(
            class_2960.method_60655("cbbr_guiapi", "item_highlight_profiles")
    );

    /**
     * The stream codec writes the tag through GuiPayloadCodecs.COMPOUND and rebuilds the record
     * from it.
     */
    public static final class_9139<class_9129, GuiItemHighlightProfilesPayload> CODEC = class_9139.method_56434(
            GuiPayloadCodecs.COMPOUND,
            GuiItemHighlightProfilesPayload::profiles,
            GuiItemHighlightProfilesPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
