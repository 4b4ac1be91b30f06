/*
 * Pairs a handler's next state with a flag: refresh leaves it false, and close sets it true so the
 * screen closes after syncing.
 */
package br.com.veltato.guiapi.api;

public record GuiActionResult<S>(S state, boolean closeAfterSync) {

    public static <S> GuiActionResult<S> refresh(S state) {
        return new GuiActionResult<>(state, false);
    }

    public static <S> GuiActionResult<S> close(S state) {
        return new GuiActionResult<>(state, true);
    }
}
