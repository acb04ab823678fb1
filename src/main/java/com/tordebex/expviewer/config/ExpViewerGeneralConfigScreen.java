/*
 * Builds a settings page with three on/off buttons, a slider and a closing button, laid out in one
 * centred column whose row spacing and top offset shrink to fit the available height. Each toggle
 * reads and flips a boolean on the object from ExpViewerConfig.get() and saves at once.
 * method_25419 saves again and hands control back to the stored parent. Drawing first runs
 * whichever background routine the reflection lookup found when the class loaded, then the
 * inherited drawing, then the centred title.
 */
package com.tordebex.expviewer.config;

import com.tordebex.expviewer.config.widget.MaxLinesSliderWidget;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;

public class ExpViewerGeneralConfigScreen extends class_437 {
   private static final int CONTROL_WIDTH = 320;
   private static final int CONTROL_HEIGHT = 20;
   private static final int GAP = 24;
   private static final int START_Y = 54;
   private static final int DONE_WIDTH = 200;
   /**
    * Resolved once in the static block. It is null when no public method with that name and
    * parameter list exists, and in that case the old-signature lookup is tried at draw time.
    */
   private static final Method EXPVIEWER_BG_RENDER_NEW;
   private static final Method EXPVIEWER_BG_RENDER_OLD;
   private final class_437 parent;
   private int expviewer$controlX;
   private int expviewer$controlWidth;
   private int expviewer$rowGap;
   private int expviewer$startY;

   public ExpViewerGeneralConfigScreen(class_437 parent) {
      super(class_2561.method_43471("expviewer.config.group.general_title"));
      this.parent = parent;
   }

   protected void method_25426() {
      int centerX = this.field_22789 / 2;
      // Width clamp example: a field_22789 of 300 gives max(200, 280) = 280, under 320, so
      // controls are 280 wide. At 180 the floor of 200 wins even though it exceeds the width minus
      // the 20 px margin.
      this.expviewer$controlWidth = Math.min(CONTROL_WIDTH, Math.max(200, this.field_22789 - 20));
      this.expviewer$controlX = centerX - this.expviewer$controlWidth / 2;
      // The gap shrinks from 24 toward 18 as field_22790 drops: 220 gives (220 - 96) / 6 = 20.
      this.expviewer$rowGap = Math.max(18, Math.min(GAP, (this.field_22790 - 96) / 6));
      // Pulls the column up so the done button on row five, 20 high, ends 28 px above the bottom,
      // but never above 34. For example, height 220 with gap 20 gives 220 - 100 - 20 - 28 = 72,
      // which the cap lowers to 54.
      this.expviewer$startY = Math.max(34, Math.min(START_Y, this.field_22790 - this.expviewer$rowGap * 5 - CONTROL_HEIGHT - 28));
      this.method_37063(this.expviewer$createToggleButton(this.expviewer$startY, class_2561.method_43471("expviewer.config.notifications_label"),
            () -> ExpViewerConfig.get().showXpNotifications,
            () -> ExpViewerConfig.get().showXpNotifications = !ExpViewerConfig.get().showXpNotifications));
      this.method_37063(this.expviewer$createToggleButton(this.expviewer$startY + this.expviewer$rowGap, class_2561.method_43471("expviewer.config.icons_label"),
            () -> ExpViewerConfig.get().showIcons,
            () -> ExpViewerConfig.get().showIcons = !ExpViewerConfig.get().showIcons));
      this.method_37063(this.expviewer$createToggleButton(this.expviewer$startY + this.expviewer$rowGap * 2, class_2561.method_43471("expviewer.config.custom_font_label"),
            () -> ExpViewerConfig.get().useCustomFont,
            () -> ExpViewerConfig.get().useCustomFont = !ExpViewerConfig.get().useCustomFont));
      // The slider takes row three and row four stays empty, so the done button sits on row five.
      this.method_37063(new MaxLinesSliderWidget(this.expviewer$controlX, this.expviewer$startY + this.expviewer$rowGap * 3, this.expviewer$controlWidth, CONTROL_HEIGHT));
      int buttonWidth = Math.min(DONE_WIDTH, this.expviewer$controlWidth);
      // Routes through method_25419 so pressing it saves and returns to the parent.
      this.method_37063(class_4185.method_46430(class_5244.field_24334, button -> this.method_25419())
            .method_46434(centerX - buttonWidth / 2, this.expviewer$startY + this.expviewer$rowGap * 5, buttonWidth, CONTROL_HEIGHT).method_46431());
   }

   public void method_25419() {
      ExpViewerConfig.save();
      if (this.field_22787 != null) {
         this.field_22787.method_1507(this.parent);
      }

   }

   @Override
   public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
      // Drawn before the super call so widgets and the title paint over it.
      this.expviewer$renderBackgroundCompat(graphics, mouseX, mouseY, partialTick);
      super.method_25394(graphics, mouseX, mouseY, partialTick);
      graphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 20, 0xFFFFFF);
   }

   private class_4185 expviewer$createToggleButton(int y, class_2561 label, BooleanSupplier supplier, Runnable runnable) {
      // The label is built from the current value at creation. On click the runnable flips the
      // value, the label is rebuilt from the supplier so it shows the new state, and then the
      // config is saved.
      return class_4185.method_46430(this.expviewer$buildToggleText(label, supplier.getAsBoolean()), (button) -> {
         runnable.run();
         button.method_25355(this.expviewer$buildToggleText(label, supplier.getAsBoolean()));
         ExpViewerConfig.save();
      }).method_46434(this.expviewer$controlX, y, this.expviewer$controlWidth, CONTROL_HEIGHT).method_46431();
   }

   private class_2561 expviewer$buildToggleText(class_2561 label, boolean value) {
      return class_2561.method_43469("options.generic_value", label, value ? class_5244.field_24332 : class_5244.field_24333);
   }

   private void expviewer$renderBackgroundCompat(class_332 graphics, int mouseX, int mouseY, float partialTick) {
      // The new signature is tried first, and a reflection failure falls through to the old one.
      // When both are null, no background is drawn.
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
    * Looks up a public method, inherited or declared, on class_437 by name. It returns null
    * instead of throwing so that a missing method only disables that path.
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
      // Runs once at class load, so the lookups are not repeated each frame.
      EXPVIEWER_BG_RENDER_NEW = expviewer$resolveBackgroundMethod(true);
      EXPVIEWER_BG_RENDER_OLD = expviewer$resolveBackgroundMethod(false);
   }
}
