// Stand-in for Minecraft's MutableText (class_5250): a translation key with its arguments, or a
// literal. Keys resolve through assets/<namespace>/lang/en_us.json of the game and of every mod;
// %s and %N$s take the arguments, and an unknown key reads as itself.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;

public final class class_5250 implements class_2561 {
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?s|%%");
    private static final Map<String, String> LANGUAGE = loadLanguage();

    private final String key;
    private final String literal;
    private final Object[] args;

    class_5250(String key, String literal, Object[] args) {
        this.key = key;
        this.literal = literal;
        this.args = args;
    }

    @Override
    public String getString() {
        if (key == null) {
            return literal;
        }
        Matcher matcher = ARGUMENT.matcher(LANGUAGE.getOrDefault(key, key));
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String replacement = "%";
            if (!matcher.group().equals("%%")) {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                Object arg = index < args.length ? args[index] : "";
                replacement = arg instanceof class_2561 text ? text.getString() : String.valueOf(arg);
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    @Override
    public String toString() {
        return getString();
    }

    private static Map<String, String> loadLanguage() {
        List<String> namespaces = new ArrayList<>(List.of("minecraft"));
        namespaces.addAll(FabricLoader.getInstance().getModIds());
        Map<String, String> language = new HashMap<>();
        for (String namespace : namespaces) {
            // Only en_us files on the classpath are read, once when the class loads, while
            // Minecraft loads the selected language from its resource packs and reloads it when
            // that changes.
            try (InputStream in = class_5250.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
                if (in != null) {
                    language.putAll(new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                            new TypeToken<Map<String, String>>() { }.getType()));
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read the " + namespace + " language file", e);
            }
        }
        return language;
    }
}
