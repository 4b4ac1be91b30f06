/*
 * Stand-in for Fabric's loader, part of the stand-in host in stubs/; not the project's code. The
 * config directory is config/ under the working directory; the loaded mods are the ones whose
 * fabric.mod.json the launcher read, plus any the host marks as loaded.
 */
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final Set<String> loadedMods = ConcurrentHashMap.newKeySet();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return Path.of("config").toAbsolutePath();
    }

    public boolean isModLoaded(String id) {
        return loadedMods.contains(id);
    }

    /** Host side: marks a mod as loaded. */
    public void markLoaded(String id) {
        loadedMods.add(id);
    }

    /** Host side: marks a mod as not loaded. */
    public void unmarkLoaded(String id) {
        loadedMods.remove(id);
    }
}
