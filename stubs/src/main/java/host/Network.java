/*
 * Part of the stand-in host in stubs/, not the project's code: the single-player connection in
 * one process. A server-to-client send reaches the receiver the client registered for that
 * payload type; a client-to-server send reaches the server's receiver with the player as context.
 * Payloads pass as objects.
 */
package host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class Network {
    private static final Map<class_8710.class_9154<?>, ServerPlayNetworking.PlayPayloadHandler<?>> SERVER_RECEIVERS = new ConcurrentHashMap<>();
    private static final Map<class_8710.class_9154<?>, Consumer<class_8710>> CLIENT_RECEIVERS = new ConcurrentHashMap<>();
    private static volatile class_3222 player;

    private Network() {
    }

    /** The player at the other end of the connection, or null when none is joined. */
    public static void connect(class_3222 joined) {
        player = joined;
    }

    public static void registerServerReceiver(class_8710.class_9154<?> type, ServerPlayNetworking.PlayPayloadHandler<?> handler) {
        SERVER_RECEIVERS.put(type, handler);
    }

    public static void registerClientReceiver(class_8710.class_9154<?> type, Consumer<class_8710> receiver) {
        CLIENT_RECEIVERS.put(type, receiver);
    }

    /** Host side: drops the client's receiver for a type and answers it, so a run can restore it. */
    public static Consumer<class_8710> removeClientReceiver(class_8710.class_9154<?> type) {
        return CLIENT_RECEIVERS.remove(type);
    }

    public static boolean clientCanReceive(class_8710.class_9154<?> type) {
        return CLIENT_RECEIVERS.containsKey(type);
    }

    public static void sendToClient(class_3222 target, class_8710 payload) {
        if (!PayloadTypeRegistry.playS2C().isRegistered(payload.method_56479())) {
            throw new IllegalArgumentException("Payload type not registered for server to client: " + payload.method_56479().comp_2242());
        }
        Consumer<class_8710> receiver = CLIENT_RECEIVERS.get(payload.method_56479());
        if (receiver != null && target == player) {
            receiver.accept(payload);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void sendToServer(class_8710 payload) {
        if (!PayloadTypeRegistry.playC2S().isRegistered(payload.method_56479())) {
            throw new IllegalArgumentException("Payload type not registered for client to server: " + payload.method_56479().comp_2242());
        }
        ServerPlayNetworking.PlayPayloadHandler handler = SERVER_RECEIVERS.get(payload.method_56479());
        class_3222 sender = player;
        if (handler != null && sender != null) {
            handler.receive(payload, new ServerPlayNetworking.Context(sender.field_13995, sender));
        }
    }
}
