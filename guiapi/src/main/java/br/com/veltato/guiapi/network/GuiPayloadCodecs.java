/*
 * Shared field codecs used by the CODEC of every payload record in this package.
 */
package br.com.veltato.guiapi.network;

import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_4844;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public final class GuiPayloadCodecs {
    /**
     * Each constant adapts an existing codec through method_56439 with an identity lambda. The
     * buffer passes through unchanged, and the declared type becomes class_9139<class_9129, ...>
     * to match the payload CODEC declarations.
     */
    public static final class_9139<class_9129, UUID> UUID = class_4844.field_48453.method_56439(buf -> buf);
    public static final class_9139<class_9129, String> STRING = class_9135.field_48554.method_56439(buf -> buf);
    public static final class_9139<class_9129, class_2487> COMPOUND = class_9135.field_49677.method_56439(buf -> buf);
    public static final class_9139<class_9129, class_2960> RESOURCE_LOCATION = class_2960.field_48267.method_56439(buf -> buf);

    private GuiPayloadCodecs() {
    }
}
