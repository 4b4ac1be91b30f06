/*
 * Client-side lookup from screen key to the codec and renderer that GuiClientRuntime uses when the
 * server opens that key. Registering pairs a definition's codec with a renderer of the same state
 * type S.
 */
package br.com.veltato.guiapi.client.registry;

import br.com.veltato.guiapi.api.GuiScreenDefinition;
import br.com.veltato.guiapi.api.GuiScreenKey;
import br.com.veltato.guiapi.api.GuiStateCodec;
import br.com.veltato.guiapi.client.api.GuiScreenRenderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class GuiClientRegistry {
    /**
     * Concurrent map with at most one entry per key.
     */
    private static final Map<GuiScreenKey, RegisteredScreen<?>> SCREENS = new ConcurrentHashMap<>();

    private GuiClientRegistry() {
    }

    public static <S> void register(
        GuiScreenDefinition<S> definition,
        GuiScreenRenderer<S> renderer
    ) {
        // A second registration for the same key replaces the first.
        SCREENS.put(definition.key(), new RegisteredScreen<>(definition.codec(), renderer));
    }

    /**
     * Returns null for an unregistered key, and GuiClientRuntime then drops the open request.
     */
    public static RegisteredScreen<?> get(GuiScreenKey key) {
        return SCREENS.get(key);
    }

    @Environment(EnvType.CLIENT)
    public record RegisteredScreen<S>(GuiStateCodec<S> codec, GuiScreenRenderer<S> renderer) {
    }
}
