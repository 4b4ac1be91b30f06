/*
 * Stand-in for Fabric's packet sender, part of the stand-in host in stubs/; not the project's
 * code.
 */
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_8710;

@FunctionalInterface
public interface PacketSender {
    void sendPacket(class_8710 payload);
}
