package com.tordebex.expviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HudTest {
    /**
     * Prefix of every texture draw line; after it come the path under textures/, the position, the
     * size, uv, region and alpha, as the full lines in the layout tests show.
     */
    private static final String TEXTURES = "[draw] texture expviewer:textures/";

    @TempDir
    Path gameDir;

    /**
     * The default config has the custom font on (see StartAndCommandsTest), which draws glyph
     * textures instead of "[draw] text" lines, so the text checks here need it off; tests that
     * write their own config replace this file.
     */
    @BeforeEach
    void drawTextWithTheTextRenderer() throws Exception {
        StandInClient.writeConfig(gameDir, "{\"useCustomFont\": false}");
    }

    @Test
    void xpGainShowsAPlusNotificationWithTheGainIconAndEntersHistory() throws Exception {
        // At level 5 a level holds 17 points, as the "10 / 17" text in the balanced test shows, so
        // going from 0.2 to 0.6 covers about 3 to 10 points, which is the +7 asserted below.
        List<String> out = StandInClient.run(gameDir, "xp 5 0.2", "xp 5 0.6", "wait 200", "render",
                "chat /expviewer_history export");

        assertTrue(out.stream().anyMatch(line -> line.startsWith("[draw] text \"+7\" 283 ")), String.join("\n", out));
        assertTrue(out.stream().anyMatch(line -> line.startsWith(TEXTURES + "gui/xp_gain_icon.png 297 ")));
        // The history array is newest first, so index 0 is the entry for this gain.
        JsonElement entry = StandInClient.readJson(gameDir, "expviewer-session.json").getAsJsonArray("history").get(0);
        assertEquals(7, entry.getAsJsonObject().get("amount").getAsInt());
        assertTrue(entry.getAsJsonObject().get("gain").getAsBoolean());
    }

    @Test
    void dropsCountAsSpendsOnlyWhileEnchantingOrAfterACapturedAnvilRepair() throws Exception {
        // Drops of 30 to 27 while enchanting and one level at each anvil capture become entries;
        // the drops to 26 (anvil open, nothing captured yet), 24 (capture already used) and 22 (no
        // screen open) must leave no entry, which the three-entry history below proves.
        List<String> out = StandInClient.run(gameDir,
                "open enchant", "xp 30 0", "xp 27 0",
                "open anvil", "xp 26 0",
                "anvil diamond_chestplate 10 4 armor", "render", "xp 25 0", "xp 24 0",
                "wait 200", "anvil diamond_pickaxe 10 4", "render", "xp 23 0",
                "open none", "xp 22 0", "render",
                "chat /expviewer_history export");

        assertTrue(out.stream().anyMatch(line -> line.startsWith(TEXTURES + "gui/enchant_spend_icon.png ")));
        assertTrue(out.stream().anyMatch(line -> line.startsWith(TEXTURES + "gui/anvil_spend_icon.png ")));
        // Spend lines are drawn in the red colour at x 283, and notifications stack 10 pixels
        // apart, at y 183 and 173.
        assertTrue(out.containsAll(List.of("[draw] text \"-3\" 283 183 #9BFF4848", "[draw] text \"-1\" 283 173 #9BFF4848")),
                String.join("\n", out));
        // Newest first: the tool repair, then the armor repair, then the 3-level enchanting spend,
        // all in one list.
        assertEquals(List.of("ANVIL_TOOL 1", "ANVIL_ARMOR 1", "ENCHANT_SPEND 3"), StandInClient.exportedHistory(gameDir));
    }

    @Test
    void mendingItemsThatLoseDamageShowArmorAndToolRepairs() throws Exception {
        // The mending pickaxe loses 5 damage and the mending helmet 10; the asserted -3 and -5 are
        // half of those, rounded up. The sword has no mending, so its 10 lost damage must not
        // show.
        List<String> out = StandInClient.run(gameDir,
                "item 0 diamond_pickaxe 50 mending", "item 1 iron_sword 50", "item 36 iron_helmet 40 mending armor",
                "render",
                "item 0 diamond_pickaxe 45 mending", "item 1 iron_sword 40", "item 36 iron_helmet 30 mending armor",
                "wait 120", "render", "wait 200", "render");

        assertTrue(out.containsAll(List.of("[draw] text \"-3\" 283 183 #9BD8E45A", "[draw] text \"-5\" 283 173 #9BD8E45A")),
                String.join("\n", out));
        // The tool icon shares the tool text's line at y 183, the armor icon the armor line at y
        // 173, both at x 297, to the right of the text.
        assertTrue(out.stream().anyMatch(line -> line.startsWith(TEXTURES + "gui/repair_tool_icon.png 297 183 ")));
        assertTrue(out.stream().anyMatch(line -> line.startsWith(TEXTURES + "gui/repair_armor_icon.png 297 173 ")));
        // Both notifications are drawn in each of the two later renders, so halving the count of
        // "-" texts gives 2 notifications, none for the sword.
        assertEquals(2, out.stream().filter(line -> line.startsWith("[draw] text \"-")).count() / 2);
    }

    @Test
    void balancedHudDrawsTheXpTextBetweenTheLinesAndItsOwnLevelNumber() throws Exception {
        List<String> out = StandInClient.run(gameDir, "xp 5 0.6", "render");

        // Compared with the disabled-mod test, the vanilla bars and tooltip sit 8 pixels higher.
        // The text sits between the two 64-pixel lines (x 124 to 188 and 238 to 302). The level
        // number is drawn four times in black, one pixel off left, right, down and up, and then
        // once in green on top.
        assertEquals(List.of(
                "[draw] vanilla status_bars 122 193",
                "[draw] vanilla experience_bar 122 203",
                TEXTURES + "gui/line_left.png 124 214 64 2 uv 0 0 region 64 2 of 64 2 alpha 1.00",
                TEXTURES + "gui/line_right.png 238 214 64 2 uv 0 0 region 64 2 of 64 2 alpha 1.00",
                "[draw] text \"10 / 17\" 192 211 #FFD5D701",
                "[draw] text \"5\" 211 196 #FF000000",
                "[draw] text \"5\" 209 196 #FF000000",
                "[draw] text \"5\" 210 197 #FF000000",
                "[draw] text \"5\" 210 195 #FF000000",
                "[draw] text \"5\" 210 196 #FF80FF20",
                "[draw] vanilla held_item_tooltip 213 173"), drawn(out));
    }

    @Test
    void disabledModLeavesTheVanillaHudAsItIs() throws Exception {
        StandInClient.writeConfig(gameDir, "{\"modEnabled\": false}");

        List<String> out = StandInClient.run(gameDir, "xp 5 0.6", "render");

        // Reference positions for the unchanged vanilla HUD, which the balanced, compact and
        // hidden tests compare against.
        assertEquals(List.of("[draw] vanilla status_bars 122 201", "[draw] vanilla experience_bar 122 211",
                "[draw] vanilla level \"5\" 210 205", "[draw] vanilla held_item_tooltip 213 181"), drawn(out));
    }

    @Test
    void compactHudDrawsItsOwnBarInsteadOfTheVanillaOne() throws Exception {
        List<String> out = StandInClient.run(gameDir, "chat /expviewer_preset compact", "xp 5 0.6", "render");

        // No vanilla experience bar here. The progress strip is 85 of the background's 142 pixels,
        // 142 × 0.6 = 85.2 cut to 85. The "10 / 17" text sits left of the bar at x 120, and the
        // tooltip is lifted 5 pixels instead of 8.
        assertEquals(List.of(
                "[draw] vanilla status_bars 122 204",
                TEXTURES + "gui/experience_bar_background.png 142 210 142 5 uv 0 0 region 142 5 of 142 5 alpha 1.00",
                TEXTURES + "gui/experience_bar_progress.png 142 210 85 5 uv 0 0 region 85 5 of 142 5 alpha 1.00",
                "[draw] text \"10 / 17\" 120 210 #FF80FF20",
                "[draw] text \"5\" 211 204 #FF000000",
                "[draw] text \"5\" 209 204 #FF000000",
                "[draw] text \"5\" 210 205 #FF000000",
                "[draw] text \"5\" 210 203 #FF000000",
                "[draw] text \"5\" 210 204 #FF80FF20",
                "[draw] vanilla held_item_tooltip 213 176"), drawn(out));
    }

    @Test
    void levelRiseGlowsThenSendsUpParticles() throws Exception {
        // Level 5 to 6 is a level rise. The render 100 ms after it shows the glow, and the render
        // 300 ms later comes after it; particles are only checked to appear in some frame.
        List<String> out = StandInClient.run(gameDir, "xp 5 0.5", "render", "xp 6 0.1", "render", "wait 100", "render",
                "wait 300", "render");

        assertTrue(out.contains(TEXTURES + "gui/level_glow.png 193 178 41 41 uv 0 0 region 41 41 of 41 41 alpha 0.23"),
                String.join("\n", out));
        assertTrue(out.stream().anyMatch(line -> line.startsWith(TEXTURES + "gui/level_particle.png ")));
    }

    @Test
    void hiddenHudFadesOutAndLeavesTheVanillaPiecesInPlace() throws Exception {
        // Key 72 is the key that hides the HUD (see the action bar test); the tick lets the client
        // handle the press before the next render.
        List<String> out = StandInClient.run(gameDir, "chat /expviewer_preset compact", "xp 5 0.6", "render",
                "key 72", "tick", "render", "wait 100", "render", "wait 200", "render");
        List<String> frames = drawn(out);
        // A render that leaves everything to vanilla prints exactly four draws, so the last four
        // lines are the final frame.
        List<String> lastFrame = frames.subList(frames.size() - 4, frames.size());

        assertEquals(List.of("[draw] vanilla status_bars 122 201", "[draw] vanilla experience_bar 122 211",
                "[draw] vanilla level \"5\" 210 205", "[draw] vanilla held_item_tooltip 213 181"), lastFrame);
        // While fading, the HUD pieces are no longer lifted and the frame is not shifted down.
        assertEquals(3, out.stream().filter(line -> line.equals("[draw] vanilla held_item_tooltip 213 181")).count());
    }

    @Test
    void customFontDrawsHudTextAsGlyphs() throws Exception {
        // Replaces the font-off config from the setup, so this run falls back to the custom font.
        StandInClient.writeConfig(gameDir, "{\"useCustomFont\": true}");

        List<String> out = StandInClient.run(gameDir, "xp 5 0.6", "render");

        assertFalse(out.stream().anyMatch(line -> line.startsWith("[draw] text ")));
        // Each glyph is a 5 by 7 cell cut from a 128 by 8 sheet and placed at its own x on the
        // text's line at y 211; no text line may be printed at all.
        assertTrue(out.containsAll(List.of(
                TEXTURES + "font/def_1.png 195 211 5 7 uv 6 0 region 5 7 of 128 8 alpha 1.00",
                TEXTURES + "font/def_1.png 201 211 5 7 uv 0 0 region 5 7 of 128 8 alpha 1.00",
                TEXTURES + "font/def_1.png 210 211 5 7 uv 72 0 region 5 7 of 128 8 alpha 1.00")), String.join("\n", out));
    }

    /**
     * Keeps only draw lines, dropping the widget, screen, chat and action bar lines the client
     * also prints.
     */
    private static List<String> drawn(List<String> out) {
        return out.stream().filter(line -> line.startsWith("[draw]")).toList();
    }
}
