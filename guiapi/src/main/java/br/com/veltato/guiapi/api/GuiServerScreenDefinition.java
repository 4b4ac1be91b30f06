/*
 * Immutable description of a server-driven screen. A factory builds the initial state from a
 * GuiOpenContext, a renderer maps the render context and current state to a GuiDocument, and an
 * action handler produces the next state. Unlike GuiScreenDefinition it has no codec, so the state
 * is never serialised here. All four parts are required, and a null throws NullPointerException
 * naming that part.
 */
package br.com.veltato.guiapi.api;

import br.com.veltato.guiapi.document.GuiDocument;

import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class GuiServerScreenDefinition<S> {

    private final GuiScreenKey key;
    private final Function<GuiOpenContext, S> initialStateFactory;
    /**
     * Receives the context, which carries the previous state and document, and the current state
     * as its second argument.
     */
    private final BiFunction<GuiRenderContext<S>, S, GuiDocument> renderer;
    private final GuiActionHandler<S> actionHandler;

    private GuiServerScreenDefinition(
            GuiScreenKey key,
            Function<GuiOpenContext, S> initialStateFactory,
            BiFunction<GuiRenderContext<S>, S, GuiDocument> renderer,
            GuiActionHandler<S> actionHandler
    ) {
        this.key = Objects.requireNonNull(key, "key");
        this.initialStateFactory = Objects.requireNonNull(initialStateFactory, "initialStateFactory");
        this.renderer = Objects.requireNonNull(renderer, "renderer");
        this.actionHandler = Objects.requireNonNull(actionHandler, "actionHandler");
    }

    public static <S> GuiServerScreenDefinition<S> create(
            GuiScreenKey key,
            Function<GuiOpenContext, S> initialStateFactory,
            BiFunction<GuiRenderContext<S>, S, GuiDocument> renderer,
            GuiActionHandler<S> actionHandler
    ) {
        return new GuiServerScreenDefinition<>(key, initialStateFactory, renderer, actionHandler);
    }

    public GuiScreenKey key() {
        return key;
    }

    public Function<GuiOpenContext, S> initialStateFactory() {
        return initialStateFactory;
    }

    public BiFunction<GuiRenderContext<S>, S, GuiDocument> renderer() {
        return renderer;
    }

    public GuiActionHandler<S> actionHandler() {
        return actionHandler;
    }
}
