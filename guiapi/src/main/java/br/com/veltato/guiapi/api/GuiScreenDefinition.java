/*
 * Immutable description of a screen whose state is serialised to tag data through a codec, with an
 * action handler that produces the next state. Instances are built only through create. This is
 * the type GuiServerRegistry keeps in its legacy map and GuiServerApi hands to GuiServerRuntime.
 */
package br.com.veltato.guiapi.api;

import java.util.Objects;

public final class GuiScreenDefinition<S> {

    private final GuiScreenKey key;
    private final GuiStateCodec<S> codec;
    private final GuiActionHandler<S> actionHandler;

    private GuiScreenDefinition(
            GuiScreenKey key,
            GuiStateCodec<S> codec,
            GuiActionHandler<S> actionHandler
    ) {
        // Every part is required, so a null argument throws NullPointerException with the missing
        // part's name.
        this.key = Objects.requireNonNull(key, "key");
        this.codec = Objects.requireNonNull(codec, "codec");
        this.actionHandler = Objects.requireNonNull(actionHandler, "actionHandler");
    }

    public static <S> GuiScreenDefinition<S> create(
            GuiScreenKey key,
            GuiStateCodec<S> codec,
            GuiActionHandler<S> actionHandler
    ) {
        return new GuiScreenDefinition<>(key, codec, actionHandler);
    }

    public GuiScreenKey key() {
        return key;
    }

    public GuiStateCodec<S> codec() {
        return codec;
    }

    public GuiActionHandler<S> actionHandler() {
        return actionHandler;
    }
}
