/*
 * Holds the client's item highlight profiles by id, seeded with GuiServerConfig defaults, replaced
 * whenever the server sends a profiles payload, and set back to the defaults on disconnect.
 * Lookups go through get, which rejects any id that class_2960.method_12829 does not parse.
 */
package br.com.veltato.guiapi.client.runtime;

import br.com.veltato.guiapi.config.GuiItemHighlightProfile;
import br.com.veltato.guiapi.config.GuiServerConfig;
import br.com.veltato.guiapi.network.GuiItemHighlightProfilesCodec;
import br.com.veltato.guiapi.network.GuiItemHighlightProfilesPayload;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;

@Environment(EnvType.CLIENT)
public final class GuiItemHighlightProfilesClient {
    /**
     * Starts with the defaults, so lookups return profiles before any server payload arrives.
     */
    private static final Map<String, GuiItemHighlightProfile> PROFILES = new ConcurrentHashMap<>(GuiServerConfig.defaultItemHighlights());

    private GuiItemHighlightProfilesClient() {
    }

    public static void registerNetworking() {
        ClientPlayNetworking.registerGlobalReceiver(GuiItemHighlightProfilesPayload.TYPE, (payload, context) ->
                context.client().execute(() -> replace(GuiItemHighlightProfilesCodec.decode(payload.profiles()))));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> reset());
    }

    public static GuiItemHighlightProfile get(String profileId) {
        // An id that fails to parse returns null without touching the map.
        return class_2960.method_12829(profileId) == null ? null : PROFILES.get(profileId);
    }

    public static void replace(Map<String, GuiItemHighlightProfile> profiles) {
        // Defaults are reapplied before the incoming map, so server entries override defaults with
        // the same id and defaults absent from the payload survive; a null map leaves only the
        // defaults.
        PROFILES.clear();
        PROFILES.putAll(GuiServerConfig.defaultItemHighlights());
        if (profiles != null) {
            PROFILES.putAll(profiles);
        }
    }

    private static void reset() {
        replace(GuiServerConfig.defaultItemHighlights());
    }
}
