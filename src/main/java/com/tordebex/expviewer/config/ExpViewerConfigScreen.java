/*
 * Builds the mod's main settings menu. init sizes a one- or two-column layout from the screen
 * dimensions, then adds two setting toggles, buttons that open sub-screens with this screen as
 * parent, a preset cycler, a reset button and a done button. Every button except reset and done is
 * also kept in expviewer$scrollingButtons, whose labels are recomputed on each render and scrolled
 * as a marquee when too wide. Each frame draws the background, fades the widgets in over the first
 * 300 ms after init, then draws the logo and title at full opacity. Toggle presses save at once,
 * and closing saves again before returning to the parent.
 */
package com.tordebex.expviewer.config;

import com.tordebex.expviewer.util.DrawContextCompat;
import com.tordebex.expviewer.util.IdentifierCompat;
import com.tordebex.expviewer.util.RenderSystemCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_5244;

public class ExpViewerConfigScreen extends class_437 {
    private static final int CONTROL_WIDTH = 460;
    private static final int CONTROL_HEIGHT = 24;
    private static final int MIN_COLUMN_WIDTH = 160;
    private static final int COLUMN_GAP = 12;
    private static final int CONTROL_GAP = 26;
    private static final int LOGO_SIZE = 144;
    private static final int TOP_PADDING = 24;
    private static final int DONE_BUTTON_WIDTH = 200;
    private static final int APPEAR_ANIM_DURATION_MS = 300;
    /**
     * Source region of the background texture, stretched across the whole screen whatever its
     * aspect ratio.
     */
    private static final int BACKGROUND_WIDTH = 1920;
    private static final int BACKGROUND_HEIGHT = 1080;
    private static final int LOGO_TEXTURE_SIZE = 256;
    private static final class_2960 CONFIG_BACKGROUND_TEXTURE = IdentifierCompat.id("expviewer", "textures/gui/config_background.png");
    private static final class_2960 CONFIG_LOGO_TEXTURE = IdentifierCompat.id("expviewer", "textures/gui/config_logo.png");
    /**
     * Looked up once when the class initializes; either may be null on a game version that lacks
     * that form.
     */
    private static final Method EXPVIEWER_BG_RENDER_NEW = expviewer$resolveBackgroundMethod(true);
    private static final Method EXPVIEWER_BG_RENDER_OLD = expviewer$resolveBackgroundMethod(false);

    /**
     * Screen reopened by method_25419; its type also decides the custom background in
     * expviewer$shouldUseCustomBackground.
     */
    private final class_437 parent;
    private int expviewer$controlX;
    private int expviewer$startY;
    private int expviewer$columnWidth;
    private int expviewer$controlAreaWidth;
    private int expviewer$controlGap;
    private int expviewer$logoSize = LOGO_SIZE;
    private boolean expviewer$twoColumns;
    private boolean expviewer$useCustomBackground;
    /**
     * Cleared at the start of each init, so rebuilding the screen drops entries for discarded
     * buttons.
     */
    private final List<ScrollingEntry> expviewer$scrollingButtons = new ArrayList<>();
    /**
     * Time of the last init, from which expviewer$getAppearProgress measures the fade-in.
     */
    private long expviewer$menuOpenMs;

    public ExpViewerConfigScreen(class_437 parent) {
        super(class_2561.method_43471("expviewer.config.title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        int centerX = field_22789 / 2;

        // Example for a 427 by 240 screen: logo max(72, 60) = 72, gap max(20, min(26, 13)) = 20,
        // area min(460, max(240, 407)) = 407, which is at least 332, so two columns of (407 - 12)
        // / 2 = 197 start at x 213 - 203 = 10.
        expviewer$logoSize = Math.min(LOGO_SIZE, Math.max(72, field_22790 / 4));
        expviewer$controlGap = Math.max(20, Math.min(CONTROL_GAP, (field_22790 - 120) / 9));
        expviewer$controlAreaWidth = Math.min(CONTROL_WIDTH, Math.max(240, field_22789 - 20));
        expviewer$twoColumns = expviewer$controlAreaWidth >= (MIN_COLUMN_WIDTH * 2 + COLUMN_GAP);
        if (!expviewer$twoColumns) {
            expviewer$controlAreaWidth = Math.max(220, field_22789 - 20);
        }
        expviewer$columnWidth = expviewer$twoColumns ? ((expviewer$controlAreaWidth - COLUMN_GAP) / 2) : expviewer$controlAreaWidth;
        expviewer$controlX = centerX - expviewer$controlAreaWidth / 2;
        // Continuing the example: preferred start 24 + 72 + 24 = 120, reserved height 20 * 7 + 24
        // + 12 = 176, so the start y is max(34, min(120, 240 - 176)) = 64. Short screens pull the
        // controls up, but never above 34.
        int preferredStartY = TOP_PADDING + expviewer$logoSize + TOP_PADDING;
        int estimatedRows = expviewer$twoColumns ? 7 : 12;
        int doneAreaHeight = expviewer$controlGap * estimatedRows + CONTROL_HEIGHT + 12;
        expviewer$startY = Math.max(34, Math.min(preferredStartY, field_22790 - doneAreaHeight));
        // Chosen once per init, not per frame.
        expviewer$useCustomBackground = expviewer$shouldUseCustomBackground();
        expviewer$menuOpenMs = class_156.method_658();
        expviewer$scrollingButtons.clear();

        int secondColumnX = expviewer$controlX + expviewer$columnWidth + COLUMN_GAP;
        // row counts rows down from expviewer$startY; in two columns a pair shares a row and row
        // advances once after the second button, while in one column each button advances it.
        int row = 0;

        expviewer$createScrollingToggleButton(
                expviewer$startY + row * expviewer$controlGap,
                expviewer$controlX,
                class_2561.method_43471("expviewer.config.mod_enabled_label"),
                () -> ExpViewerConfig.get().modEnabled,
                () -> ExpViewerConfig.get().modEnabled = !ExpViewerConfig.get().modEnabled);

        if (expviewer$twoColumns) {
            expviewer$createScrollingToggleButton(
                    expviewer$startY + row * expviewer$controlGap,
                    secondColumnX,
                    class_2561.method_43471("expviewer.config.animations_label"),
                    () -> ExpViewerConfig.get().enableAnimations,
                    () -> ExpViewerConfig.get().enableAnimations = !ExpViewerConfig.get().enableAnimations);
            row++;
        } else {
            row++;
            expviewer$createScrollingToggleButton(
                    expviewer$startY + row * expviewer$controlGap,
                    expviewer$controlX,
                    class_2561.method_43471("expviewer.config.animations_label"),
                    () -> ExpViewerConfig.get().enableAnimations,
                    () -> ExpViewerConfig.get().enableAnimations = !ExpViewerConfig.get().enableAnimations);
            row++;
        }

        expviewer$createScrollingActionButton(
                expviewer$startY + row * expviewer$controlGap,
                expviewer$controlX,
                class_2561.method_43471("expviewer.config.group.general_open_label"),
                button -> {
                    // The press does nothing while field_22787 is null; the same guard applies to
                    // each sub-screen button.
                    if (this.field_22787 != null) {
                        this.field_22787.method_1507(new ExpViewerGeneralConfigScreen(this));
                    }
                });

        if (expviewer$twoColumns) {
            expviewer$createScrollingActionButton(
                    expviewer$startY + row * expviewer$controlGap,
                    secondColumnX,
                    class_2561.method_43471("expviewer.config.group.hud_open_label"),
                    button -> {
                        if (this.field_22787 != null) {
                            this.field_22787.method_1507(new ExpViewerAdvancedConfigScreen(this));
                        }
                    });
            row++;
        } else {
            row++;
            expviewer$createScrollingActionButton(
                    expviewer$startY + row * expviewer$controlGap,
                    expviewer$controlX,
                    class_2561.method_43471("expviewer.config.group.hud_open_label"),
                    button -> {
                        if (this.field_22787 != null) {
                            this.field_22787.method_1507(new ExpViewerAdvancedConfigScreen(this));
                        }
                    });
            row++;
        }

        expviewer$createScrollingActionButton(
                expviewer$startY + row * expviewer$controlGap,
                expviewer$controlX,
                class_2561.method_43471("expviewer.config.animations_details_open_label"),
                button -> {
                    if (this.field_22787 != null) {
                        this.field_22787.method_1507(new ExpViewerAnimationConfigScreen(this));
                    }
                });

        if (expviewer$twoColumns) {
            expviewer$createScrollingActionButton(
                    expviewer$startY + row * expviewer$controlGap,
                    secondColumnX,
                    class_2561.method_43471("expviewer.config.group.system_open_label"),
                    button -> {
                        if (this.field_22787 != null) {
                            this.field_22787.method_1507(new ExpViewerSystemConfigScreen(this));
                        }
                    });
            row++;
        } else {
            row++;
            expviewer$createScrollingActionButton(
                    expviewer$startY + row * expviewer$controlGap,
                    expviewer$controlX,
                    class_2561.method_43471("expviewer.config.group.system_open_label"),
                    button -> {
                        if (this.field_22787 != null) {
                            this.field_22787.method_1507(new ExpViewerSystemConfigScreen(this));
                        }
                    });
            row++;
        }

        expviewer$createScrollingActionButton(
                expviewer$startY + row * expviewer$controlGap,
                expviewer$controlX,
                class_2561.method_43471("expviewer.config.session_label"),
                button -> {
                    if (this.field_22787 != null) {
                        this.field_22787.method_1507(new ExpViewerSessionScreen(this));
                    }
                });

        // This label is computed once and its entry's supplier returns that fixed text, so after
        // cycling, method_41843 is called to rebuild the widgets with the new preset name; init
        // then also restarts the fade-in.
        if (expviewer$twoColumns) {
            expviewer$createScrollingActionButton(
                    expviewer$startY + row * expviewer$controlGap,
                    secondColumnX,
                    expviewer$getPresetLabel(),
                    button -> {
                        ExpViewerConfig.cycleHudPreset();
                        this.method_41843();
                    });
            row++;
        } else {
            row++;
            expviewer$createScrollingActionButton(
                    expviewer$startY + row * expviewer$controlGap,
                    expviewer$controlX,
                    expviewer$getPresetLabel(),
                    button -> {
                        ExpViewerConfig.cycleHudPreset();
                        this.method_41843();
                    });
            row++;
        }

        // Reset spans the full control area and is left out of the marquee list, so its label is
        // never shortened or scrolled.
        method_37063(class_4185.method_46430(
                        class_2561.method_43471("expviewer.config.reset"),
                        button -> {
                            ExpViewerConfig.resetToDefaults();
                            this.method_41843();
                        })
                .method_46434(expviewer$controlX, expviewer$startY + row * expviewer$controlGap, expviewer$controlAreaWidth, CONTROL_HEIGHT)
                .method_46431());
        row++;

        // In two columns the buttons fill five rows, so in the example the done button sits one
        // gap lower at 64 + 6 * 20 = 184, unless that passes 240 - 30 = 210.
        int doneButtonY = Math.min(field_22790 - CONTROL_HEIGHT - 6, expviewer$startY + row * expviewer$controlGap + expviewer$controlGap);
        int doneButtonWidth = Math.min(DONE_BUTTON_WIDTH, expviewer$controlAreaWidth);
        method_37063(class_4185.method_46430(class_5244.field_24334, button -> method_25419())
                .method_46434(centerX - doneButtonWidth / 2, doneButtonY, doneButtonWidth, CONTROL_HEIGHT)
                .method_46431());
    }

    /**
     * Writes every setting currently in memory when this menu closes; the parent is opened only
     * when field_22787 is set.
     */
    @Override
    public void method_25419() {
        ExpViewerConfig.save();
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }

    /**
     * Labels are updated before the widgets are drawn so this frame shows them. The shader alpha
     * is lowered only around the superclass draw to fade the widgets, then restored to 1 so the
     * logo and title stay opaque.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        expviewer$renderBackground(context, mouseX, mouseY, delta);
        expviewer$updateScrollingButtonLabels();
        float appearProgress = expviewer$getAppearProgress();
        RenderSystemCompat.setShaderColor(1.0F, 1.0F, 1.0F, appearProgress);
        super.method_25394(context, mouseX, mouseY, delta);
        RenderSystemCompat.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        expviewer$renderLogo(context);
        // Title centered 6 px below the logo; with a 72 logo it sits at y 102, above the controls'
        // preferred start of 120.
        context.method_27534(field_22793, field_22785, field_22789 / 2, TOP_PADDING + expviewer$logoSize + 6, 0xFFFFFF);
    }

    /**
     * The game's own background is drawn first; the custom texture is blended over it only when
     * init chose it.
     */
    private void expviewer$renderBackground(class_332 context, int mouseX, int mouseY, float delta) {
        expviewer$renderBackgroundCompat(context, mouseX, mouseY, delta);
        if (!expviewer$useCustomBackground) {
            return;
        }
        RenderSystemCompat.enableBlend();
        RenderSystemCompat.defaultBlendFunc();
        RenderSystemCompat.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        DrawContextCompat.drawTexture(
                context,
                CONFIG_BACKGROUND_TEXTURE,
                0,
                0,
                field_22789,
                field_22790,
                0.0F,
                0.0F,
                BACKGROUND_WIDTH,
                BACKGROUND_HEIGHT,
                BACKGROUND_WIDTH,
                BACKGROUND_HEIGHT);
        RenderSystemCompat.disableBlend();
    }

    /**
     * Scales the whole 256 by 256 logo texture to expviewer$logoSize, centered horizontally at
     * TOP_PADDING.
     */
    private void expviewer$renderLogo(class_332 context) {
        int logoX = field_22789 / 2 - expviewer$logoSize / 2;
        RenderSystemCompat.enableBlend();
        RenderSystemCompat.defaultBlendFunc();
        RenderSystemCompat.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        DrawContextCompat.drawTexture(
                context,
                CONFIG_LOGO_TEXTURE,
                logoX,
                TOP_PADDING,
                expviewer$logoSize,
                expviewer$logoSize,
                0.0F,
                0.0F,
                LOGO_TEXTURE_SIZE,
                LOGO_TEXTURE_SIZE,
                LOGO_TEXTURE_SIZE,
                LOGO_TEXTURE_SIZE);
        RenderSystemCompat.disableBlend();
    }

    /**
     * The supplier is evaluated again on every render, so the label follows the setting's current
     * value rather than its value at creation; each press runs the toggle and then saves.
     */
    private class_4185 expviewer$createScrollingToggleButton(int y, int x, class_2561 label, BooleanSupplier valueSupplier, Runnable onPress) {
        Supplier<class_2561> textSupplier = () -> expviewer$buildToggleText(label, valueSupplier.getAsBoolean());
        class_4185 button = class_4185.method_46430(textSupplier.get(), action -> {
                    onPress.run();
                    ExpViewerConfig.save();
                })
                .method_46434(x, y, expviewer$columnWidth, CONTROL_HEIGHT)
                .method_46431();
        expviewer$scrollingButtons.add(new ScrollingEntry(button, textSupplier));
        return method_37063(button);
    }

    /**
     * The text is fixed; the entry exists so that long labels still get the marquee.
     */
    private class_4185 expviewer$createScrollingActionButton(int y, int x, class_2561 text, class_4185.class_4241 onPress) {
        class_4185 button = class_4185.method_46430(text, onPress)
                .method_46434(x, y, expviewer$columnWidth, CONTROL_HEIGHT)
                .method_46431();
        expviewer$scrollingButtons.add(new ScrollingEntry(button, () -> text));
        return method_37063(button);
    }

    /**
     * Fills the game's "options.generic_value" pattern with the label and the on or off text.
     */
    private class_2561 expviewer$buildToggleText(class_2561 label, boolean value) {
        class_2561 valueText = value ? class_5244.field_24332 : class_5244.field_24333;
        return class_2561.method_43469("options.generic_value", label, valueText);
    }

    private class_2561 expviewer$getPresetLabel() {
        return class_2561.method_43469(
                "expviewer.config.hud_preset_label",
                class_2561.method_43471("expviewer.config.hud_preset." + ExpViewerConfig.getHudPreset().name().toLowerCase()));
    }

    /**
     * Example: at 150 ms progress 0.5 eases to 0.5, at 75 ms 0.25 eases to 0.0625 * 2.5 = 0.15625,
     * and from 300 ms on it stays 1.
     */
    private float expviewer$getAppearProgress() {
        long now = class_156.method_658();
        long elapsed = now - expviewer$menuOpenMs;
        float progress = class_3532.method_15363(elapsed / (float) APPEAR_ANIM_DURATION_MS, 0.0F, 1.0F);
        // Smoothstep easing
        return progress * progress * (3.0F - 2.0F * progress);
    }

    /**
     * Skipped until field_22793 is set. The available width is the button width minus 10, at least
     * 8, so a 197-wide column gives 187. Labels that fit are set in full with their styling, while
     * wider ones are replaced by a plain literal built from getString, which carries no styling.
     */
    private void expviewer$updateScrollingButtonLabels() {
        if (field_22793 == null) {
            return;
        }
        long now = class_156.method_658();
        for (int i = 0; i < expviewer$scrollingButtons.size(); i++) {
            ScrollingEntry entry = expviewer$scrollingButtons.get(i);
            class_2561 full = entry.fullText.get();
            int availableWidth = Math.max(8, entry.button.method_25368() - 10);
            String text = full.getString();
            if (field_22793.method_1727(text) <= availableWidth) {
                entry.button.method_25355(full);
                continue;
            }
            String scrolled = expviewer$scrollText(text, availableWidth, now);
            entry.button.method_25355(class_2561.method_43470(scrolled));
        }
    }

    // Marquee: rotates the looped text by one character every 120 ms and trims it to the available width
    private String expviewer$scrollText(String text, int availableWidth, long nowMs) {
        if (text.isEmpty()) {
            return text;
        }
        // Example: a 20-character text loops to 45 characters; at 1200 ms the shift is 10 % 45 =
        // 10, so the view starts at the eleventh character and wraps through the spaces back to
        // the start.
        String separator = "     ";
        String looped = text + separator + text;
        int shift = (int) ((nowMs / 120L) % looped.length());
        String shifted = looped.substring(shift) + looped.substring(0, shift);
        String trimmed = field_22793.method_27523(shifted, availableWidth);
        // When the width cannot hold even one character, the trimmed text is empty and the first
        // character of the original is shown instead.
        if (trimmed.isEmpty()) {
            return text.substring(0, 1);
        }
        return trimmed;
    }

    // Calls whichever renderBackground signature the running game version provides
    private void expviewer$renderBackgroundCompat(class_332 context, int mouseX, int mouseY, float delta) {
        // The four-argument form is tried first. Any reflective failure, including an exception
        // thrown inside the call, falls through to the one-argument form; if both are null, no
        // game background is drawn.
        if (EXPVIEWER_BG_RENDER_NEW != null) {
            try {
                EXPVIEWER_BG_RENDER_NEW.invoke(this, context, mouseX, mouseY, delta);
                return;
            } catch (ReflectiveOperationException ignored) {
            }
        }
        if (EXPVIEWER_BG_RENDER_OLD != null) {
            try {
                EXPVIEWER_BG_RENDER_OLD.invoke(this, context);
            } catch (ReflectiveOperationException ignored) {
            }
        }
    }

    /**
     * Decided at init: false without field_22787, true when the parent is a class_442, otherwise
     * true only when field_22787.field_1687 is null.
     */
    private boolean expviewer$shouldUseCustomBackground() {
        if (field_22787 == null) {
            return false;
        }
        if (this.parent instanceof class_442) {
            return true;
        }
        return this.field_22787.field_1687 == null;
    }

    /**
     * The four-argument form is looked up by the literal name "renderBackground", the one-argument
     * form by its intermediary name method_25420; each is null when absent at runtime.
     */
    private static Method expviewer$resolveBackgroundMethod(boolean newSignature) {
        try {
            if (newSignature) {
                return class_437.class.getMethod("renderBackground", class_332.class, int.class, int.class, float.class);
            }
            return class_437.class.getMethod("method_25420", class_332.class);
        } catch (NoSuchMethodException ignored) {
            return null;
        }
    }

    /**
     * Pairs a button with the supplier of its full, unshortened label.
     */
    private static final class ScrollingEntry {
        private final class_4185 button;
        private final Supplier<class_2561> fullText;

        private ScrollingEntry(class_4185 button, Supplier<class_2561> fullText) {
            this.button = button;
            this.fullText = fullText;
        }
    }
}
