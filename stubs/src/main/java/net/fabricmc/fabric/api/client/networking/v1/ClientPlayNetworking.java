/*
 * Stand-in for Fabric's client play networking, part of the stand-in host in stubs/; not the
 * project's code. Receivers and sends go through the in-process connection (host.Network); a
 * receiver is called with the client and its player as context.
 */
package net.fabricmc.fabric.api.client.networking.v1;

import host.Network;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        Network.registerClientReceiver(type, payload -> {
            class_310 client = class_310.method_1551();
            handler.receive((T) payload, new Context(client, client.field_1724));
        });
    }

    public static void send(class_8710 payload) {
        Network.sendToServer(payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(class_310 client, class_746 player) {
    }
}
