// Stand-in for Fabric Loader's launcher: reads every fabric.mod.json on the class path, boots the
// real Mixin library with the mixin configs they name, and starts the stand-in game through a class
// loader that hands every game and mod class to Mixin's transformer.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class Launcher {
    private static final String[] PARENT_PACKAGES = {
            "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "org.objectweb.asm.",
            "com.google.", "net.fabricmc.loader.", "net.fabricmc.api."
    };
    private static final GameClassLoader GAME_LOADER = new GameClassLoader(Launcher.class.getClassLoader());

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        FabricLoader loader = FabricLoader.getInstance();
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) {
                loader.setGameDir(Path.of(args[i + 1]));
            }
        }
        List<String> mixinConfigs = readModFiles(loader);

        MixinBootstrap.init();
        // The side is always CLIENT here, while Fabric Loader sets it from the environment it is
        // launched in.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (String config : mixinConfigs) {
            Mixins.addConfiguration(config);
        }
        StandInMixinService service = (StandInMixinService) MixinService.getService();
        service.enterDefaultPhase();
        GAME_LOADER.transformer = service.createTransformer();

        Thread.currentThread().setContextClassLoader(GAME_LOADER);
        Class.forName("net.minecraft.client.main.Main", true, GAME_LOADER)
                .getMethod("main", String[].class)
                .invoke(null, (Object) args);
    }

    static ClassLoader gameLoader() {
        return GAME_LOADER;
    }

    private static List<String> readModFiles(FabricLoader loader) throws IOException {
        List<String> mixinConfigs = new ArrayList<>();
        // Mod metadata comes only from fabric.mod.json files on the class path; Fabric Loader also
        // discovers mod jars in the game directory's mods folder.
        Enumeration<URL> files = Launcher.class.getClassLoader().getResources("fabric.mod.json");
        while (files.hasMoreElements()) {
            JsonObject mod;
            try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                mod = JsonParser.parseReader(reader).getAsJsonObject();
            }
            loader.addMod(mod.get("id").getAsString());
            if (mod.has("entrypoints")) {
                for (Map.Entry<String, JsonElement> entry : mod.getAsJsonObject("entrypoints").entrySet()) {
                    for (JsonElement value : entry.getValue().getAsJsonArray()) {
                        // For an object entry only "value" is read and any "adapter" is ignored,
                        // whereas Fabric Loader hands such entries to the named language adapter.
                        loader.addEntrypoint(entry.getKey(), value.isJsonObject()
                                ? value.getAsJsonObject().get("value").getAsString() : value.getAsString());
                    }
                }
            }
            if (mod.has("mixins")) {
                for (JsonElement config : mod.getAsJsonArray("mixins")) {
                    // For an object entry only "config" is read, so its "environment" is ignored
                    // and every config is added, whereas Fabric Loader skips configs meant for the
                    // other side.
                    mixinConfigs.add(config.isJsonObject()
                            ? config.getAsJsonObject().get("config").getAsString() : config.getAsString());
                }
            }
        }
        return mixinConfigs;
    }

    /**
     * Defines the game's and the mods' classes itself, each after Mixin's transformer has seen its
     * bytes; the JDK, Mixin, ASM, Gson and the loader come from the parent.
     */
    static final class GameClassLoader extends ClassLoader {
        private IMixinTransformer transformer;

        GameClassLoader(ClassLoader parent) {
            super("game", parent);
        }

        static boolean isParentClass(String name) {
            for (String prefix : PARENT_PACKAGES) {
                if (name.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (isParentClass(name)) {
                return super.loadClass(name, resolve);
            }
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                if (loaded == null) {
                    byte[] bytes = readClassBytes(name);
                    if (bytes == null) {
                        throw new ClassNotFoundException(name);
                    }
                    if (transformer != null) {
                        bytes = transformer.transformClassBytes(name, name, bytes);
                    }
                    loaded = defineClass(name, bytes, 0, bytes.length);
                }
                if (resolve) {
                    resolveClass(loaded);
                }
                return loaded;
            }
        }

        static byte[] readClassBytes(String name) throws ClassNotFoundException {
            String path = name.replace('.', '/') + ".class";
            try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream(path)) {
                return in == null ? null : in.readAllBytes();
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
        }
    }
}
