/*
 * Immutable description of a popup layer in a GUI document: its node id, content, visibility,
 * modality, backdrop style and dismissal rules. Both constructors end in the compact one, which
 * fills in a missing backdrop and rejects a popup that input can dismiss but that has no dismiss
 * action.
 */
package br.com.veltato.guiapi.document;

import java.util.Objects;

public record GuiPopup(
    GuiNodeId id,
    GuiNode content,
    boolean visible,
    boolean modal,
    GuiBackdropStyle backdropStyle,
    boolean closeOnEsc,
    boolean closeOnOutsideClick,
    GuiActionDescriptor dismissAction
) {
    public GuiPopup {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(content, "content");
        // A null style follows modality: modal gets DEFAULT_MODAL and non-modal gets NONE; a
        // non-null style is kept even if it disagrees with modal.
        backdropStyle = backdropStyle == null ? modal ? GuiBackdropStyle.DEFAULT_MODAL : GuiBackdropStyle.NONE : backdropStyle;
        // Closing by ESC or by outside click needs an action to run, so either flag with a null
        // dismissAction throws.
        if ((closeOnEsc || closeOnOutsideClick) && dismissAction == null) {
            throw new IllegalArgumentException("Dismiss action is required when popup can close via ESC or outside click");
        }
    }

    public GuiPopup(
        GuiNodeId id,
        GuiNode content,
        boolean visible,
        boolean modal,
        boolean dimBackdrop,
        boolean closeOnEsc,
        boolean closeOnOutsideClick,
        GuiActionDescriptor dismissAction
    ) {
        // dimBackdrop always maps to a non-null style here, so modal=true with dimBackdrop=false
        // gives NONE, not the modal default.
        this(
            id,
            content,
            visible,
            modal,
            dimBackdrop ? GuiBackdropStyle.DEFAULT_MODAL : GuiBackdropStyle.NONE,
            closeOnEsc,
            closeOnOutsideClick,
            dismissAction
        );
    }

    /**
     * Both close flags are true, so passing a null dismissAction throws.
     */
    public static GuiPopup modal(GuiNodeId id, GuiNode content, GuiActionDescriptor dismissAction) {
        return new GuiPopup(id, content, true, true, GuiBackdropStyle.DEFAULT_MODAL, true, true, dismissAction);
    }

    public static GuiPopup modal(GuiNodeId id, GuiNode content) {
        return new GuiPopup(id, content, true, true, GuiBackdropStyle.DEFAULT_MODAL, false, false, null);
    }

    /**
     * Builds exactly the same popup as modal(id, content).
     */
    public static GuiPopup nonDismissableModal(GuiNodeId id, GuiNode content) {
        return new GuiPopup(id, content, true, true, GuiBackdropStyle.DEFAULT_MODAL, false, false, null);
    }

    /**
     * backdropStyle is never null after construction, so no null check is needed here.
     */
    public boolean dimBackdrop() {
        return this.backdropStyle.enabled();
    }
}
