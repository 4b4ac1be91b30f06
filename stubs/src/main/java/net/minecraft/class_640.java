/*
 * Stand-in for Minecraft's player list entry, part of the stand-in host in stubs/; not the
 * project's code. It keeps the player's profile; its skin is the default one for that id.
 */
package net.minecraft;

import com.mojang.authlib.GameProfile;

public final class class_640 {
    private final GameProfile profile;

    public class_640(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile profile() {
        return profile;
    }

    public class_8685 method_52810() {
        return class_1068.method_4648(profile.getId());
    }
}
