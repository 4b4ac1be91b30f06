/*
 * Two-way conversion between a screen's state and tag data.
 */
package br.com.veltato.guiapi.api;

import java.util.Objects;
import java.util.function.Function;

import net.minecraft.class_2487;

public interface GuiStateCodec<S> {

    class_2487 encode(S state);

    S decode(class_2487 tag);

    /**
     * Adapts two plain functions into a codec and checks both for null up front. The result only
     * delegates, so round-trips hold only if the given functions agree.
     */
    static <S> GuiStateCodec<S> of(Function<S, class_2487> encoder, Function<class_2487, S> decoder) {
        Objects.requireNonNull(encoder, "encoder");
        Objects.requireNonNull(decoder, "decoder");
        return new GuiStateCodec<>() {
            @Override
            public class_2487 encode(S state) {
                return encoder.apply(state);
            }

            @Override
            public S decode(class_2487 tag) {
                return decoder.apply(tag);
            }
        };
    }
}
