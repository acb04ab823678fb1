/*
 * Holds the mod's settings as one shared instance. load replaces that instance from a JSON file,
 * save writes it back with Gson, and the preset methods rewrite it in place. load reads each known
 * key through the typed get overloads, falls back to field defaults for anything missing or
 * malformed, and clamps numbers into fixed ranges. DETAILED and FOCUSED are folded into BALANCED,
 * so getHudPreset only ever yields COMPACT or BALANCED. Callers should go through get() each time,
 * because load and resetToDefaults swap in a new object rather than editing the old one.
 */
package com.tordebex.expviewer.config;

import com.tordebex.expviewer.platform.PlatformServices;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

public final class ExpViewerConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once when the class initializes, so PlatformServices.get() must already work the
     * first time any member here is touched.
     */
    private static final Path CONFIG_PATH = PlatformServices.get().getConfigDir().resolve("expviewer.json");

    public static final int MIN_NOTIFICATION_LINES = 0;
    public static final int MAX_NOTIFICATION_LINES = 10;

    public boolean modEnabled = true;
    public boolean showXpNotifications = true;
    public boolean showIcons = true;
    public boolean enableAnimations = true;
    public boolean useCustomFont = true;
    public boolean animateXpHudFade = true;
    public boolean animateNotificationStack = true;
    public boolean animateLevelUpEffects = true;
    public boolean animateHudHide = true;
    public boolean performanceMode = false;
    public boolean performanceHideNotificationIcons = true;
    public boolean performanceSimpleNotificationText = true;
    public int performanceRepairScanIntervalMs = 250;
    public boolean customHudLayoutPlanned = false;
    public boolean customHudColorPlanned = false;

    public int maxNotificationLines = 5;
    public int xpTextOffset = 9;
    public int notificationXOffset = 82;
    public int notificationBaseY = 52;
    public int notificationLineSpacing = 10;
    public int hudHideFadeMs = 220;
    /**
     * Stored as the enum constant's name so Gson writes a plain string; getHudPreset turns it back
     * and maps unusable names to BALANCED.
     */
    public String hudPreset = HudPreset.BALANCED.name();

    /**
     * Replaced wholesale by load and resetToDefaults; a reference taken from get() before either
     * call keeps pointing at the old object.
     */
    private static ExpViewerConfig INSTANCE = new ExpViewerConfig();

    public static ExpViewerConfig get() {
        return INSTANCE;
    }

    /**
     * A missing file is created from the current instance, which at startup holds the field
     * defaults. Any failure while reading or parsing, such as a root that is not a JSON object,
     * resets to defaults and overwrites the file.
     */
    public static void load() {
        if (!Files.exists(CONFIG_PATH)) {
            save();
            return;
        }

        try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            // Filled on a fresh object and published only at the end, so a failure partway never
            // exposes a half-read instance.
            ExpViewerConfig loaded = new ExpViewerConfig();
            loaded.modEnabled = get(json, "modEnabled", true);
            loaded.showXpNotifications = get(json, "showXpNotifications", true);
            loaded.showIcons = get(json, "showIcons", true);
            loaded.enableAnimations = get(json, "enableAnimations", true);
            loaded.useCustomFont = get(json, "useCustomFont", true);
            loaded.animateXpHudFade = get(json, "animateXpHudFade", true);
            loaded.animateNotificationStack = get(json, "animateNotificationStack", true);
            loaded.animateLevelUpEffects = get(json, "animateLevelUpEffects", true);
            loaded.animateHudHide = get(json, "animateHudHide", true);
            loaded.performanceMode = get(json, "performanceMode", false);
            loaded.performanceHideNotificationIcons = get(json, "performanceHideNotificationIcons", true);
            loaded.performanceSimpleNotificationText = get(json, "performanceSimpleNotificationText", true);
            // Each number is clamped after reading; for example a stored interval of 1000 becomes
            // 600 and 50 becomes 120.
            loaded.performanceRepairScanIntervalMs = clamp(get(json, "performanceRepairScanIntervalMs", 250), 120, 600);
            loaded.customHudLayoutPlanned = get(json, "customHudLayoutPlanned", false);
            loaded.customHudColorPlanned = get(json, "customHudColorPlanned", false);
            loaded.maxNotificationLines = clampLineCount(get(json, "maxNotificationLines", 5));
            loaded.xpTextOffset = clamp(get(json, "xpTextOffset", 9), -4, 16);
            loaded.notificationXOffset = clamp(get(json, "notificationXOffset", 82), 40, 160);
            loaded.notificationBaseY = clamp(get(json, "notificationBaseY", 52), 20, 120);
            loaded.notificationLineSpacing = clamp(get(json, "notificationLineSpacing", 10), 6, 24);
            loaded.hudHideFadeMs = clamp(get(json, "hudHideFadeMs", 220), 50, 1000);
            loaded.hudPreset = get(json, "hudPreset", HudPreset.BALANCED).name();
            // DETAILED and FOCUSED pass the enum lookup but are stored back as BALANCED.
            if (loaded.hudPreset.equals(HudPreset.DETAILED.name()) || loaded.hudPreset.equals(HudPreset.FOCUSED.name())) {
                loaded.hudPreset = HudPreset.BALANCED.name();
            }
            // A stored offset of exactly 6 under BALANCED becomes 9, the offset applyHudPreset
            // gives BALANCED; any other value is kept.
            if (loaded.xpTextOffset == 6 && getPresetNameSafe(loaded).equals(HudPreset.BALANCED.name())) {
                loaded.xpTextOffset = 9;
            }
            INSTANCE = loaded;
        } catch (Exception ignored) {
            INSTANCE = new ExpViewerConfig();
            save();
        }
    }

    /**
     * Gson writes every public instance field under its field name, which are the keys load reads,
     * and skips static fields by default. Write errors are swallowed, so a failed save goes
     * unreported and leaves memory unchanged.
     */
    public static void save() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
                GSON.toJson(INSTANCE, writer);
            }
        } catch (IOException ignored) {
        }
    }

    public static void resetToDefaults() {
        INSTANCE = new ExpViewerConfig();
        save();
    }

    /**
     * Missing keys, JSON nulls, arrays and objects all return the default; only a primitive is
     * converted.
     */
    private static boolean get(JsonObject object, String key, boolean defaultValue) {
        if (object == null || !object.has(key) || !object.get(key).isJsonPrimitive()) {
            return defaultValue;
        }
        try {
            return object.get(key).getAsBoolean();
        } catch (Exception ignored) {
            return defaultValue;
        }
    }

    /**
     * A primitive that is not a number, such as the string "abc", throws inside getAsInt and
     * yields the default.
     */
    private static int get(JsonObject object, String key, int defaultValue) {
        if (object == null || !object.has(key) || !object.get(key).isJsonPrimitive()) {
            return defaultValue;
        }
        try {
            return object.get(key).getAsInt();
        } catch (Exception ignored) {
            return defaultValue;
        }
    }

    /**
     * Keeps a line count within 0 to 10; for example 12 becomes 10 and -1 becomes 0.
     */
    public static int clampLineCount(int value) {
        if (value < MIN_NOTIFICATION_LINES) {
            return MIN_NOTIFICATION_LINES;
        }
        if (value > MAX_NOTIFICATION_LINES) {
            return MAX_NOTIFICATION_LINES;
        }
        return value;
    }

    public enum HudPreset {
        COMPACT,
        BALANCED,
        DETAILED,
        FOCUSED
    }

    /**
     * Reads the current instance on each call; a name that fails valueOf, including null, gives
     * BALANCED, as do DETAILED and FOCUSED.
     */
    public static HudPreset getHudPreset() {
        try {
            HudPreset preset = HudPreset.valueOf(get().hudPreset);
            if (preset == HudPreset.DETAILED || preset == HudPreset.FOCUSED) {
                return HudPreset.BALANCED;
            }
            return preset;
        } catch (Exception ignored) {
            return HudPreset.BALANCED;
        }
    }

    /**
     * Toggles between the two active presets: COMPACT goes to BALANCED and anything else goes to
     * COMPACT.
     */
    public static void cycleHudPreset() {
        HudPreset next = switch (getHudPreset()) {
            case COMPACT -> HudPreset.BALANCED;
            default -> HudPreset.COMPACT;
        };
        applyHudPreset(next);
    }

    /**
     * Edits the current instance in place, setting the layout fields and showIcons but not the
     * animation, performance or fade settings, then saves. A preset other than COMPACT or BALANCED
     * only changes the stored name, to BALANCED.
     */
    public static void applyHudPreset(HudPreset preset) {
        ExpViewerConfig config = get();
        config.hudPreset = preset.name();
        switch (preset) {
            case COMPACT -> {
                config.showIcons = false;
                config.maxNotificationLines = 3;
                config.xpTextOffset = 8;
                config.notificationXOffset = 72;
                config.notificationBaseY = 54;
                config.notificationLineSpacing = 9;
            }
            case BALANCED -> {
                config.showIcons = true;
                config.maxNotificationLines = 5;
                config.xpTextOffset = 9;
                config.notificationXOffset = 82;
                config.notificationBaseY = 52;
                config.notificationLineSpacing = 10;
            }
            default -> config.hudPreset = HudPreset.BALANCED.name();
        }
        // Re-clamps with the same bounds load uses, so this path ends inside the same ranges.
        config.maxNotificationLines = clampLineCount(config.maxNotificationLines);
        config.xpTextOffset = clamp(config.xpTextOffset, -4, 16);
        config.notificationXOffset = clamp(config.notificationXOffset, 40, 160);
        config.notificationBaseY = clamp(config.notificationBaseY, 20, 120);
        config.notificationLineSpacing = clamp(config.notificationLineSpacing, 6, 24);
        save();
    }

    /**
     * An unknown or differently cased name makes valueOf throw, which yields the default.
     */
    private static HudPreset get(JsonObject object, String key, HudPreset defaultValue) {
        if (object == null || !object.has(key) || !object.get(key).isJsonPrimitive()) {
            return defaultValue;
        }
        try {
            return HudPreset.valueOf(object.get(key).getAsString());
        } catch (Exception ignored) {
            return defaultValue;
        }
    }

    private static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    private static String getPresetNameSafe(ExpViewerConfig config) {
        if (config == null || config.hudPreset == null) {
            return HudPreset.BALANCED.name();
        }
        return config.hudPreset;
    }
}
