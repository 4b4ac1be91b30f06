/*
 * Pairs a non-blank action id with a class_2487 payload; the compact constructor throws
 * IllegalArgumentException for a blank id and swaps a null payload for a new empty instance.
 */
package br.com.veltato.guiapi.document;

import net.minecraft.class_2487;

public record GuiActionDescriptor(String actionId, class_2487 payload) {
    public GuiActionDescriptor {
        if (actionId == null || actionId.isBlank()) {
            throw new IllegalArgumentException("actionId cannot be blank");
        }
        payload = payload == null ? new class_2487() : payload.method_10553();
    }

    public static GuiActionDescriptor of(String actionId) {
        return new GuiActionDescriptor(actionId, new class_2487());
    }
}
