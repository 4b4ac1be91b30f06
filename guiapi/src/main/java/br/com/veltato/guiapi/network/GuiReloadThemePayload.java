/*
 * Server-to-client signal with no fields, registered as playS2C in GuiNetworking.
 */
package br.com.veltato.guiapi.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GuiReloadThemePayload() implements class_8710 {
    public static final class_8710.class_9154<GuiReloadThemePayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("cbbr_guiapi", "reload_theme"));
    /**
     * The record has no components to write, so the codec is built from one shared instance rather
     * than from per-field codecs.
     */
    public static final class_9139<class_9129, GuiReloadThemePayload> CODEC = class_9139.method_56431(new GuiReloadThemePayload());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
