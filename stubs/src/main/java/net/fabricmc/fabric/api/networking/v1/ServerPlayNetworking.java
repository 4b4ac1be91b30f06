/*
 * Stand-in for Fabric's server play networking, part of the stand-in host in stubs/; not the
 * project's code. Sends go through the in-process connection (host.Network).
 */
package net.fabricmc.fabric.api.networking.v1;

import host.Network;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    public static <T extends class_8710> void registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        Network.registerServerReceiver(type, handler);
    }

    public static void send(class_3222 player, class_8710 payload) {
        Network.sendToClient(player, payload);
    }

    public static boolean canSend(class_3222 player, class_8710.class_9154<?> type) {
        return Network.clientCanReceive(type);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(MinecraftServer server, class_3222 player) {
    }
}
