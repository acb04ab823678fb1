/*
 * Turns a double slider position into a notification line count by multiplying by ten and clamping
 * through ExpViewerConfig.clampLineCount. The constructor seeds the position from the stored
 * maxNotificationLines and calls method_25346 once, so the label is set before first display.
 * method_25346 rebuilds the label from the current position, and method_25344 writes the count
 * back to the config and saves it each time it runs.
 */
package com.tordebex.expviewer.config.widget;

import com.tordebex.expviewer.config.ExpViewerConfig;

import net.minecraft.class_2561;
import net.minecraft.class_357;

public class MaxLinesSliderWidget extends class_357 {
    public MaxLinesSliderWidget(int x, int y, int width, int height) {
        super(x, y, width, height, class_2561.method_43473(),
                expviewer$toSliderValue(ExpViewerConfig.get().maxNotificationLines));
        method_25346();
    }

    @Override
    protected void method_25346() {
        // A value of 0 turns the line limit off.
        int lines = expviewer$fromSliderValue(this.field_22753);
        // Zero gets its own translation key with a translated "off" argument; any other count is
        // passed as its decimal string.
        if (lines == 0) {
            this.method_25355(class_2561.method_43469("expviewer.config.max_lines_off",
                    class_2561.method_43471("expviewer.config.off")));
        } else {
            this.method_25355(class_2561.method_43469("expviewer.config.max_lines",
                    Integer.toString(lines)));
        }
    }

    @Override
    protected void method_25344() {
        int lines = expviewer$fromSliderValue(this.field_22753);
        ExpViewerConfig.get().maxNotificationLines = lines;
        ExpViewerConfig.save();
    }

    private static int expviewer$fromSliderValue(double value) {
        // Rounds before clamping, so a position of 0.37 gives 3.7, which rounds to 4 and is then
        // held inside whatever range clampLineCount allows.
        return ExpViewerConfig.clampLineCount((int) Math.round(value * 10.0D));
    }

    private static double expviewer$toSliderValue(int lines) {
        // Clamps first, so a stored count outside the range still maps to a valid position; 5
        // lines gives 0.5.
        return ExpViewerConfig.clampLineCount(lines) / 10.0D;
    }
}
