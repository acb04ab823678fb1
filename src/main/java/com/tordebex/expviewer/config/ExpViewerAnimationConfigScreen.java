/*
 * Edits three animation flags in ExpViewerConfig through toggle buttons, plus a Done button.
 * method_25426 sizes the column and row spacing from the screen size and places the toggles one
 * gap apart. Each click flips a flag, relabels its button from the new value and saves. Closing
 * saves again and returns to the parent screen. Rendering draws the background through whichever
 * reflected signature exists, before the widgets and the title.
 */
package com.tordebex.expviewer.config;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;

public class ExpViewerAnimationConfigScreen extends class_437 {
    private static final int CONTROL_WIDTH = 280;
    private static final int CONTROL_HEIGHT = 24;
    private static final int CONTROL_GAP = 26;
    private static final int START_Y = 54;
    private static final int DONE_BUTTON_WIDTH = 200;

    private static final Method EXPVIEWER_BG_RENDER_NEW = expviewer$resolveBackgroundMethod(true);
    private static final Method EXPVIEWER_BG_RENDER_OLD = expviewer$resolveBackgroundMethod(false);

    private final class_437 parent;

    /**
     * These are set in method_25426 and read by expviewer$createToggleButton, so they must be
     * computed before the buttons are built.
     */
    private int expviewer$controlX;
    private int expviewer$controlWidth;
    private int expviewer$rowGap;
    private int expviewer$startY;

    public ExpViewerAnimationConfigScreen(class_437 parent) {
        super(class_2561.method_43471("expviewer.config.animations_details_title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        int centerX = this.field_22789 / 2;
        // The width is 280 at most, the screen width minus 20 below that, and never under 220.
        expviewer$controlWidth = Math.min(CONTROL_WIDTH, Math.max(220, this.field_22789 - 20));
        expviewer$controlX = centerX - expviewer$controlWidth / 2;
        // The gap stays between 20 and 26. For example, height 250 gives (250 - 100) / 6 = 25.
        expviewer$rowGap = Math.max(20, Math.min(CONTROL_GAP, (this.field_22790 - 100) / 6));
        // Keeps four gaps, one control and a 26 pixel margin on screen, within 34..54. Height 250
        // with gap 25 gives 250 - 100 - 24 - 26 = 100, which is capped at 54.
        expviewer$startY = Math.max(34, Math.min(START_Y, this.field_22790 - expviewer$rowGap * 4 - CONTROL_HEIGHT - 26));

        class_4185 xpFadeToggle = expviewer$createToggleButton(
                expviewer$startY,
                class_2561.method_43471("expviewer.config.anim_xp_fade_label"),
                () -> ExpViewerConfig.get().animateXpHudFade,
                () -> ExpViewerConfig.get().animateXpHudFade = !ExpViewerConfig.get().animateXpHudFade
        );
        this.method_37063(xpFadeToggle);

        class_4185 stackToggle = expviewer$createToggleButton(
                expviewer$startY + expviewer$rowGap,
                class_2561.method_43471("expviewer.config.anim_notifications_label"),
                () -> ExpViewerConfig.get().animateNotificationStack,
                () -> ExpViewerConfig.get().animateNotificationStack = !ExpViewerConfig.get().animateNotificationStack
        );
        this.method_37063(stackToggle);

        class_4185 levelUpToggle = expviewer$createToggleButton(
                expviewer$startY + expviewer$rowGap * 2,
                class_2561.method_43471("expviewer.config.anim_level_effects_label"),
                () -> ExpViewerConfig.get().animateLevelUpEffects,
                () -> ExpViewerConfig.get().animateLevelUpEffects = !ExpViewerConfig.get().animateLevelUpEffects
        );
        this.method_37063(levelUpToggle);

        int doneWidth = Math.min(DONE_BUTTON_WIDTH, expviewer$controlWidth);
        // Done sits four gaps down, which leaves one empty row after the third toggle.
        this.method_37063(class_4185.method_46430(class_5244.field_24334, button -> this.method_25419())
                .method_46434(centerX - doneWidth / 2, expviewer$startY + expviewer$rowGap * 4, doneWidth, CONTROL_HEIGHT)
                .method_46431());
    }

    @Override
    public void method_25419() {
        // Saves again before returning to the parent, even though each toggle already saved when
        // it was clicked.
        ExpViewerConfig.save();
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        expviewer$renderBackgroundCompat(context, mouseX, mouseY, delta);
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 20, 0xFFFFFF);
    }

    private class_4185 expviewer$createToggleButton(int y, class_2561 base, BooleanSupplier getter, Runnable toggle) {
        // The label is built from the getter's value and rebuilt after the toggle runs, so it
        // always shows the state after the click.
        return class_4185.method_46430(expviewer$buildToggleText(base, getter.getAsBoolean()), button -> {
            toggle.run();
            button.method_25355(expviewer$buildToggleText(base, getter.getAsBoolean()));
            ExpViewerConfig.save();
        }).method_46434(expviewer$controlX, y, expviewer$controlWidth, CONTROL_HEIGHT).method_46431();
    }

    private class_2561 expviewer$buildToggleText(class_2561 base, boolean value) {
        class_2561 stateText = value ? class_5244.field_24332 : class_5244.field_24333;
        // Combines the base label and the state text through the options.generic_value key.
        return class_2561.method_43469("options.generic_value", base, stateText);
    }

    private void expviewer$renderBackgroundCompat(class_332 context, int mouseX, int mouseY, float delta) {
        // Prefers the four-argument signature and returns once it succeeds. On a missing method or
        // a reflective failure it falls back to the one-argument form, and if both fail it draws
        // no background.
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
     * Returns null instead of throwing when the lookup fails, so the static fields can always be
     * initialised.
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
}
