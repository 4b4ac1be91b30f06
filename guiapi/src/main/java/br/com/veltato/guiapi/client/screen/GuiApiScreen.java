/*
 * Hosts one server-driven GUI session on the client, holding its session id, screen key, a
 * registration that supplies a codec and a renderer, and the current state. New state arrives
 * either directly through applyState or as a compound snapshot decoded by the registration's
 * codec. method_25426 hands a fresh GuiScreenBuilder and GuiContext, plus the current state, to
 * the registered renderer. User actions and client-initiated closes go to the server tagged with
 * the session id value, while closeFromServer sets a flag so that method_25419 does not send a
 * close back.
 */
package br.com.veltato.guiapi.client.screen;

import br.com.veltato.guiapi.api.GuiScreenKey;
import br.com.veltato.guiapi.api.GuiSessionId;
import br.com.veltato.guiapi.client.api.GuiContext;
import br.com.veltato.guiapi.client.api.GuiScreenBuilder;
import br.com.veltato.guiapi.client.registry.GuiClientRegistry;
import br.com.veltato.guiapi.client.theme.GuiThemeLoader;
import br.com.veltato.guiapi.network.GuiActionPayload;
import br.com.veltato.guiapi.network.GuiClientClosedPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_4068;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class GuiApiScreen<S> extends class_437 {
    private final GuiSessionId sessionId;
    private final GuiScreenKey screenKey;
    private final GuiClientRegistry.RegisteredScreen<S> registration;
    private S state;
    /**
     * Set only by closeFromServer() and never cleared; while it is true, method_25419 skips
     * sending GuiClientClosedPayload.
     */
    private boolean closeFromServer;

    public GuiApiScreen(
            GuiSessionId sessionId,
            GuiScreenKey screenKey,
            GuiClientRegistry.RegisteredScreen<S> registration,
            S state
    ) {
        // The title text is the screen key's toString result.
        super(class_2561.method_43470(screenKey.toString()));
        this.sessionId = sessionId;
        this.screenKey = screenKey;
        this.registration = registration;
        this.state = state;
    }

    public GuiSessionId sessionId() {
        return this.sessionId;
    }

    public GuiScreenKey screenKey() {
        return this.screenKey;
    }

    public S state() {
        return this.state;
    }

    public class_310 minecraftInstance() {
        return this.field_22787;
    }

    public class_327 fontRenderer() {
        return this.field_22793;
    }

    /**
     * While field_22787 is still null, the new state is only stored, and method_25426 reads it
     * whenever it next runs.
     */
    public void applyState(S state) {
        this.state = state;
        if (this.field_22787 != null) {
            this.method_41843();
        }
    }

    public void applySnapshot(class_2487 snapshot) {
        // Goes through applyState, so the same null check on field_22787 applies to decoded
        // snapshots.
        this.applyState(this.registration.codec().decode(snapshot));
    }

    public void sendAction(String actionId) {
        // Uses an empty compound as the payload.
        this.sendAction(actionId, new class_2487());
    }

    public void sendAction(String actionId, class_2487 payload) {
        // Sent immediately with the raw session id value, action id and compound; nothing is
        // queued or validated here.
        ClientPlayNetworking.send(new GuiActionPayload(this.sessionId.value(), actionId, payload));
    }

    public <T extends class_339> T addClientWidget(T widget) {
        return this.method_37063(widget);
    }

    public <T extends class_4068> T addClientRenderable(T renderable) {
        return this.method_37060(renderable);
    }

    public void rebuildClientWidgets() {
        this.method_41843();
    }

    public void closeFromServer() {
        // The flag is set before calling method_1507(null), so if that call reaches method_25419,
        // no close packet is sent.
        this.closeFromServer = true;
        if (this.field_22787 != null) {
            this.field_22787.method_1507(null);
        }
    }

    @Override
    protected void method_25426() {
        // Runs method_37067 first, then builds a new builder and context on every call. The
        // context captures the current theme and the field_22789/field_22790 values as they are at
        // this moment.
        this.method_37067();
        var builder = new GuiScreenBuilder<S>(this);
        var context = new GuiContext(
                this.field_22787,
                this,
                this.sessionId,
                this.screenKey,
                GuiThemeLoader.theme(),
                this.field_22789,
                this.field_22790
        );
        // The renderer sees the state as of this build; later changes reach it only through
        // applyState or rebuildClientWidgets.
        this.registration.renderer().build(builder, context, this.state);
    }

    @Override
    public void method_25419() {
        // The server already knows about closes it initiated
        if (!this.closeFromServer) {
            ClientPlayNetworking.send(new GuiClientClosedPayload(this.sessionId.value()));
        }
        super.method_25419();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The superclass method_25394 draws the background (method_25420) first, once per frame.
        super.method_25394(context, mouseX, mouseY, delta);
    }

}
