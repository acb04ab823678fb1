// Stand-in for Fabric Loader's FabricLoader: the game directory, the development flag and the
// entrypoints read from every fabric.mod.json. The launcher fills it before the game starts.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of("run");
    private final List<String> modIds = new ArrayList<>();
    private final Map<String, List<String>> entrypoints = new LinkedHashMap<>();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public boolean isDevelopmentEnvironment() {
        return Boolean.getBoolean("fabric.development");
    }

    /**
     * Creates one instance of each class named under the key, loaded by the game's class loader.
     */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> instances = new ArrayList<>();
        for (String className : entrypoints.getOrDefault(key, List.of())) {
            try {
                Class<?> cls = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
                instances.add(type.cast(cls.getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create entrypoint " + className, e);
            }
        }
        return instances;
    }

    public List<String> getModIds() {
        return modIds;
    }

    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir;
    }

    public void addMod(String id) {
        modIds.add(id);
    }

    public void addEntrypoint(String key, String className) {
        entrypoints.computeIfAbsent(key, k -> new ArrayList<>()).add(className);
    }
}
