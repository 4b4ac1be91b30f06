/*
 * Stand-in for Minecraft's local client player, part of the stand-in host in stubs/; not the
 * project's code. Messages shown to the player (chat or action bar) are kept in order.
 */
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    public final List<class_2561> messages = new CopyOnWriteArrayList<>();

    public class_746(GameProfile profile) {
        super(profile);
    }

    public void method_7353(class_2561 message, boolean actionBar) {
        messages.add(message);
    }
}
