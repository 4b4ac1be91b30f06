/*
 * Turns an action name and its tag payload into the screen's next state.
 */
package br.com.veltato.guiapi.api;

import net.minecraft.class_2487;

@FunctionalInterface
public interface GuiActionHandler<S> {

    GuiActionResult<S> handle(GuiActionContext context, S state, String action, class_2487 data);
}
