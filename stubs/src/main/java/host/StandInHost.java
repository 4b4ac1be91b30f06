/*
 * Part of the stand-in host in stubs/, not the project's code: does Fabric's part of a start. It
 * reads fabric.mod.json from the class path, creates and calls the main entrypoints, then the
 * client ones, fires the core shader registration, starts the stand-in server, joins one player
 * and runs ticks on demand. One host lives per process, as the mods keep their state in statics.
 */
package host;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.CoreShaderRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_5944;
import net.minecraft.server.MinecraftServer;

public final class StandInHost {
    public static final UUID PLAYER_ID = UUID.fromString("00000000-0000-4000-8000-000000000001");
    private static StandInHost instance;

    public final MinecraftServer server = new MinecraftServer();
    public final class_3222 player = new class_3222(server, new GameProfile(PLAYER_ID, "Player"));
    /** The stand-in client, made before the client entrypoints run. */
    public final class_310 client = class_310.start();

    private StandInHost() {
    }

    /** Starts the host once per process and answers it. */
    public static synchronized StandInHost get() {
        if (instance == null) {
            instance = new StandInHost();
            instance.start();
        }
        return instance;
    }

    private void start() {
        List<JsonObject> mods = readModFiles();
        for (JsonObject mod : mods) {
            FabricLoader.getInstance().markLoaded(mod.get("id").getAsString());
        }
        for (String className : entrypoints(mods, "main")) {
            create(className, ModInitializer.class).onInitialize();
        }
        for (String className : entrypoints(mods, "client")) {
            create(className, ClientModInitializer.class).onInitializeClient();
        }
        // The game loads its core shaders with its resources, once the client is up.
        CoreShaderRegistrationCallback.EVENT.fire(listener -> listener.registerShaders(
                (id, vertexFormat, loadCallback) -> loadCallback.accept(new class_5944(id))));
        join();
    }

    /** Joins the player (again, after disconnect): connection join events on both sides. */
    public void join() {
        server.method_3760().add(player);
        Network.connect(player);
        class_3244 handler = new class_3244(player);
        ServerPlayConnectionEvents.JOIN.fire(listener -> listener.onPlayReady(handler, payload -> ServerPlayNetworking.send(player, payload), server));
        client.joinWorld(player.method_7334());
    }

    /** The player leaves: connection disconnect events on both sides. */
    public void disconnect() {
        class_3244 handler = new class_3244(player);
        ServerPlayConnectionEvents.DISCONNECT.fire(listener -> listener.onPlayDisconnect(handler, server));
        client.disconnect();
        server.method_3760().remove(player);
        Network.connect(null);
    }

    /** One tick: queued tasks, end-of-tick events on server and client, one frame. */
    public void tick() {
        server.runTasks();
        ServerTickEvents.END_SERVER_TICK.fire(listener -> listener.onEndTick(server));
        client.tick();
        client.render();
    }

    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            tick();
        }
    }

    private static List<JsonObject> readModFiles() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(StandInHost.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Cannot read fabric.mod.json", exception);
        }
        return mods;
    }

    private static List<String> entrypoints(List<JsonObject> mods, String kind) {
        List<String> classNames = new ArrayList<>();
        for (JsonObject mod : mods) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints != null && entrypoints.has(kind)) {
                for (JsonElement entry : entrypoints.getAsJsonArray(kind)) {
                    classNames.add(entry.getAsString());
                }
            }
        }
        return classNames;
    }

    private static <T> T create(String className, Class<T> type) {
        try {
            return type.cast(Class.forName(className).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot create entrypoint " + className, exception);
        }
    }
}
