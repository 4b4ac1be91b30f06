/*
 * Process-wide registry holding two concurrent maps keyed by screen key, one for codec-based
 * definitions and one for server-driven definitions. The same key can sit in both maps
 * independently.
 */
package br.com.veltato.guiapi.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GuiServerRegistry {

    private static final Map<GuiScreenKey, GuiScreenDefinition<?>> LEGACY_DEFINITIONS = new ConcurrentHashMap<>();
    private static final Map<GuiScreenKey, GuiServerScreenDefinition<?>> SERVER_DRIVEN_DEFINITIONS =
            new ConcurrentHashMap<>();

    private GuiServerRegistry() {
    }

    public static <S> GuiScreenDefinition<S> register(GuiScreenDefinition<S> definition) {
        // Registering again under the same key silently replaces the earlier definition.
        LEGACY_DEFINITIONS.put(definition.key(), definition);
        return definition;
    }

    public static <S> GuiServerScreenDefinition<S> register(GuiServerScreenDefinition<S> definition) {
        SERVER_DRIVEN_DEFINITIONS.put(definition.key(), definition);
        return definition;
    }

    /**
     * Unchecked cast: nothing checks that the caller's S matches the stored definition, so a
     * mismatch only shows up later as a ClassCastException. Unknown keys return null.
     */
    @SuppressWarnings("unchecked")
    public static <S> GuiScreenDefinition<S> get(GuiScreenKey key) {
        return (GuiScreenDefinition<S>) LEGACY_DEFINITIONS.get(key);
    }

    @SuppressWarnings("unchecked")
    public static <S> GuiServerScreenDefinition<S> getServerDriven(GuiScreenKey key) {
        return (GuiServerScreenDefinition<S>) SERVER_DRIVEN_DEFINITIONS.get(key);
    }
}
