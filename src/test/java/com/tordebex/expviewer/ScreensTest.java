package com.tordebex.expviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScreensTest {
    private static final String OPEN_GENERAL = "click 20 90";
    private static final String OPEN_HUD = "click 230 90";
    private static final String OPEN_ANIMATIONS = "click 20 110";
    private static final String OPEN_SYSTEM = "click 230 110";
    /** What the host's renderBackground draws; each screen asks for it when it renders. */
    private static final String BACKGROUND = "[draw] vanilla background 0 0";

    @TempDir
    Path gameDir;

    @Test
    void mainScreenListsItsControlsTogglesAndSavesOnDone() throws Exception {
        // Clicking (20, 70) hits "Mod Enabled" at (10, 64) and (150, 190) hits "Done" at (113,
        // 184); the second "screen" shows the toggled label.
        List<String> out = StandInClient.run(gameDir, "chat /expviewer_config", "screen",
                "click 20 70", "render", "screen", "click 150 190");

        assertTrue(out.containsAll(List.of(BACKGROUND,
                "[widget] button \"Mod Enabled: ON\" 10 64 197 24 active",
                "[widget] button \"Animations: ON\" 219 64 197 24 active",
                "[widget] button \"General...\" 10 84 197 24 active",
                "[widget] button \"HUD...\" 219 84 197 24 active",
                "[widget] button \"Animations...\" 10 104 197 24 active",
                "[widget] button \"System...\" 219 104 197 24 active",
                "[widget] button \"Session...\" 10 124 197 24 active",
                "[widget] button \"HUD Preset: Balanced\" 219 124 197 24 active",
                "[widget] button \"Reset to Defaults\" 10 144 407 24 active",
                "[widget] button \"Done\" 113 184 200 24 active",
                "[widget] button \"Mod Enabled: OFF\" 10 64 197 24 active")), String.join("\n", out));
        // Done goes back to the game, not to the chat screen the command was typed in.
        assertEquals("[screen] none", out.get(out.size() - 1));
        // The OFF state reached the file, so Done writes the config.
        assertFalse(StandInClient.readJson(gameDir, "expviewer.json").get("modEnabled").getAsBoolean());
    }

    @Test
    void generalScreenTogglesNotificationsAndTurnsTheLineLimitOff() throws Exception {
        // Clicking (60, 60) toggles notifications. Clicking (57, 130), 4 pixels into the 320-wide
        // slider, drags Max Lines to its low end, shown as "Off" and stored as 0. Clicking (150,
        // 180) is the sub-screen's Done.
        List<String> out = StandInClient.run(gameDir, "chat /expviewer_config", OPEN_GENERAL, "click 60 60",
                "click 57 130", "screen", "render", "click 150 180");

        assertTrue(out.containsAll(List.of("[screen] ExpViewerGeneralConfigScreen: General", BACKGROUND,
                "[widget] button \"XP Notifications: OFF\" 53 54 320 20 active",
                "[widget] slider \"Max Lines: Off\" 53 126 320 20 active")), String.join("\n", out));
        // The General screen's Done returns to the main config screen, which printed this line
        // last, not to the game.
        assertEquals("[screen] ExpViewerConfigScreen: ExpViewer Settings", out.get(out.size() - 1));
        JsonObject config = StandInClient.readJson(gameDir, "expviewer.json");
        assertFalse(config.get("showXpNotifications").getAsBoolean());
        assertEquals(0, config.get("maxNotificationLines").getAsInt());
    }

    @Test
    void hudScreenSetsTheXpOffsetAndTheHideFadeAndShowsItsSections() throws Exception {
        // Clicking x 213 is 170 of the slider's 340 pixels from x 43, its midpoint, which reads as
        // offset 6; (60, 90) toggles the fade button at (43, 86).
        List<String> out = StandInClient.run(gameDir, "chat /expviewer_config", OPEN_HUD, "click 213 55", "click 60 90",
                "screen", "render");

        // The two experimental buttons must stay inactive. The section headers are drawn at x 43
        // above their widgets, at y 20, 110 and 182.
        assertTrue(out.containsAll(List.of(BACKGROUND, "[widget] slider \"XP Text Offset: 6\" 43 50 340 20 active",
                "[widget] button \"Fade When Hiding: OFF\" 43 86 340 20 active",
                "[widget] button \"Custom Layout (coming later)\" 43 194 340 20 inactive",
                "[widget] button \"Custom Colors (coming later)\" 43 212 340 20 inactive",
                "[draw] text \"HUD\" 43 20 #00D7E28D",
                "[draw] text \"Notifications\" 43 110 #00D7E28D",
                "[draw] text \"Experimental\" 43 182 #00D7E28D")), String.join("\n", out));
        JsonObject config = StandInClient.readJson(gameDir, "expviewer.json");
        assertEquals(6, config.get("xpTextOffset").getAsInt());
        assertFalse(config.get("animateHudHide").getAsBoolean());
    }

    @Test
    void animationsScreenTogglesTheXpFade() throws Exception {
        // (80, 60) falls in the first of three 24-pixel-tall buttons stacked from y 54; only that
        // one changes.
        List<String> out = StandInClient.run(gameDir, "chat /expviewer_config", OPEN_ANIMATIONS, "click 80 60", "screen", "render");

        assertTrue(out.containsAll(List.of(BACKGROUND, "[widget] button \"XP Text Fade: OFF\" 73 54 280 24 active",
                "[widget] button \"Notification Stack: ON\" 73 77 280 24 active",
                "[widget] button \"Level-Up Effects: ON\" 73 100 280 24 active")), String.join("\n", out));
        assertFalse(StandInClient.readJson(gameDir, "expviewer.json").get("animateXpHudFade").getAsBoolean());
    }

    @Test
    void systemScreenTurnsOnPerformanceModeAndSetsTheScanInterval() throws Exception {
        // (60, 56) toggles Performance Mode. (47, 116) is 4 pixels into the 340-wide scan slider,
        // at its low end, which is 120 ms.
        List<String> out = StandInClient.run(gameDir, "chat /expviewer_config", OPEN_SYSTEM, "click 60 56", "click 47 116",
                "screen", "render");

        assertTrue(out.containsAll(List.of(BACKGROUND, "[widget] button \"Performance Mode: ON\" 43 52 340 20 active",
                "[widget] slider \"Repair Scan Interval: 120 ms\" 43 112 340 20 active")), String.join("\n", out));
        JsonObject config = StandInClient.readJson(gameDir, "expviewer.json");
        assertTrue(config.get("performanceMode").getAsBoolean());
        assertEquals(120, config.get("performanceRepairScanIntervalMs").getAsInt());
    }

    @Test
    void presetButtonsCycleThePresetAndResetRestoresTheDefaults() throws Exception {
        // (230, 130) hits the main screen's preset button. The HUD screen has its own preset
        // button at (43, 32), and clicking it twice cycles past Balanced and back to Compact.
        List<String> out = StandInClient.run(gameDir, "chat /expviewer_config", "click 230 130", "screen", OPEN_HUD,
                "click 60 36", "click 60 36", "screen");

        assertTrue(out.contains("[widget] button \"HUD Preset: Compact\" 219 124 197 24 active"), String.join("\n", out));
        assertTrue(out.contains("[widget] button \"HUD Preset: Compact\" 43 32 340 20 active"));
        assertEquals("COMPACT", StandInClient.readJson(gameDir, "expviewer.json").get("hudPreset").getAsString());

        // Same game folder, so this run starts from the Compact file written above. (20, 70) turns
        // the mod off, and (20, 150) hits the wide "Reset to Defaults" button, which brings back
        // both ON and Balanced.
        out = StandInClient.run(gameDir, "chat /expviewer_config", "click 20 70", "click 20 150", "render", "screen");

        assertTrue(out.contains("[widget] button \"Mod Enabled: ON\" 10 64 197 24 active"), String.join("\n", out));
        JsonObject config = StandInClient.readJson(gameDir, "expviewer.json");
        // No Done is clicked in this run, yet the file already holds the defaults.
        assertTrue(config.get("modEnabled").getAsBoolean());
        assertEquals("BALANCED", config.get("hudPreset").getAsString());
    }

    @Test
    void sessionScreenShowsStatsAndHistoryAndItsButtonsSetTheStatus() throws Exception {
        // The 0.2 to 0.6 rise at level 5 gives +7. The drop from level 5 to 4 with enchanting open
        // is a 1-level spend, so Net is 6 and the gain streak falls to 0 with a best of 7. The
        // three clicks at y 195 hit the screen's bottom buttons.
        List<String> out = StandInClient.run(gameDir, "xp 5 0.2", "xp 5 0.6", "open enchant", "xp 4 0.6",
                "chat /expviewer_history", "render", "click 60 195", "render", "click 170 195", "render",
                "click 290 195", "render");

        // History lines list newest first, so the spend is above the gain, each in its kind's
        // colour.
        assertTrue(out.containsAll(List.of("[screen] ExpViewerSessionScreen: XP Session", BACKGROUND,
                "[draw] text \"Gained: 7\" 10 58 #007CD86B",
                "[draw] text \"Spent: 1\" 10 68 #00FF7B7B",
                "[draw] text \"Net: 6\" 10 78 #00F0E070",
                "[draw] text \"Gain streak: 0 (best 7)\" 10 88 #00CFCFCF",
                "[draw] text \"Largest gain: 7, largest spend: 1\" 10 98 #00CFCFCF",
                "[draw] text \"-1 enchanting\" 10 126 #00FF7B7B",
                "[draw] text \"+7 XP gained\" 10 136 #007CD86B",
                "[draw] text \"Session cleared\" 168 174 #00D5D5D5")), String.join("\n", out));
        assertTrue(out.stream().anyMatch(line -> line.startsWith("[draw] text \"Exported to ")));
        assertTrue(out.stream().anyMatch(line -> line.startsWith("[draw] text \"Imported from ")));
        // Four renders and three "+7" lines: the history is missing from exactly one frame, the
        // one after the clear. The import then restores it from the file the export wrote.
        assertEquals(1, out.stream().filter(line -> line.startsWith("[draw] text \"Session cleared")).count());
        assertEquals(3, out.stream().filter(line -> line.startsWith("[draw] text \"+7 XP gained")).count());
    }

    @Test
    void pauseMenuSessionButtonOpensTheSessionScreen() throws Exception {
        // (350, 15) hits the "XP Session" button the pause menu gets at (299, 8), and (200, 220)
        // is the session screen's Done.
        List<String> out = StandInClient.run(gameDir, "open pause", "screen", "click 350 15", "click 200 220", "screen");

        // Once before the session screen, and again after its Done returns to the same pause menu.
        assertEquals(2, out.stream().filter(line -> line.equals("[widget] button \"XP Session\" 299 8 120 20 active")).count(),
                String.join("\n", out));
        assertTrue(out.contains("[screen] ExpViewerSessionScreen: XP Session"));

        StandInClient.writeConfig(gameDir, "{\"modEnabled\": false}");
        // With the mod off in the config, the pause menu gets no session button at all.
        assertFalse(StandInClient.run(gameDir, "open pause", "screen").stream().anyMatch(line -> line.contains("XP Session")));
    }

    @Test
    void modMenuOpensTheConfigScreenOverTheOpenScreen() throws Exception {
        // "modmenu" opens the config screen over the pause menu, and its Done at (150, 190) goes
        // back to that parent, not to the game.
        List<String> out = StandInClient.run(gameDir, "open pause", "modmenu", "click 150 190");

        assertEquals(List.of("[screen] class_433: Game Menu", "[screen] ExpViewerConfigScreen: ExpViewer Settings",
                "[screen] class_433: Game Menu"), out.stream().filter(line -> line.startsWith("[screen]")).toList());
    }
}
