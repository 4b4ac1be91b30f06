/*
 * Checks what the mod's start leaves behind under StandInHost: every payload type registered for
 * its direction, the server config file on disk, and a joined client that can receive each
 * server-to-client type and has drawn a frame.
 */
package br.com.veltato.guiapi;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import br.com.veltato.guiapi.network.GuiActionPayload;
import br.com.veltato.guiapi.network.GuiClientClosedPayload;
import br.com.veltato.guiapi.network.GuiClosePayload;
import br.com.veltato.guiapi.network.GuiDocumentOpenPayload;
import br.com.veltato.guiapi.network.GuiHudMessagePayload;
import br.com.veltato.guiapi.network.GuiItemHighlightProfilesPayload;
import br.com.veltato.guiapi.network.GuiOpenPayload;
import br.com.veltato.guiapi.network.GuiPatchPayload;
import br.com.veltato.guiapi.network.GuiPrepareOpenPayload;
import br.com.veltato.guiapi.network.GuiReadyOpenPayload;
import br.com.veltato.guiapi.network.GuiRefreshPayload;
import br.com.veltato.guiapi.network.GuiReloadThemePayload;

import host.StandInHost;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_8710;

import org.junit.jupiter.api.Test;

class ModStartTest {
    /**
     * The nine server-to-client types, shared by both tests; a type the mod adds but this list
     * lacks goes unchecked.
     */
    private static final List<class_8710.class_9154<?>> SERVER_TO_CLIENT = List.of(GuiOpenPayload.TYPE, GuiRefreshPayload.TYPE,
            GuiPrepareOpenPayload.TYPE, GuiDocumentOpenPayload.TYPE, GuiPatchPayload.TYPE, GuiClosePayload.TYPE,
            GuiReloadThemePayload.TYPE, GuiHudMessagePayload.TYPE, GuiItemHighlightProfilesPayload.TYPE);

    @Test
    void startRegistersPayloadTypesAndWritesServerConfig() {
        StandInHost.get().tick();

        // The type's toString is the failure message, so a missing registration names its type.
        SERVER_TO_CLIENT.forEach(type -> assertTrue(PayloadTypeRegistry.playS2C().isRegistered(type), type.toString()));
        List<class_8710.class_9154<?>> clientToServer = List.of(GuiActionPayload.TYPE, GuiClientClosedPayload.TYPE, GuiReadyOpenPayload.TYPE);
        clientToServer.forEach(type -> assertTrue(PayloadTypeRegistry.playC2S().isRegistered(type), type.toString()));
        // ItemHighlightTest reads and rewrites this same file; the path is relative to the Fabric
        // config directory.
        assertTrue(Files.isRegularFile(FabricLoader.getInstance().getConfigDir().resolve("cbbr_guiapi/server_config.json")));
    }

    @Test
    void clientStartsWithTheModAndReceivesEveryServerToClientPayload() {
        StandInHost host = StandInHost.get();
        host.tick();

        // Fabric's canSend is true only when the player's client has declared it can receive the
        // type, so this checks that the client side registered a receiver for each one.
        SERVER_TO_CLIENT.forEach(type -> assertTrue(ServerPlayNetworking.canSend(host.player, type), type.toString()));
        assertNotNull(host.client.field_1724);
        assertNotNull(host.client.lastFrame());
    }
}
