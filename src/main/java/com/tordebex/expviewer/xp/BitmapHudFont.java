/*
 * Measures and draws HUD text with a bitmap font whose glyphs come from a text description file
 * and one texture atlas. When that font can't be loaded, it falls back to the passed textRenderer.
 * The description is parsed lazily on the first call to any public method. The result, or null on
 * failure, is cached for the life of the class and is not retried. Width and drawing walk the
 * string one char at a time with the same pen-advance rules, so measured width matches how far
 * drawing moves. Glyph vertical offsets are normalized so the highest glyph top sits at the draw
 * y.
 */
package com.tordebex.expviewer.xp;

import com.tordebex.expviewer.util.DrawContextCompat;
import com.tordebex.expviewer.util.IdentifierCompat;
import com.tordebex.expviewer.util.RenderSystemCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_332;

public final class BitmapHudFont {
    private static final class_2960 FONT_META = IdentifierCompat.id("expviewer", "font/def.fnt");
    private static final class_2960 FONT_TEXTURE = IdentifierCompat.id("expviewer", "textures/font/def_1.png");
    /**
     * Spaces never look up a glyph; they always move the pen by this many pixels, even when the
     * description defines char 32.
     */
    private static final int DEFAULT_SPACE_ADVANCE = 3;
    /**
     * Chars with no glyph draw nothing and advance by this amount.
     */
    private static final int DEFAULT_MISSING_ADVANCE = 4;

    /**
     * Both fields are volatile so the unlocked fast path in getData sees the data. Data is written
     * before the flag, so a reader that sees the flag true also sees the data.
     */
    private static volatile FontData expviewer$data;
    private static volatile boolean expviewer$attemptedLoad = false;

    private BitmapHudFont() {
    }

    /**
     * Sums pen advances. With glyph 'a' at xAdvance 5 and 'b' at 6, "a b" measures 5 + 3 + 6 = 14.
     */
    public static int getTextWidth(String text, class_327 textRenderer) {
        FontData data = expviewer$getData();
        if (data == null) {
            return textRenderer.method_1727(text);
        }

        int width = 0;
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            if (c == ' ') {
                width += data.spaceAdvance;
                continue;
            }
            Glyph glyph = data.glyphs.get((int) c);
            width += glyph != null ? glyph.xAdvance : data.missingAdvance;
        }
        return width;
    }

    /**
     * With the bitmap font loaded, this is pixelHeight, the tallest normalized glyph bottom, not a
     * line height from the description.
     */
    public static int getTextHeight(class_327 textRenderer) {
        FontData data = expviewer$getData();
        return data != null ? data.pixelHeight : textRenderer.field_2000;
    }

    /**
     * Draws in two passes of logic: when no font data exists, it draws through the context in the
     * passed renderer without a shadow; otherwise it draws glyph quads from the atlas, tinted by
     * argb.
     */
    public static void drawText(class_332 context, class_327 textRenderer, String text, int x, int y, int argb) {
        FontData data = expviewer$getData();
        if (data == null) {
            context.method_51433(textRenderer, text, x, y, argb, false);
            return;
        }

        // A color whose alpha byte is 0 is treated as opaque RGB, so 0x00FF0000 draws as opaque
        // red.
        int color = argb;
        if ((color & 0xFF000000) == 0) {
            color |= 0xFF000000;
        }
        int alpha = color >>> 24 & 0xFF;
        if (alpha == 0) {
            return;
        }
        // The whole run uses a single shader tint made from the color channels, so the atlas
        // pixels supply only each glyph's shape and coverage.
        float red = ((color >>> 16) & 0xFF) / 255.0f;
        float green = ((color >>> 8) & 0xFF) / 255.0f;
        float blue = (color & 0xFF) / 255.0f;
        float texAlpha = alpha / 255.0f;

        int penX = x;
        RenderSystemCompat.enableBlend();
        RenderSystemCompat.defaultBlendFunc();
        RenderSystemCompat.setShaderColor(red, green, blue, texAlpha);
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            if (c == ' ') {
                penX += data.spaceAdvance;
                continue;
            }
            Glyph glyph = data.glyphs.get((int) c);
            if (glyph == null) {
                penX += data.missingAdvance;
                continue;
            }
            // The destination is the pen position plus xOffset, and y plus the normalized offset.
            // The source rectangle is the glyph's atlas cell, addressed within a textureWidth by
            // textureHeight atlas.
            DrawContextCompat.drawTexture(context, FONT_TEXTURE,
                    penX + glyph.xOffset, y + glyph.normalizedYOffset, glyph.width, glyph.height,
                    glyph.x, glyph.y, glyph.width, glyph.height, data.textureWidth, data.textureHeight);
            penX += glyph.xAdvance;
        }
        // Resets the tint to white so later draws are not colored by this text.
        RenderSystemCompat.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    /**
     * Uses double-checked locking so at most one thread runs the load, and later calls return the
     * cached result without locking.
     */
    private static FontData expviewer$getData() {
        if (expviewer$attemptedLoad) {
            return expviewer$data;
        }
        synchronized (BitmapHudFont.class) {
            if (expviewer$attemptedLoad) {
                return expviewer$data;
            }
            expviewer$data = expviewer$load();
            expviewer$attemptedLoad = true;
            return expviewer$data;
        }
    }

    /**
     * Returns null when the client, the resource manager or the description resource is absent,
     * when reading fails, or when no glyph parses. Any of these makes every public method use the
     * fallback renderer from then on.
     */
    private static FontData expviewer$load() {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return null;
        }
        class_3300 resourceManager = client.method_1478();
        if (resourceManager == null) {
            return null;
        }
        Optional<class_3298> metaResource = resourceManager.method_14486(FONT_META);
        if (!metaResource.isPresent()) {
            return null;
        }

        Map<Integer, Glyph> glyphs = new HashMap<>();
        // Defaults to a 128 by 128 atlas unless a "common" line supplies scaleW or scaleH.
        int texWidth = 128;
        int texHeight = 128;

        try (BufferedReader reader = metaResource.get().method_43039()) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("common ")) {
                    Map<String, String> fields = expviewer$parseFields(line);
                    texWidth = expviewer$parseInt(fields.get("scaleW"), texWidth);
                    texHeight = expviewer$parseInt(fields.get("scaleH"), texHeight);
                    continue;
                }
                if (!line.startsWith("char ")) {
                    continue;
                }
                Map<String, String> fields = expviewer$parseFields(line);
                // A char line whose id is missing, unparsable or negative is skipped. For a
                // duplicate id, the later line replaces the earlier one in the map.
                int id = expviewer$parseInt(fields.get("id"), -1);
                if (id < 0) {
                    continue;
                }
                int x = expviewer$parseInt(fields.get("x"), 0);
                int y = expviewer$parseInt(fields.get("y"), 0);
                int width = expviewer$parseInt(fields.get("width"), 0);
                int height = expviewer$parseInt(fields.get("height"), 0);
                int xOffset = expviewer$parseInt(fields.get("xoffset"), 0);
                int yOffset = expviewer$parseInt(fields.get("yoffset"), 0);
                // When xadvance is missing, the advance falls back to the glyph's own width.
                int xAdvance = expviewer$parseInt(fields.get("xadvance"), width);
                glyphs.put(id, new Glyph(x, y, width, height, xOffset, yOffset, xAdvance));
            }
        } catch (IOException e) {
            return null;
        }

        if (glyphs.isEmpty()) {
            return null;
        }

        // Offsets are shifted so the smallest becomes 0. For example, glyphs with yoffset 2 and
        // height 7, and yoffset 5 and height 4, become 0 and 3; both bottoms are 7, so pixelHeight
        // is 7.
        int minYOffset = Integer.MAX_VALUE;
        int maxBottom = 0;
        for (Glyph glyph : glyphs.values()) {
            if (glyph.yOffset < minYOffset) {
                minYOffset = glyph.yOffset;
            }
        }
        for (Glyph glyph : glyphs.values()) {
            glyph.normalizedYOffset = glyph.yOffset - minYOffset;
            int bottom = glyph.normalizedYOffset + glyph.height;
            if (bottom > maxBottom) {
                maxBottom = bottom;
            }
        }

        // The max keeps the height at least 1 even when every glyph has zero height.
        return new FontData(glyphs, texWidth, texHeight, DEFAULT_SPACE_ADVANCE, DEFAULT_MISSING_ADVANCE, Math.max(1, maxBottom));
    }

    /**
     * Skips the first token, which names the line type. Keeps only key=value tokens with a
     * non-empty key and value, and strips double quotes, so face="x" is stored as face=x.
     */
    private static Map<String, String> expviewer$parseFields(String line) {
        Map<String, String> fields = new HashMap<>();
        String[] tokens = line.split("\\s+");
        for (int i = 1; i < tokens.length; ++i) {
            String token = tokens[i];
            int eq = token.indexOf('=');
            if (eq <= 0 || eq >= token.length() - 1) {
                continue;
            }
            String key = token.substring(0, eq);
            String value = token.substring(eq + 1).replace("\"", "");
            fields.put(key, value);
        }
        return fields;
    }

    /**
     * Null, empty or non-numeric input returns the fallback instead of throwing.
     */
    private static int expviewer$parseInt(String value, int fallback) {
        if (value == null || value.isEmpty()) {
            return fallback;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Holds the parsed atlas metrics and glyph map. It is built once per load and only read
     * afterwards.
     */
    private static final class FontData {
        private final Map<Integer, Glyph> glyphs;
        private final int textureWidth;
        private final int textureHeight;
        private final int spaceAdvance;
        private final int missingAdvance;
        private final int pixelHeight;

        private FontData(Map<Integer, Glyph> glyphs, int textureWidth, int textureHeight, int spaceAdvance, int missingAdvance, int pixelHeight) {
            this.glyphs = glyphs;
            this.textureWidth = textureWidth;
            this.textureHeight = textureHeight;
            this.spaceAdvance = spaceAdvance;
            this.missingAdvance = missingAdvance;
            this.pixelHeight = pixelHeight;
        }
    }

    /**
     * Stores one glyph's atlas cell, its offsets and its advance, read directly from the
     * description.
     */
    private static final class Glyph {
        private final int x;
        private final int y;
        private final int width;
        private final int height;
        private final int xOffset;
        private final int yOffset;
        private final int xAdvance;
        /**
         * This is the only mutable field; load fills it after all glyphs are parsed, because it
         * depends on the minimum yoffset across the whole set.
         */
        private int normalizedYOffset;

        private Glyph(int x, int y, int width, int height, int xOffset, int yOffset, int xAdvance) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.xOffset = xOffset;
            this.yOffset = yOffset;
            this.xAdvance = xAdvance;
            this.normalizedYOffset = 0;
        }
    }
}
