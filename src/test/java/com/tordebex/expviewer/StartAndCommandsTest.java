package com.tordebex.expviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartAndCommandsTest {
    @TempDir
    Path gameDir;

    @Test
    void startWritesTheDefaultConfigWhenMissing() throws Exception {
        StandInClient.run(gameDir);

        JsonObject config = StandInClient.readJson(gameDir, "expviewer.json");
        assertTrue(config.get("modEnabled").getAsBoolean());
        assertEquals("BALANCED", config.get("hudPreset").getAsString());
        assertEquals(220, config.get("hudHideFadeMs").getAsInt());
        assertEquals(5, config.get("maxNotificationLines").getAsInt());
    }

    @Test
    void startReadsAPresentConfigClampedMigratedAndBalanced() throws Exception {
        // Each bad value pairs with an assertion below: an unknown preset name, a fade above the
        // range, negative lines, a far-off x offset and a non-number interval. showIcons is a
        // valid value that must pass through unchanged.
        StandInClient.writeConfig(gameDir, "{\"hudPreset\": \"DETAILED\", \"hudHideFadeMs\": 5000,"
                + " \"maxNotificationLines\": -3, \"notificationXOffset\": 999, \"xpTextOffset\": 6,"
                + " \"performanceRepairScanIntervalMs\": \"fast\", \"showIcons\": false}");

        // Closing the config screen saves what was loaded.
        StandInClient.run(gameDir, "chat /expviewer_config", "esc");

        JsonObject config = StandInClient.readJson(gameDir, "expviewer.json");
        assertEquals("BALANCED", config.get("hudPreset").getAsString());
        // Out-of-range numbers end at the nearest limit: 5000 becomes 1000, -3 becomes 0 and 999
        // becomes 160. The word "fast" falls back to the 250 default.
        assertEquals(1000, config.get("hudHideFadeMs").getAsInt());
        assertEquals(0, config.get("maxNotificationLines").getAsInt());
        assertEquals(160, config.get("notificationXOffset").getAsInt());
        assertEquals(9, config.get("xpTextOffset").getAsInt());
        assertEquals(250, config.get("performanceRepairScanIntervalMs").getAsInt());
        assertFalse(config.get("showIcons").getAsBoolean());
    }

    @Test
    void startReplacesAConfigThatIsNotAJsonObjectWithTheDefaults() throws Exception {
        StandInClient.writeConfig(gameDir, "[1, 2");

        StandInClient.run(gameDir);

        JsonObject config = StandInClient.readJson(gameDir, "expviewer.json");
        assertEquals("BALANCED", config.get("hudPreset").getAsString());
        // The custom font is on in the defaults, which is why HudTest turns it off before its text
        // checks.
        assertTrue(config.get("useCustomFont").getAsBoolean());
    }

    @Test
    void hudKeyTogglesHiddenAndVisibleOnTheActionBar() throws Exception {
        // The two ticks in a row must report nothing new, so the action bar shows one message per
        // key press, not one per tick.
        List<String> out = StandInClient.run(gameDir, "key 72", "tick", "tick", "key 72", "tick");

        assertEquals(List.of("[actionbar] XP HUD hidden", "[actionbar] XP HUD visible"),
                out.stream().filter(line -> line.startsWith("[actionbar]")).toList());
    }

    @Test
    void configReloadAndPresetCommands() throws Exception {
        // With no argument the preset command cycles, so the default Balanced becomes Compact, and
        // Compact turns the icons off.
        List<String> out = StandInClient.run(gameDir, "chat /expviewer_config reload", "chat /expviewer_preset");

        assertTrue(out.contains("[chat] ExpViewer config reloaded"));
        assertTrue(out.contains("[chat] HUD preset: Compact"));
        JsonObject config = StandInClient.readJson(gameDir, "expviewer.json");
        assertEquals("COMPACT", config.get("hudPreset").getAsString());
        assertFalse(config.get("showIcons").getAsBoolean());

        // Starting from the saved Compact, the bare command cycles back to Balanced. Naming the
        // current preset keeps it, and naming compact sets it, which stores an x offset of 72.
        out = StandInClient.run(gameDir, "chat /expviewer_preset", "chat /expviewer_preset balanced", "chat /expviewer_preset compact");

        assertEquals(List.of("[chat] HUD preset: Balanced", "[chat] HUD preset: Balanced", "[chat] HUD preset: Compact"),
                out.stream().filter(line -> line.startsWith("[chat]")).toList());
        assertEquals(72, StandInClient.readJson(gameDir, "expviewer.json").get("notificationXOffset").getAsInt());
    }

    @Test
    void historyCommandsExportImportAndClear() throws Exception {
        // The first import fails because no session file exists yet. At 13 points for level 3 and
        // 15 for level 4, 0.5 to 0.9 gains about 5, and the rest of level 3 plus half of level 4
        // is about 2 + 7 = 9.
        List<String> out = StandInClient.run(gameDir, "chat /expviewer_history import", "xp 3 0.5", "xp 3 0.9",
                "xp 4 0.5", "chat /expviewer_history export", "chat /expviewer_history clear",
                "chat /expviewer_history import", "chat /expviewer_history export");

        assertEquals(List.of("[chat] Session history import failed", "[chat] Session history exported",
                        "[chat] Session history cleared", "[chat] Session history imported", "[chat] Session history exported"),
                out.stream().filter(line -> line.startsWith("[chat]")).toList());
        JsonObject session = StandInClient.readJson(gameDir, "expviewer-session.json");
        // The totals survive the clear because the import reads back the file written before it.
        assertEquals(5 + 9, session.getAsJsonObject("stats").get("totalGained").getAsInt());
        // Newest first, as the first export wrote it, after the import in between.
        assertEquals(List.of("GAIN 9", "GAIN 5"), StandInClient.exportedHistory(gameDir));
    }

    @Test
    void testCommandsAnswerOnlyInTheDevelopmentEnvironment() throws Exception {
        String[] commands = {"chat /expviewer_test all", "chat /expviewer_test gain", "chat /expviewer_test mending_armor",
                "chat /expviewer_test mending_tool", "chat /expviewer_test enchant", "chat /expviewer_test anvil_armor",
                "chat /expviewer_test anvil_tool"};

        // The enchant test command reports its kind as "enchant_spend", unlike the others, which
        // echo the word typed.
        assertEquals(List.of("[chat] Queued every test notification", "[chat] Queued test notification: gain",
                        "[chat] Queued test notification: mending_armor", "[chat] Queued test notification: mending_tool",
                        "[chat] Queued test notification: enchant_spend", "[chat] Queued test notification: anvil_armor",
                        "[chat] Queued test notification: anvil_tool"),
                StandInClient.run(gameDir, true, commands).stream().filter(line -> line.startsWith("[chat]")).toList());
        // Outside the development environment the commands are not there, so the first input is
        // refused by the dispatcher, whose message quotes it without the slash.
        assertEquals("[chat] Unknown or incomplete command: expviewer_test all",
                StandInClient.run(gameDir, false, commands).stream().filter(line -> line.startsWith("[chat]")).findFirst().orElseThrow());
    }
}
