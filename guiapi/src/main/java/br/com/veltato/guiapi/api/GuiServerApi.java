/*
 * Static facade that game code calls to open, refresh and close screens. Codec-based definitions
 * go to GuiServerRuntime and render-based GuiServerScreenDefinition ones go to
 * GuiDocumentServerRuntime. Refresh and close are sent to both runtimes, document runtime first,
 * because the facade does not record which runtime holds a player's screen.
 */
package br.com.veltato.guiapi.api;

import br.com.veltato.guiapi.runtime.GuiDocumentServerRuntime;
import br.com.veltato.guiapi.runtime.GuiServerRuntime;

import net.minecraft.class_3222;

public final class GuiServerApi {

    private GuiServerApi() {
    }

    public static <S> GuiSessionId open(class_3222 player, GuiScreenKey key, S initialState) {
        GuiScreenDefinition<S> definition = GuiServerRegistry.get(key);
        // Only the legacy map is searched, so a key registered only as a server-driven definition
        // also throws here.
        if (definition == null) {
            throw new IllegalArgumentException("No GUI screen registered for key " + key);
        }
        return open(player, definition, initialState);
    }

    public static <S> GuiSessionId open(class_3222 player, GuiScreenDefinition<S> definition, S initialState) {
        return GuiServerRuntime.get().open(player, definition, initialState);
    }

    public static <S> GuiSessionId open(class_3222 player, GuiServerScreenDefinition<S> definition) {
        return GuiDocumentServerRuntime.get().open(player, definition);
    }

    public static <S> GuiSessionId open(class_3222 player, GuiServerScreenDefinition<S> definition, S initialState) {
        return GuiDocumentServerRuntime.get().open(player, definition, initialState);
    }

    public static void refresh(class_3222 player) {
        GuiDocumentServerRuntime.get().refresh(player);
        GuiServerRuntime.get().refresh(player);
    }

    public static void close(class_3222 player) {
        GuiDocumentServerRuntime.get().close(player);
        GuiServerRuntime.get().close(player);
    }
}
