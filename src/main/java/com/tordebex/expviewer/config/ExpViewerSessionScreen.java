/*
 * Shows a read-only summary of the current XP session from XpGainAnimationState: totals, streaks,
 * extremes and a list of history entries. It also offers export, import, clear and closing
 * buttons. Stats and history are cached in fields by expviewer$refreshSnapshot. The buttons and
 * method_25426 call it with force, and each draw calls it without, so otherwise the data is
 * re-read at most every 180 ms. Button handlers write a translated result into
 * expviewer$statusLine, which drawing prints above the button row. Unlike the config pages,
 * closing saves nothing.
 */
package com.tordebex.expviewer.config;

import com.tordebex.expviewer.xp.XpGainAnimationState;
import com.tordebex.expviewer.xp.XpSessionIo;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;
import net.minecraft.class_5250;

public class ExpViewerSessionScreen extends class_437 {
   private static final int PANEL_WIDTH = 460;
   private static final int BUTTON_WIDTH = 110;
   private static final int BUTTON_HEIGHT = 20;
   private static final int PANEL_SIDE_MARGIN = 10;
   private static final Method EXPVIEWER_BG_RENDER_NEW;
   private static final Method EXPVIEWER_BG_RENDER_OLD;
   private final class_437 parent;
   /**
    * Clock value from class_156.method_658() at the last snapshot, used to throttle unforced
    * refreshes.
    */
   private long expviewer$lastRefreshMs;
   /**
    * While this is empty, no status line is drawn.
    */
   private String expviewer$statusLine = "";
   /**
    * Starts as an empty list and fresh stats so drawing works even before the first refresh.
    */
   private List<XpGainAnimationState.HistoryEntry> expviewer$history = Collections.emptyList();
   private XpGainAnimationState.SessionStats expviewer$stats = new XpGainAnimationState.SessionStats();
   private int expviewer$panelWidth = PANEL_WIDTH;
   private int expviewer$buttonWidth = BUTTON_WIDTH;

   public ExpViewerSessionScreen(class_437 parent) {
      super(class_2561.method_43471("expviewer.session.title"));
      this.parent = parent;
   }

   protected void method_25426() {
      int centerX = this.field_22789 / 2;
      int buttonY = this.field_22790 - 52;
      // Example: a field_22789 of 300 gives max(220, 280) = 280, below the 460 cap.
      this.expviewer$panelWidth = Math.min(PANEL_WIDTH, Math.max(220, this.field_22789 - PANEL_SIDE_MARGIN * 2));
      // Three buttons plus two 8 px gaps (16 in total) must fit the panel. A panel of 280 gives
      // (280 - 16) / 3 = 88, which lies within 80 to 110, so each button is 88 wide.
      this.expviewer$buttonWidth = Math.min(BUTTON_WIDTH, Math.max(80, (this.expviewer$panelWidth - 16) / 3));
      // Centres the whole row, whose width is three buttons plus 16.
      int firstButtonX = centerX - (this.expviewer$buttonWidth * 3 + 16) / 2;
      this.method_37063(class_4185.method_46430(class_2561.method_43471("expviewer.session.export"), (button) -> {
         // exportSession reports success as a boolean. The success message embeds the file path,
         // and the failure message has none.
         this.expviewer$statusLine = XpSessionIo.exportSession() ? class_2561.method_43469("expviewer.session.export_ok", XpSessionIo.getSessionFile().toString()).getString() : class_2561.method_43471("expviewer.session.export_fail").getString();
      }).method_46434(firstButtonX, buttonY, this.expviewer$buttonWidth, BUTTON_HEIGHT).method_46431());
      this.method_37063(class_4185.method_46430(class_2561.method_43471("expviewer.session.import"), (button) -> {
         this.expviewer$statusLine = XpSessionIo.importSession() ? class_2561.method_43469("expviewer.session.import_ok", XpSessionIo.getSessionFile().toString()).getString() : class_2561.method_43471("expviewer.session.import_fail").getString();
         // A forced refresh makes the imported data appear at once instead of after the 180 ms
         // throttle.
         this.expviewer$refreshSnapshot(true);
      }).method_46434(firstButtonX + this.expviewer$buttonWidth + 8, buttonY, this.expviewer$buttonWidth, BUTTON_HEIGHT).method_46431());
      this.method_37063(class_4185.method_46430(class_2561.method_43471("expviewer.session.clear"), (button) -> {
         // Clears the shared state first, so the forced refresh below reads the emptied data.
         XpGainAnimationState.getInstance().clearSessionData();
         this.expviewer$statusLine = class_2561.method_43471("expviewer.session.clear_ok").getString();
         this.expviewer$refreshSnapshot(true);
      }).method_46434(firstButtonX + (this.expviewer$buttonWidth + 8) * 2, buttonY, this.expviewer$buttonWidth, BUTTON_HEIGHT).method_46431());
      int doneWidth = Math.min(220, this.expviewer$panelWidth);
      this.method_37063(class_4185.method_46430(class_5244.field_24334, button -> this.method_25419())
            .method_46434(centerX - doneWidth / 2, this.field_22790 - 26, doneWidth, BUTTON_HEIGHT).method_46431());
      // Forced so the first frame shows current data whatever expviewer$lastRefreshMs holds from
      // earlier.
      this.expviewer$refreshSnapshot(true);
   }

   public void method_25419() {
      if (this.field_22787 != null) {
         this.field_22787.method_1507(this.parent);
      }

   }

   @Override
   public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
      this.expviewer$renderBackgroundCompat(graphics, mouseX, mouseY, partialTick);
      // Unforced, so this reads new data at most every 180 ms.
      this.expviewer$refreshSnapshot(false);
      super.method_25394(graphics, mouseX, mouseY, partialTick);
      int centerX = this.field_22789 / 2;
      // Repeats the panel clamp from method_25426, so contentWidth is never larger than
      // expviewer$panelWidth.
      int contentWidth = Math.min(this.expviewer$panelWidth, Math.max(220, this.field_22789 - PANEL_SIDE_MARGIN * 2));
      int left = centerX - contentWidth / 2;
      int y = 18;
      graphics.method_27534(this.field_22793, this.field_22785, centerX, y, 0xFFFFFF);
      y += 18;
      graphics.method_27535(this.field_22793, class_2561.method_43471("expviewer.session.stats"), left, y, 0xE0E0E0);
      y += 12;
      graphics.method_27535(this.field_22793, class_2561.method_43469("expviewer.session.duration", this.expviewer$formatDuration(this.expviewer$stats.sessionDurationMs)), left, y, 0xCFCFCF);
      y += 10;
      graphics.method_27535(this.field_22793, class_2561.method_43469("expviewer.session.gained", this.expviewer$stats.totalGained), left, y, 0x7CD86B);
      y += 10;
      graphics.method_27535(this.field_22793, class_2561.method_43469("expviewer.session.spent", this.expviewer$stats.totalSpent), left, y, 0xFF7B7B);
      y += 10;
      graphics.method_27535(this.field_22793, class_2561.method_43469("expviewer.session.net", this.expviewer$stats.net), left, y, 0xF0E070);
      y += 10;
      graphics.method_27535(this.field_22793, class_2561.method_43469("expviewer.session.streak", this.expviewer$stats.currentGainStreak, this.expviewer$stats.bestGainStreak), left, y, 0xCFCFCF);
      y += 10;
      graphics.method_27535(this.field_22793, class_2561.method_43469("expviewer.session.extremes", this.expviewer$stats.largestGain, this.expviewer$stats.largestSpend), left, y, 0xCFCFCF);
      y += 16;
      graphics.method_27535(this.field_22793, class_2561.method_43471("expviewer.session.history"), left, y, 0xE0E0E0);
      y += 12;
      // Rows left above the reserved bottom area, at 10 px each, never fewer than 4. By this point
      // y is always 126 (18 + 18 + 12 + 5 × 10 + 16 + 12). A height of 400 gives (400 - 116 - 126)
      // / 10 = 15. A height of 240 gives a negative count, so the floor of 4 applies.
      int maxEntries = Math.max(4, (this.field_22790 - 116 - y) / 10);

      // Stops at whichever is smaller, the cached list size or maxEntries.
      for(int index = 0; index < this.expviewer$history.size() && index < maxEntries; ++index) {
         XpGainAnimationState.HistoryEntry entry = this.expviewer$history.get(index);
         String text = this.expviewer$formatEntry(entry);
         // Passes the text through method_27523 with a width of at least 60 px, even on very
         // narrow panels.
         class_5250 entryComponent = class_2561.method_43470(this.field_22793.method_27523(text, Math.max(60, contentWidth - 6)));
         // The gain flag picks green or red, matching the gained and spent lines above.
         int color = entry.gain ? 0x7CD86B : 0xFF7B7B;
         graphics.method_27535(this.field_22793, entryComponent, left, y, color);
         y += 10;
      }

      if (!this.expviewer$statusLine.isEmpty()) {
         String text = this.field_22793.method_27523(this.expviewer$statusLine, Math.max(80, contentWidth));
         // Drawn at a fixed 66 px above the bottom, 14 px above the button row at field_22790 -
         // 52.
         graphics.method_27534(this.field_22793, class_2561.method_43470(text), centerX, this.field_22790 - 66, 0xD5D5D5);
      }

   }

   private void expviewer$refreshSnapshot(boolean force) {
      long nowMs = class_156.method_658();
      // The throttle is 180 ms, and force bypasses it.
      if (force || nowMs - this.expviewer$lastRefreshMs >= 180L) {
         this.expviewer$lastRefreshMs = nowMs;
         XpGainAnimationState instance = XpGainAnimationState.getInstance();
         this.expviewer$stats = instance.getSessionStats(nowMs);
         // Requests 64 entries, while drawing shows only as many as maxEntries allows.
         this.expviewer$history = instance.getHistoryEntries(64);
      }
   }

   private String expviewer$formatDuration(long durationMs) {
      // Integer division drops sub-second time. For example, 3 725 000 ms becomes 3725 s, which is
      // 1 h 2 min 5 s and uses the hour form. 125 000 ms gives 0 h, so the minutes-and-seconds
      // form is used.
      long totalSeconds = durationMs / 1000L;
      long hours = totalSeconds / 3600L;
      // Taking the modulo before dividing keeps minutes within the current hour.
      long minutes = totalSeconds % 3600L / 60L;
      long seconds = totalSeconds % 60L;
      return hours > 0L ? class_2561.method_43469("expviewer.session.duration_hms", hours, minutes, seconds).getString() : class_2561.method_43469("expviewer.session.duration_ms", minutes, seconds).getString();
   }

   private String expviewer$formatEntry(XpGainAnimationState.HistoryEntry entry) {
      // The sign comes from the gain flag, not from the sign of amount.
      String sign = entry.gain ? "+" : "-";
      return class_2561.method_43469("expviewer.session.entry", sign, entry.amount, this.expviewer$getKindText(entry.kind)).getString();
   }

   private String expviewer$getKindText(XpGainAnimationState.NotificationKind kind) {
      // Null is handled before the switch because switching on a null enum throws
      // NullPointerException.
      if (kind == null) {
         return class_2561.method_43471("expviewer.session.kind.unknown").getString();
      } else {
         switch(kind) {
         case GAIN:
            return class_2561.method_43471("expviewer.session.kind.gain").getString();
         case ENCHANT_SPEND:
            return class_2561.method_43471("expviewer.session.kind.enchant").getString();
         case MENDING_ARMOR:
            return class_2561.method_43471("expviewer.session.kind.mending_armor").getString();
         case MENDING_TOOL:
            return class_2561.method_43471("expviewer.session.kind.mending_tool").getString();
         case ANVIL_ARMOR:
            return class_2561.method_43471("expviewer.session.kind.anvil_armor").getString();
         case ANVIL_TOOL:
            return class_2561.method_43471("expviewer.session.kind.anvil_tool").getString();
         // Catches any constant not listed above.
         default:
            return class_2561.method_43471("expviewer.session.kind.unknown").getString();
         }
      }
   }

   /**
    * Same fallback order as on the other pages: the new signature first, then the old one, and
    * nothing when both are null.
    */
   private void expviewer$renderBackgroundCompat(class_332 graphics, int mouseX, int mouseY, float partialTick) {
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
    * Returns null on NoSuchMethodException so the renderer can skip that path.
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
      // Resolved once when the class loads.
      EXPVIEWER_BG_RENDER_NEW = expviewer$resolveBackgroundMethod(true);
      EXPVIEWER_BG_RENDER_OLD = expviewer$resolveBackgroundMethod(false);
   }
}
