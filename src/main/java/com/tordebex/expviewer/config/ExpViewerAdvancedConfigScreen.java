/*
 * Edits advanced ExpViewerConfig settings with a HUD preset cycle button, integer sliders, a
 * hide-fade toggle and two inactive placeholder rows. method_25426 first computes a layout from
 * the screen size into instance fields, then builds every widget from those fields. method_25394
 * reads the same fields to draw a section heading above each group, so it depends on method_25426
 * having run. Sliders and the toggle write straight into the object from ExpViewerConfig.get() and
 * save at once; closing saves again and shows the parent screen. The background is drawn through
 * whichever of two reflected method signatures exists.
 */
package com.tordebex.expviewer.config;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;

public class ExpViewerAdvancedConfigScreen extends class_437 {
    private static final int CONTROL_WIDTH = 340;
    private static final int CONTROL_HEIGHT = 20;
    /**
     * This is the largest row gap. method_25426 shrinks it to as little as 18 on short screens.
     */
    private static final int GAP = 24;
    private static final int START_Y = 48;
    private static final int NOTIFICATIONS_START_Y = START_Y + GAP * 5;
    private static final int EXPERIMENTAL_START_Y = START_Y + 9 * GAP;
    private static final int DONE_WIDTH = 200;

    /**
     * Both are resolved once when the class loads. Either may be null when class_437 lacks that
     * signature, and then rendering falls back to the other or draws no background.
     */
    private static final Method EXPVIEWER_BG_RENDER_NEW = expviewer$resolveBackgroundMethod(true);
    private static final Method EXPVIEWER_BG_RENDER_OLD = expviewer$resolveBackgroundMethod(false);

    private final class_437 parent;

    /**
     * These are computed in method_25426 and read by the widget factories and by method_25394, so
     * they must be set before any widget is built or any frame is drawn.
     */
    private int expviewer$controlX;
    private int expviewer$controlWidth;
    private int expviewer$rowGap;
    private int expviewer$startY;
    private int expviewer$notificationsStartY;
    private int expviewer$experimentalStartY;

    public ExpViewerAdvancedConfigScreen(class_437 parent) {
        super(class_2561.method_43471("expviewer.config.advanced_title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        int centerX = this.field_22789 / 2;
        // The width is 340 on wide screens and the screen width minus 20 below that, but never
        // under 220. For example, a width of 300 gives 280 and an x of 150 - 140 = 10.
        expviewer$controlWidth = Math.min(CONTROL_WIDTH, Math.max(220, this.field_22789 - 20));
        expviewer$controlX = centerX - expviewer$controlWidth / 2;
        // The row gap scales with height and stays between 18 and 24. For example, height 400
        // gives (400 - 130) / 13 = 20 with integer division.
        expviewer$rowGap = Math.max(18, Math.min(GAP, (this.field_22790 - 130) / 13));
        // Lifts the first row so twelve gaps, one control and a 24 pixel margin fit, while keeping
        // it between 32 and 48. Height 300 gives a gap of 18 and 300 - 216 - 20 - 24 = 40. Height
        // 400 gives 116, which is capped at 48.
        expviewer$startY = Math.max(32, Math.min(START_Y, this.field_22790 - expviewer$rowGap * 12 - CONTROL_HEIGHT - 24));
        // Notifications start five rows down and the experimental group nine rows down. This
        // leaves a free row before each group for the heading drawn 12 pixels above it.
        expviewer$notificationsStartY = expviewer$startY + expviewer$rowGap * 5;
        expviewer$experimentalStartY = expviewer$startY + expviewer$rowGap * 9;

        this.method_37063(class_4185.method_46430(
                class_2561.method_43469("expviewer.config.hud_preset_label", class_2561.method_43471("expviewer.config.hud_preset." + ExpViewerConfig.getHudPreset().name().toLowerCase())),
                button -> {
                    ExpViewerConfig.cycleHudPreset();
                    button.method_25355(class_2561.method_43469("expviewer.config.hud_preset_label", class_2561.method_43471("expviewer.config.hud_preset." + ExpViewerConfig.getHudPreset().name().toLowerCase())));
                }
        ).method_46434(expviewer$controlX, expviewer$startY, expviewer$controlWidth, CONTROL_HEIGHT).method_46431());

        // The range is -4 to 16, and expviewer$createIntSlider maps the stored value into it.
        this.method_37063(expviewer$createIntSlider(
                expviewer$startY + expviewer$rowGap,
                "expviewer.config.advanced.xp_offset",
                -4,
                16,
                () -> ExpViewerConfig.get().xpTextOffset,
                value -> ExpViewerConfig.get().xpTextOffset = value
        ));

        this.method_37063(expviewer$createIntSlider(
                expviewer$startY + expviewer$rowGap * 2,
                "expviewer.config.advanced.hide_fade_ms",
                50,
                1000,
                () -> ExpViewerConfig.get().hudHideFadeMs,
                value -> ExpViewerConfig.get().hudHideFadeMs = value
        ));

        this.method_37063(expviewer$createToggleButton(
                expviewer$startY + expviewer$rowGap * 3,
                class_2561.method_43471("expviewer.config.advanced.hide_fade_toggle"),
                () -> ExpViewerConfig.get().animateHudHide,
                () -> ExpViewerConfig.get().animateHudHide = !ExpViewerConfig.get().animateHudHide
        ));

        this.method_37063(expviewer$createIntSlider(
                expviewer$notificationsStartY,
                "expviewer.config.advanced.notif_x",
                40,
                160,
                () -> ExpViewerConfig.get().notificationXOffset,
                value -> ExpViewerConfig.get().notificationXOffset = value
        ));

        this.method_37063(expviewer$createIntSlider(
                expviewer$notificationsStartY + expviewer$rowGap,
                "expviewer.config.advanced.notif_y",
                20,
                120,
                () -> ExpViewerConfig.get().notificationBaseY,
                value -> ExpViewerConfig.get().notificationBaseY = value
        ));

        this.method_37063(expviewer$createIntSlider(
                expviewer$notificationsStartY + expviewer$rowGap * 2,
                "expviewer.config.advanced.notif_spacing",
                6,
                24,
                () -> ExpViewerConfig.get().notificationLineSpacing,
                value -> ExpViewerConfig.get().notificationLineSpacing = value
        ));

        this.method_37063(expviewer$createDisabledPlaceholder(
                expviewer$experimentalStartY,
                class_2561.method_43471("expviewer.config.advanced.custom_layout_placeholder")
        ));
        this.method_37063(expviewer$createDisabledPlaceholder(
                expviewer$experimentalStartY + expviewer$rowGap,
                class_2561.method_43471("expviewer.config.advanced.custom_colors_placeholder")
        ));

        int doneWidth = Math.min(DONE_WIDTH, expviewer$controlWidth);
        // Done sits three rows below the experimental start, which leaves one empty row after the
        // two placeholders.
        this.method_37063(class_4185.method_46430(class_5244.field_24334, button -> this.method_25419())
                .method_46434(centerX - doneWidth / 2, expviewer$experimentalStartY + expviewer$rowGap * 3, doneWidth, CONTROL_HEIGHT)
                .method_46431());
    }

    @Override
    public void method_25419() {
        // Saves before anything else, so a preset chosen with the cycle button is written even
        // when field_22787 is null.
        ExpViewerConfig.save();
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The background is drawn first, then super draws the widgets, and the title and headings
        // are drawn on top.
        expviewer$renderBackgroundCompat(context, mouseX, mouseY, delta);
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 18, 0xFFFFFF);
        // Each heading sits 12 pixels above the first row of its group, at the left edge of the
        // control column.
        context.method_27535(this.field_22793, class_2561.method_43471("expviewer.config.group.hud_section"), expviewer$controlX, expviewer$startY - 12, 0xD7E28D);
        context.method_27535(this.field_22793, class_2561.method_43471("expviewer.config.group.notifications_section"), expviewer$controlX, expviewer$notificationsStartY - 12, 0xD7E28D);
        context.method_27535(this.field_22793, class_2561.method_43471("expviewer.config.group.experimental_section"), expviewer$controlX, expviewer$experimentalStartY - 12, 0xD7E28D);
    }

    private class_4185 expviewer$createToggleButton(int y, class_2561 base, BooleanSupplier getter, Runnable toggle) {
        // The toggle runs first and the label is rebuilt from the getter afterwards, so the text
        // shows the value after the click. The config is saved on every click.
        return class_4185.method_46430(expviewer$toggleText(base, getter.getAsBoolean()), button -> {
            toggle.run();
            button.method_25355(expviewer$toggleText(base, getter.getAsBoolean()));
            ExpViewerConfig.save();
        }).method_46434(expviewer$controlX, y, expviewer$controlWidth, CONTROL_HEIGHT).method_46431();
    }

    private class_2561 expviewer$toggleText(class_2561 base, boolean value) {
        return class_2561.method_43469("options.generic_value", base, value ? class_5244.field_24332 : class_5244.field_24333);
    }

    private class_357 expviewer$createIntSlider(
            int y,
            String translationKey,
            int min,
            int max,
            IntSupplier getter,
            IntConsumer setter
    ) {
        // Maps the stored value to a 0..1 position. An offset of 6 in -4..16 gives 10 / 20 = 0.5,
        // and a stored value outside the range maps outside 0..1.
        double normalized = (double) (getter.getAsInt() - min) / (max - min);
        return new class_357(expviewer$controlX, y, expviewer$controlWidth, CONTROL_HEIGHT, class_2561.method_43473(), normalized) {
            {
                // Sets the label once at construction, because the message passed to the super
                // constructor is empty.
                this.method_25346();
            }

            @Override
            protected void method_25346() {
                // Converts the 0..1 position back to an integer by rounding. For example, 0.5 in
                // 50..1000 gives 50 + round(475.0) = 525.
                int value = min + (int) Math.round(this.field_22753 * (max - min));
                this.method_25355(class_2561.method_43469(translationKey, value));
            }

            @Override
            protected void method_25344() {
                // Uses the same rounding as the label, so the value written matches the one
                // displayed. It saves on every change.
                int value = min + (int) Math.round(this.field_22753 * (max - min));
                setter.accept(value);
                ExpViewerConfig.save();
            }
        };
    }

    private class_4185 expviewer$createDisabledPlaceholder(int y, class_2561 label) {
        class_4185 button = class_4185.method_46430(label, ignored -> {
        }).method_46434(expviewer$controlX, y, expviewer$controlWidth, CONTROL_HEIGHT).method_46431();
        // Clears field_22763 on the placeholder; its press handler is empty in any case.
        button.field_22763 = false;
        return button;
    }

    private void expviewer$renderBackgroundCompat(class_332 context, int mouseX, int mouseY, float delta) {
        // Tries the four-argument signature first and returns if it succeeds. If that signature is
        // absent or its call throws a reflective exception, the one-argument form is tried. If
        // both fail, no background is drawn.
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
     * Returns null instead of throwing when the method is absent, so the static fields always
     * initialise.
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
