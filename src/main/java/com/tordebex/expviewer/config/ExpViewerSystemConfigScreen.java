/*
 * Builds a second settings page with three performance toggles and one integer slider for
 * performanceRepairScanIntervalMs, using the same shrinking centred column layout as the general
 * page. Toggles flip booleans on ExpViewerConfig.get() and save at once. The slider maps its
 * position onto the range 120 to 600 and writes and saves the rounded value whenever method_25344
 * runs. method_25419 saves once more and returns to the parent. Drawing runs the background
 * routine found by reflection at class load, then the inherited drawing, then the title.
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

public class ExpViewerSystemConfigScreen extends class_437 {
   private static final int CONTROL_WIDTH = 340;
   private static final int CONTROL_HEIGHT = 20;
   private static final int GAP = 24;
   private static final int START_Y = 52;
   private static final int DONE_WIDTH = 200;
   private static final Method EXPVIEWER_BG_RENDER_NEW;
   private static final Method EXPVIEWER_BG_RENDER_OLD;
   private final class_437 parent;
   private int expviewer$controlX;
   private int expviewer$controlWidth;
   private int expviewer$rowGap;
   private int expviewer$startY;

   public ExpViewerSystemConfigScreen(class_437 parent) {
      super(class_2561.method_43471("expviewer.config.group.system_title"));
      this.parent = parent;
   }

   protected void method_25426() {
      int centerX = this.field_22789 / 2;
      // Same clamp as the general page, but with a 340 cap and a 220 floor. A field_22789 of 300
      // gives 280.
      this.expviewer$controlWidth = Math.min(CONTROL_WIDTH, Math.max(220, this.field_22789 - 20));
      this.expviewer$controlX = centerX - this.expviewer$controlWidth / 2;
      // Divides by 7 rather than 6. A height of 240 gives (240 - 100) / 7 = 20.
      this.expviewer$rowGap = Math.max(18, Math.min(GAP, (this.field_22790 - 100) / 7));
      // Keeps the done button on row five 26 px above the bottom, but never above 34.
      this.expviewer$startY = Math.max(34, Math.min(START_Y, this.field_22790 - this.expviewer$rowGap * 5 - CONTROL_HEIGHT - 26));
      this.method_37063(this.expviewer$createToggleButton(this.expviewer$startY, class_2561.method_43471("expviewer.config.performance_mode_label"),
            () -> ExpViewerConfig.get().performanceMode,
            () -> ExpViewerConfig.get().performanceMode = !ExpViewerConfig.get().performanceMode));
      this.method_37063(this.expviewer$createToggleButton(this.expviewer$startY + this.expviewer$rowGap, class_2561.method_43471("expviewer.config.optimization.hide_icons_label"),
            () -> ExpViewerConfig.get().performanceHideNotificationIcons,
            () -> ExpViewerConfig.get().performanceHideNotificationIcons = !ExpViewerConfig.get().performanceHideNotificationIcons));
      this.method_37063(this.expviewer$createToggleButton(this.expviewer$startY + this.expviewer$rowGap * 2, class_2561.method_43471("expviewer.config.optimization.simple_text_label"),
            () -> ExpViewerConfig.get().performanceSimpleNotificationText,
            () -> ExpViewerConfig.get().performanceSimpleNotificationText = !ExpViewerConfig.get().performanceSimpleNotificationText));
      // The interval range is 120 to 600. Row four stays empty, and the done button sits on row
      // five.
      this.method_37063(this.expviewer$createIntSlider(this.expviewer$startY + this.expviewer$rowGap * 3, "expviewer.config.optimization.capture_interval_label", 120, 600,
            () -> ExpViewerConfig.get().performanceRepairScanIntervalMs,
            value -> ExpViewerConfig.get().performanceRepairScanIntervalMs = value));
      // The done button narrows with the column when the column is under 200.
      int doneWidth = Math.min(DONE_WIDTH, this.expviewer$controlWidth);
      this.method_37063(class_4185.method_46430(class_5244.field_24334, button -> this.method_25419())
            .method_46434(centerX - doneWidth / 2, this.expviewer$startY + this.expviewer$rowGap * 5, doneWidth, CONTROL_HEIGHT).method_46431());
   }

   public void method_25419() {
      ExpViewerConfig.save();
      if (this.field_22787 != null) {
         this.field_22787.method_1507(this.parent);
      }

   }

   @Override
   public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
      this.expviewer$renderBackgroundCompat(graphics, mouseX, mouseY, partialTick);
      super.method_25394(graphics, mouseX, mouseY, partialTick);
      graphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 22, 0xFFFFFF);
   }

   private class_4185 expviewer$createToggleButton(int y, class_2561 label, BooleanSupplier supplier, Runnable runnable) {
      return class_4185.method_46430(this.expviewer$buildToggleText(label, supplier.getAsBoolean()), (button) -> {
         runnable.run();
         button.method_25355(this.expviewer$buildToggleText(label, supplier.getAsBoolean()));
         ExpViewerConfig.save();
      }).method_46434(this.expviewer$controlX, y, this.expviewer$controlWidth, CONTROL_HEIGHT).method_46431();
   }

   private class_2561 expviewer$buildToggleText(class_2561 label, boolean value) {
      return class_2561.method_43469("options.generic_value", label, value ? class_5244.field_24332 : class_5244.field_24333);
   }

   private class_357 expviewer$createIntSlider(int y, String key, int min, int max, IntSupplier supplier, IntConsumer setter) {
      // Converts the stored value to a 0-1 position. For example, 360 gives (360 - 120) / 480 =
      // 0.5.
      double value = (double)(supplier.getAsInt() - min) / (max - min);
      return new class_357(this.expviewer$controlX, y, this.expviewer$controlWidth, CONTROL_HEIGHT, class_2561.method_43473(), value) {
         {
            // The instance initializer sets the label immediately, because the constructor
            // received empty text.
            this.method_25346();
         }

         protected void method_25346() {
            // Inverse of the mapping above: position 0.5 gives 120 + round(0.5 × 480) = 360.
            // Rounding snaps to the nearest whole millisecond.
            int value = min + (int)Math.round(this.field_22753 * (max - min));
            this.method_25355(class_2561.method_43469(key, value));
         }

         protected void method_25344() {
            // Uses the same formula as the label, so the saved value always equals the one shown.
            int value = min + (int)Math.round(this.field_22753 * (max - min));
            setter.accept(value);
            ExpViewerConfig.save();
         }
      };
   }

   private void expviewer$renderBackgroundCompat(class_332 graphics, int mouseX, int mouseY, float partialTick) {
      // Tries the new signature first and returns after it succeeds. A reflection failure falls
      // through to the old one.
      if (EXPVIEWER_BG_RENDER_NEW != null) {
         try {
            EXPVIEWER_BG_RENDER_NEW.invoke(this, graphics, mouseX, mouseY, partialTick);
            return;
         } catch (ReflectiveOperationException e) {
         }
      }

      if (EXPVIEWER_BG_RENDER_OLD != null) {
         try {
            EXPVIEWER_BG_RENDER_OLD.invoke(this, graphics);
         } catch (ReflectiveOperationException e) {
         }
      }

   }

   /**
    * Looks up a public method on class_437 by name. A missing method yields null instead of an
    * exception.
    */
   private static Method expviewer$resolveBackgroundMethod(boolean newSignature) {
      try {
         if (newSignature) {
            return class_437.class.getMethod("renderBackground", class_332.class, int.class, int.class, float.class);
         } else {
            return class_437.class.getMethod("method_25420", class_332.class);
         }
      } catch (NoSuchMethodException e) {
         return null;
      }
   }

   static {
      // Runs once when the class loads, so draws only read the cached Method objects.
      EXPVIEWER_BG_RENDER_NEW = expviewer$resolveBackgroundMethod(true);
      EXPVIEWER_BG_RENDER_OLD = expviewer$resolveBackgroundMethod(false);
   }
}
