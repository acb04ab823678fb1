/*
 * Replaces how the experience bar area of the class_329 HUD is drawn while the mod is enabled.
 * Redirects in method_1753 pass the status-bar, mount, jump-bar, experience-bar and held-item
 * calls through to shadowed methods, and HEAD/TAIL injections around each of them push and pop a
 * vertical matrix offset; expviewer$hudOffsetDepth keeps those pushes and pops balanced. The
 * vanilla level number is suppressed and redrawn with an outline, a glow and particles. In the
 * COMPACT preset the HEAD hook of renderExperienceBar draws its own bar and text and cancels the
 * vanilla bar; other presets let the vanilla bar draw and then add a "current / total" label
 * between two line textures in the TAIL hook. XP notifications from XpGainAnimationState are
 * stacked beside the bar, and per-instance fields hold fade timers, particles and smoothed stack
 * positions from one frame to the next.
 */
package com.tordebex.expviewer.mixin;

import com.tordebex.expviewer.ExpViewerRuntimeState;
import com.tordebex.expviewer.config.ExpViewerConfig;
import com.tordebex.expviewer.util.DrawContextCompat;
import com.tordebex.expviewer.util.IdentifierCompat;
import com.tordebex.expviewer.util.MatrixStackCompat;
import com.tordebex.expviewer.util.RenderSystemCompat;
import com.tordebex.expviewer.xp.BitmapHudFont;
import com.tordebex.expviewer.xp.LevelUpParticle;
import com.tordebex.expviewer.xp.XpGainAnimationState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.class_1316;
import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_746;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public abstract class InGameHudMixin {

    @Shadow
    private void method_1760(class_332 context) {
    }

    @Shadow
    private void method_1741(class_332 context) {
    }

    /**
     * Used by expviewer$renderMountJumpBarOffset to forward the redirected call with the original
     * mount, context and x.
     */
    @Shadow
    private void renderMountJumpBar(class_1316 mount, class_332 context, int x) {
    }

    /**
     * Called with a shifted x in the COMPACT preset; the HEAD and TAIL injections on
     * renderExperienceBar then run inside this call.
     */
    @Shadow
    private void renderExperienceBar(class_332 context, int x) {
    }

    /**
     * Called only when the mod is disabled or the HUD is hidden, which is when
     * expviewer$skipVanillaLevelRender lets the vanilla level through.
     */
    @Shadow
    private void renderExperienceLevel(class_332 context, class_9779 tickCounter) {
    }

    @Shadow
    private void method_1749(class_332 context) {
    }

    /**
     * Pixels the HUD is lifted by expviewer$pushHudOffset for every preset except BALANCED, which
     * uses 8 instead.
     */
    @Unique
    private static final int HUD_Y_OFFSET = 5;
    @Unique
    private static final int XP_BAR_WIDTH = 182;
    /**
     * Combined with COMPACT_BAR_RIGHT_SHIFT as x - 18 + 38, so a compact bar x moves 20 pixels
     * right; for example x = 100 becomes 120.
     */
    @Unique
    private static final int COMPACT_BAR_LEFT_SHIFT = 18;
    @Unique
    private static final int COMPACT_BAR_RIGHT_SHIFT = 38;
    /**
     * Added to the scaled height in expviewer$getXpBarY and again when the compact bar's own Y is
     * computed.
     */
    @Unique
    private static final int COMPACT_BAR_Y_SHIFT = 3;
    @Unique
    private static final int COMPACT_HUD_Y_OFFSET = 0;
    /**
     * Width and height of the compact bar textures; the progress texture is cut to a fraction of
     * this width, and the bar is centred on screen from it.
     */
    @Unique
    private static final int COMPACT_BAR_TEXTURE_WIDTH = 142;
    @Unique
    private static final int COMPACT_BAR_TEXTURE_HEIGHT = 5;
    /**
     * Target pixel height of the compact XP label; the scale is 4 / font height, so a 9-pixel font
     * is drawn at about 0.444.
     */
    @Unique
    private static final int COMPACT_XP_TEXT_HEIGHT = 4;
    /**
     * RGB only; callers put the alpha in the top byte with (alpha << 24) | color.
     */
    @Unique
    private static final int HUD_XP_TEXT_COLOR = 0xD5D701;
    @Unique
    private static final int HUD_XP_TEXT_COLOR_COMPACT = 0x80FF20;
    /**
     * Floor of the idle fade: computeXpAlpha never returns less than 128 while animations are on.
     */
    @Unique
    private static final int XP_IDLE_ALPHA = 128;
    /**
     * After 9000 ms without a change in the XP signature the label's target alpha drops to 128,
     * reached over the 300 ms below.
     */
    @Unique
    private static final long XP_IDLE_FADE_DELAY_MS = 9000L;
    @Unique
    private static final long XP_IDLE_FADE_ANIM_MS = 300L;
    /**
     * Spend kinds use the red pair below; every other kind uses this yellow pair, and the shadow
     * colour is drawn one pixel down and right of the main text.
     */
    @Unique
    private static final int XP_GAIN_TEXT_COLOR = 0xD8E45A;
    @Unique
    private static final int XP_GAIN_TEXT_SHADOW = 0x513D04;
    @Unique
    private static final int XP_SPEND_TEXT_COLOR = 0xFF4848;
    @Unique
    private static final int XP_SPEND_TEXT_SHADOW = 0x651C1C;
    /**
     * Gap in pixels between each line texture and the XP label in the standard layout.
     */
    @Unique
    private static final int LINE_GAP = 4;
    /**
     * Size of the line textures; expviewer$drawLineTexture never draws wider than this 64-pixel
     * width.
     */
    @Unique
    private static final int LINE_TEX_WIDTH = 64;
    @Unique
    private static final int LINE_TEX_HEIGHT = 2;
    /**
     * Source sizes of the icon textures; both are drawn scaled to the font-based icon height in
     * the notification loop.
     */
    @Unique
    private static final int XP_GAIN_ICON_SOURCE_SIZE = 11;
    @Unique
    private static final int XP_SPEND_ICON_SOURCE_SIZE = 16;
    @Unique
    private static final int XP_GAIN_ICON_SPACING = 2;
    /**
     * Subtracted from config spacing plus preset spacing, so only the preset's difference from
     * this base is added; BALANCED adds 0.
     */
    @Unique
    private static final int XP_GAIN_LINE_SPACING = 10;
    /**
     * The next four constants only change the standard layout; the three STANDARD_ ones apply to
     * BALANCED alone.
     */
    @Unique
    private static final int XP_TEXT_AND_LINES_Y_OFFSET = 2;
    @Unique
    private static final int COMPACT_XP_TEXT_GAP = 3;
    @Unique
    private static final int STANDARD_HUD_EXTRA_Y_OFFSET = -6;
    @Unique
    private static final int STANDARD_HUD_TEXT_LINES_EXTRA_Y_OFFSET = -2;
    @Unique
    private static final int STANDARD_NOTIFICATION_EXTRA_UP_OFFSET = 2;
    /**
     * Downward translate added for the status bars in COMPACT, inside the pushed offset; with the
     * 5-pixel lift they end up 3 pixels lower.
     */
    @Unique
    private static final int COMPACT_STATUS_BARS_DOWN_SHIFT = 8;
    @Unique
    private static final int COMPACT_XP_BAR_EXTRA_DOWN_SHIFT = 1;
    /**
     * The preset methods return these bases plus a delta and the notification code subtracts them
     * again, so BALANCED adds nothing and FOCUSED adds 12 to X and 4 to base Y.
     */
    @Unique
    private static final int XP_GAIN_BASE_Y = 52;
    @Unique
    private static final int XP_GAIN_RIGHT_X = 82;
    /**
     * Notification fade timing used by expviewer$computeAlpha; the fade-out covers the last 1000
     * ms of a line's lifetime.
     */
    @Unique
    private static final int XP_GAIN_FADE_IN_MS = 350;
    @Unique
    private static final int XP_GAIN_FADE_OUT_MS = 1000;
    /**
     * Glow rises linearly over 220 ms to alpha 128, then falls linearly over the remaining 480 ms
     * of its 700 ms.
     */
    @Unique
    private static final int LEVEL_GLOW_TEXTURE_SIZE = 41;
    @Unique
    private static final int LEVEL_GLOW_ALPHA_MAX = 128;
    @Unique
    private static final int LEVEL_GLOW_FADE_IN_MS = 220;
    @Unique
    private static final int LEVEL_GLOW_TOTAL_MS = 700;
    @Unique
    private static final int LEVEL_PARTICLE_TEXTURE_SIZE = 16;
    /**
     * Random ranges for level-up particles, all inclusive; the count is 8 to 16 and each
     * particle's opacity peaks between 0.3 and 0.5.
     */
    @Unique
    private static final int LEVEL_PARTICLE_MIN_COUNT = 8;
    @Unique
    private static final int LEVEL_PARTICLE_MAX_COUNT = 16;
    @Unique
    private static final int LEVEL_PARTICLE_MIN_LIFETIME_MS = 800;
    @Unique
    private static final int LEVEL_PARTICLE_MAX_LIFETIME_MS = 1000;
    @Unique
    private static final int LEVEL_PARTICLE_MIN_DELAY_MS = 80;
    @Unique
    private static final int LEVEL_PARTICLE_MAX_DELAY_MS = 320;
    @Unique
    private static final float LEVEL_PARTICLE_MIN_ALPHA = 0.3F;
    @Unique
    private static final float LEVEL_PARTICLE_MAX_ALPHA = 0.5F;
    /**
     * Textures in the mod's own "expviewer" namespace, resolved through IdentifierCompat.
     */
    @Unique
    private static final class_2960 LINE_LEFT_TEXTURE = IdentifierCompat.id("expviewer", "textures/gui/line_left.png");
    @Unique
    private static final class_2960 LINE_RIGHT_TEXTURE = IdentifierCompat.id("expviewer", "textures/gui/line_right.png");
    @Unique
    private static final class_2960 XP_GAIN_ICON_TEXTURE = IdentifierCompat.id("expviewer",
            "textures/gui/xp_gain_icon.png");
    @Unique
    private static final class_2960 ENCHANT_SPEND_ICON_TEXTURE = IdentifierCompat.id("expviewer",
            "textures/gui/enchant_spend_icon.png");
    @Unique
    private static final class_2960 REPAIR_ARMOR_ICON_TEXTURE = IdentifierCompat.id("expviewer",
            "textures/gui/repair_armor_icon.png");
    @Unique
    private static final class_2960 REPAIR_TOOL_ICON_TEXTURE = IdentifierCompat.id("expviewer",
            "textures/gui/repair_tool_icon.png");
    @Unique
    private static final class_2960 ANVIL_SPEND_ICON_TEXTURE = IdentifierCompat.id("expviewer",
            "textures/gui/anvil_spend_icon.png");
    @Unique
    private static final class_2960 LEVEL_GLOW_TEXTURE = IdentifierCompat.id("expviewer", "textures/gui/level_glow.png");
    @Unique
    private static final class_2960 LEVEL_PARTICLE_TEXTURE = IdentifierCompat.id("expviewer",
            "textures/gui/level_particle.png");
    /**
     * Background and progress textures of the compact bar; both share the 142 by 5 size.
     */
    @Unique
    private static final class_2960 COMPACT_XP_BAR_BACKGROUND_TEXTURE = IdentifierCompat.id("expviewer",
            "textures/gui/experience_bar_background.png");
    @Unique
    private static final class_2960 COMPACT_XP_BAR_PROGRESS_TEXTURE = IdentifierCompat.id("expviewer",
            "textures/gui/experience_bar_progress.png");

    /**
     * Created lazily by expviewer$ensureAnimationState; particles remove themselves once their
     * lifetime ends.
     */
    @Unique
    private List<LevelUpParticle> expviewer$levelParticles;
    @Unique
    private Random expviewer$random;
    /**
     * -1 means no level has been seen yet, so the first level read never counts as a level-up.
     */
    @Unique
    private int expviewer$lastLevel = -1;
    /**
     * Start time of the current glow, or -1 if none has started.
     */
    @Unique
    private long expviewer$levelGlowStartMs = -1L;
    /**
     * Starts at Integer.MIN_VALUE so the first computed signature differs and stamps
     * lastXpChangeMs.
     */
    @Unique
    private int expviewer$lastXpSignature = Integer.MIN_VALUE;
    /**
     * Time of the last signature change; the idle fade counts from here.
     */
    @Unique
    private long expviewer$lastXpChangeMs = -1L;
    /**
     * Fade state of the XP label: current value, start and target of the running tween, and its
     * start time; -1 means no tween yet.
     */
    @Unique
    private float expviewer$xpAlphaCurrent = 1.0F;
    @Unique
    private float expviewer$xpAlphaFrom = 1.0F;
    @Unique
    private float expviewer$xpAlphaTarget = 1.0F;
    @Unique
    private long expviewer$xpAlphaAnimStartMs = -1L;
    /**
     * Same tween layout as the XP alpha, for fading the whole HUD when it is hidden or shown.
     */
    @Unique
    private float expviewer$hudVisibilityCurrent = 1.0F;
    @Unique
    private float expviewer$hudVisibilityFrom = 1.0F;
    @Unique
    private float expviewer$hudVisibilityTarget = 1.0F;
    @Unique
    private long expviewer$hudVisibilityAnimStartMs = -1L;
    /**
     * Time of the last repair scan, used to throttle captureRepairs; -1 lets the first call
     * through.
     */
    @Unique
    private long expviewer$lastRepairCaptureMs = -1L;
    /**
     * Maps a notification id to its smoothed stack position, so lines glide when others above them
     * disappear.
     */
    @Unique
    private Map<Long, Float> expviewer$lineVisualIndex;
    /**
     * Number of offset pushes not yet popped; expviewer$endHudOffset pops only while it is above
     * zero.
     */
    @Unique
    private int expviewer$hudOffsetDepth = 0;

    /**
     * require = 0 tells Mixin not to fail if this call site is absent; the call is forwarded
     * unchanged and the offset comes from the HEAD/TAIL hooks of the called method.
     */
    @Redirect(
            method = "method_1753(Lnet/minecraft/class_332;Lnet/minecraft/class_9779;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_329;method_1760(Lnet/minecraft/class_332;)V"),
            require = 0
    )
    private void expviewer$renderStatusBarsOffset(class_329 hud, class_332 context) {
        method_1760(context);
    }

    @Redirect(
            method = "method_1753(Lnet/minecraft/class_332;Lnet/minecraft/class_9779;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_329;method_1741(Lnet/minecraft/class_332;)V"),
            require = 0
    )
    private void expviewer$renderMountHealthOffset(class_329 hud, class_332 context) {
        method_1741(context);
    }

    @Redirect(
            method = "method_1753(Lnet/minecraft/class_332;Lnet/minecraft/class_9779;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/hud/InGameHud;renderMountJumpBar(Lnet/minecraft/entity/JumpingMount;Lnet/minecraft/client/gui/DrawContext;I)V"),
            require = 0
    )
    private void expviewer$renderMountJumpBarOffset(class_329 hud, class_1316 mount, class_332 context, int x) {
        renderMountJumpBar(mount, context, x);
    }

    @Redirect(
            method = "method_1753(Lnet/minecraft/class_332;Lnet/minecraft/class_9779;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/hud/InGameHud;renderExperienceBar(Lnet/minecraft/client/gui/DrawContext;I)V"),
            require = 0
    )
    private void expviewer$renderExperienceBarOffset(class_329 hud, class_332 context, int x) {
        // Only the COMPACT preset moves the bar; disabled mod or any other preset passes x
        // through.
        int shiftedX = x;
        if (ExpViewerConfig.get().modEnabled) {
            ExpViewerConfig.HudPreset preset = ExpViewerConfig.getHudPreset();
            if (expviewer$useCompactXpHudLayout(preset)) {
                shiftedX = x - COMPACT_BAR_LEFT_SHIFT + COMPACT_BAR_RIGHT_SHIFT;
            }
        }
        renderExperienceBar(context, shiftedX);
    }

    @Redirect(
            method = "method_1753(Lnet/minecraft/class_332;Lnet/minecraft/class_9779;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_329;method_1749(Lnet/minecraft/class_332;)V"),
            require = 0
    )
    private void expviewer$renderHeldItemTooltipOffset(class_329 hud, class_332 context) {
        method_1749(context);
    }

    @Inject(method = "method_1760(Lnet/minecraft/class_332;)V", at = @At("HEAD"))
    private void expviewer$offsetStatusBarsHead(class_332 context, CallbackInfo ci) {
        // Push first so the compact translate below lands inside the same matrix frame and is
        // discarded by the single pop in the TAIL hook.
        expviewer$beginHudOffset(context);
        if (expviewer$shouldOffsetHud() && expviewer$useCompactXpHudLayout(ExpViewerConfig.getHudPreset())) {
            MatrixStackCompat.translate(context, 0.0f, COMPACT_STATUS_BARS_DOWN_SHIFT, 0.0f);
        }
    }

    @Inject(method = "method_1760(Lnet/minecraft/class_332;)V", at = @At("TAIL"))
    private void expviewer$offsetStatusBarsTail(class_332 context, CallbackInfo ci) {
        // Pops only if the HEAD hook pushed, since expviewer$beginHudOffset skips the push when
        // the offset is off.
        expviewer$endHudOffset(context);
    }

    @Inject(method = "method_1741(Lnet/minecraft/class_332;)V", at = @At("HEAD"))
    private void expviewer$offsetMountHealthHead(class_332 context, CallbackInfo ci) {
        expviewer$beginHudOffset(context);
    }

    @Inject(method = "method_1741(Lnet/minecraft/class_332;)V", at = @At("TAIL"))
    private void expviewer$offsetMountHealthTail(class_332 context, CallbackInfo ci) {
        expviewer$endHudOffset(context);
    }

    @Inject(method = "renderMountJumpBar", at = @At("HEAD"))
    private void expviewer$offsetMountJumpBarHead(class_1316 mount, class_332 context, int x, CallbackInfo ci) {
        expviewer$beginHudOffset(context);
    }

    @Inject(method = "renderMountJumpBar", at = @At("TAIL"))
    private void expviewer$offsetMountJumpBarTail(class_1316 mount, class_332 context, int x, CallbackInfo ci) {
        expviewer$endHudOffset(context);
    }

    @Inject(method = "renderExperienceBar", at = @At("HEAD"))
    private void expviewer$offsetExperienceBarHead(class_332 context, int x, CallbackInfo ci) {
        expviewer$beginHudOffset(context);
    }

    @Inject(method = "renderExperienceBar", at = @At("TAIL"))
    private void expviewer$offsetExperienceBarTail(class_332 context, int x, CallbackInfo ci) {
        expviewer$endHudOffset(context);
    }

    @Inject(method = "method_1749(Lnet/minecraft/class_332;)V", at = @At("HEAD"))
    private void expviewer$offsetHeldItemTooltipHead(class_332 context, CallbackInfo ci) {
        expviewer$beginHudOffset(context);
    }

    @Inject(method = "method_1749(Lnet/minecraft/class_332;)V", at = @At("TAIL"))
    private void expviewer$offsetHeldItemTooltipTail(class_332 context, CallbackInfo ci) {
        expviewer$endHudOffset(context);
    }

    @Redirect(
            method = "method_1753(Lnet/minecraft/class_332;Lnet/minecraft/class_9779;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/hud/InGameHud;renderExperienceLevel(Lnet/minecraft/client/gui/DrawContext;Lnet/minecraft/client/render/RenderTickCounter;)V"),
            require = 0
    )
    private void expviewer$skipVanillaLevelRender(class_329 hud, class_332 context, class_9779 tickCounter) {
        // While the mod draws its own level, the vanilla call is skipped here; with the mod
        // disabled or the HUD hidden, vanilla draws as usual.
        if (ExpViewerConfig.get().modEnabled && !ExpViewerRuntimeState.isHudHidden()) {
            return;
        }
        renderExperienceLevel(context, tickCounter);
    }

    @Inject(method = "renderExperienceLevel", at = @At("HEAD"), cancellable = true)
    private void expviewer$cancelVanillaExperienceLevel(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        // Cancels any call that reaches renderExperienceLevel under the same condition as the
        // redirect above.
        if (ExpViewerConfig.get().modEnabled && !ExpViewerRuntimeState.isHudHidden()) {
            ci.cancel();
        }
    }

    /**
     * Replaces each read of field_7520 inside renderExperienceBar, so the vanilla code there sees
     * level 0 while the mod draws the level itself.
     */
    @Redirect(
            method = "renderExperienceBar",
            at = @At(value = "FIELD", target = "Lnet/minecraft/class_746;field_7520:I"),
            require = 0
    )
    private int expviewer$skipVanillaLevelWhenEnabled(class_746 player) {
        if (ExpViewerConfig.get().modEnabled && !ExpViewerRuntimeState.isHudHidden()) {
            return 0;
        }
        return player.field_7520;
    }

    /**
     * Runs before the vanilla bar: scans repairs, then either draws the whole compact HUD and
     * cancels the bar, or, in the other presets, only updates and draws the level-up glow under
     * the vanilla bar.
     */
    @Inject(method = "renderExperienceBar", at = @At("HEAD"), cancellable = true)
    private void expviewer$beforeRenderExperienceBar(class_332 context, int x, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        ExpViewerConfig config = ExpViewerConfig.get();
        if (!config.modEnabled) {
            return;
        }
        if (client == null || client.field_1724 == null) {
            return;
        }

        // All timing in this class compares this millisecond value against the *_MS constants.
        long now = class_156.method_658();
        // Runs before the visibility check, so repair notifications are still collected while the
        // HUD is faded out.
        expviewer$captureRepairState(client, config, now);

        ExpViewerConfig.HudPreset preset = ExpViewerConfig.getHudPreset();
        float hudVisibility = expviewer$getHudVisibility(now);
        // Near-invisible HUD skips the custom drawing; the vanilla bar is not cancelled on this
        // path.
        if (hudVisibility <= 0.01f) {
            return;
        }

        // Compact draws everything here, so the TAIL hook returns early for this preset.
        if (expviewer$useCompactXpHudLayout(preset)) {
            expviewer$renderCompactExperienceHud(context, x, client, config, now, hudVisibility, preset);
            // The cancelled call never reaches the TAIL hook, so the offset its HEAD hook pushed is
            // popped here.
            expviewer$endHudOffset(context);
            ci.cancel();
            return;
        }

        // Performance mode and disabled level-up effects skip only the glow; the TAIL hook still
        // draws the level text.
        if (config.performanceMode) {
            return;
        }

        if (!(config.enableAnimations && config.animateLevelUpEffects)) {
            return;
        }

        // Same Y the TAIL hook uses, so the glow sits behind the level text drawn there.
        int y = expviewer$getXpBarY(config);
        int level = client.field_1724.field_7520;
        if (level > 0) {
            String levelText = Integer.toString(level);
            int textWidth = expviewer$getTextWidth(client, levelText);
            int textHeight = expviewer$getTextHeight(client);
            int levelX = (expviewer$scaledWidth() - textWidth) / 2;
            int levelY = y - 6 + expviewer$getPresetXpYOffset(preset);

            // Updates the level state before drawing, so a level-up seen this frame starts its
            // glow at once.
            expviewer$updateLevelUpAnimation(level, levelX, levelY, textWidth, textHeight, now);
            expviewer$renderLevelGlow(context, levelX, levelY, textWidth, textHeight, now);
        } else {
            // Level 0 drops pending particles and records 0, so the next rise to level 1 counts as
            // a level-up.
            expviewer$ensureAnimationState();
            expviewer$levelParticles.clear();
            expviewer$lastLevel = 0;
        }
    }

    @Inject(method = "renderExperienceBar", at = @At("TAIL"))
    private void expviewer$afterRenderExperienceBar(class_332 context, int x, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        ExpViewerConfig config = ExpViewerConfig.get();

        if (!config.modEnabled) {
            return;
        }

        if (client == null || client.field_1724 == null) {
            return;
        }

        // Only the non-compact presets reach the drawing below; the compact HUD was drawn in the
        // HEAD hook.
        ExpViewerConfig.HudPreset preset = ExpViewerConfig.getHudPreset();
        if (expviewer$useCompactXpHudLayout(preset)) {
            return;
        }

        long now = class_156.method_658();
        float hudVisibility = expviewer$getHudVisibility(now);
        if (hudVisibility <= 0.01f) {
            return;
        }

        // The method_7349 result is the total shown after the slash, and field_7510 is the
        // progress fraction used to derive the current amount.
        int experienceToNextLevel = client.field_1724.method_7349();
        float progress = client.field_1724.field_7510;
        // experienceToNextLevel is the total shown after the slash. max(experienceToNextLevel, 1)
        // keeps a total of 0 from zeroing the product. Example: progress 0.5 with a total of 17
        // gives round(8.5) = 9.
        int currentXp = Math.round(progress * Math.max(experienceToNextLevel, 1));

        // Packs current XP, total and level into one int to detect any change; example: 9 / 17 at
        // level 5 gives 9*131 + 17 + 5*8191 = 42151.
        int xpSignature = currentXp * 131 + experienceToNextLevel + client.field_1724.field_7520 * 8191;
        if (expviewer$lastXpSignature != xpSignature) {
            expviewer$lastXpSignature = xpSignature;
            expviewer$lastXpChangeMs = now;
        }

        // computeXpAlpha returns 128 to 255, scaled here by HUD visibility; an idle label at half
        // visibility gets 64.
        int alpha = class_3532.method_15340(Math.round(expviewer$computeXpAlpha(now) * hudVisibility), 0, 255);
        // The level text ignores the idle fade and follows only HUD visibility.
        int levelAlpha = class_3532.method_15340(Math.round(255.0f * hudVisibility), 0, 255);

        int screenW = expviewer$scaledWidth();
        int screenH = expviewer$scaledHeight();

        String text = currentXp + " / " + experienceToNextLevel;
        int textWidth = expviewer$getTextWidth(client, text);
        int textHeight = expviewer$getTextHeight(client);
        int y = expviewer$getXpBarY(config);
        boolean compactHud = expviewer$useCompactXpHudLayout(preset);
        int compactVanillaBaseX = x - COMPACT_BAR_LEFT_SHIFT + COMPACT_BAR_RIGHT_SHIFT;
        float compactTextScale = compactHud ? expviewer$getCompactXpTextScale(textHeight) : 1.0f;
        int scaledTextWidth = compactHud ? Math.max(1, Math.round(textWidth * compactTextScale)) : textWidth;
        int scaledTextHeight = compactHud ? Math.max(1, Math.round(textHeight * compactTextScale)) : textHeight;
        // Standard Y for BALANCED with xpTextOffset 0: y - 3 + 2 - 6 - 2 = y - 9; other presets
        // add no extra offsets.
        int textBaseY = compactHud
                ? y + (COMPACT_BAR_TEXTURE_HEIGHT - scaledTextHeight) / 2 + COMPACT_HUD_Y_OFFSET
                : y + config.xpTextOffset + expviewer$getPresetXpYOffset(preset) + XP_TEXT_AND_LINES_Y_OFFSET
                        + expviewer$getStandardHudExtraYOffset(preset)
                        + expviewer$getStandardHudTextLinesExtraYOffset(preset);
        int textX;
        // Keeps the label 2 pixels inside the screen; Math.max keeps the upper bound at least 2 on
        // very small screens.
        int textY = class_3532.method_15340(textBaseY, 2, Math.max(2, screenH - scaledTextHeight - 2));
        int totalWidth;
        int leftWidth;
        int rightWidth;
        // Clip range of the line textures: the 182-pixel vanilla bar span, cut to the screen.
        int vanillaContentLeft = Math.max(0, x);
        int vanillaContentRight = Math.min(screenW, x + XP_BAR_WIDTH);

        RenderSystemCompat.enableBlend();
        RenderSystemCompat.defaultBlendFunc();
        // The line textures take their alpha from this shader colour; the text carries its own
        // alpha in its colour.
        RenderSystemCompat.setShaderColor(1.0f, 1.0f, 1.0f, alpha / 255.0f);

        if (compactHud) {
            textX = class_3532.method_15340(
                    class_3532.method_15340(compactVanillaBaseX - scaledTextWidth - 8,
                            4, Math.max(4, screenW - scaledTextWidth - 4)),
                    2, Math.max(2, screenW - scaledTextWidth - 2));
        } else {
            // Layout is left line, gap, label, gap, right line, centred on the bar; with a
            // 30-pixel label the total is 64+4+30+4+64 = 166, so leftStart = x + 91 - 83 = x + 8
            // and textX = x + 76.
            leftWidth = expviewer$getXpLineWidth(preset);
            rightWidth = leftWidth;
            totalWidth = leftWidth + LINE_GAP + scaledTextWidth + LINE_GAP + rightWidth;
            int centerX = x + XP_BAR_WIDTH / 2;
            int leftStart = centerX - (totalWidth / 2);
            // The line textures are 2 pixels tall, so subtracting 1 centres them on the label's
            // middle.
            int lineY = textY + (scaledTextHeight / 2) - 1;

            // rightStart follows the clamped textX, so if the label is pushed in from the screen
            // edge the right line moves with it while the left line stays put.
            textX = class_3532.method_15340(leftStart + leftWidth + LINE_GAP, 2, Math.max(2, screenW - scaledTextWidth - 2));
            int rightStart = textX + scaledTextWidth + LINE_GAP;
            expviewer$drawLineTexture(context, LINE_LEFT_TEXTURE, leftStart, lineY, vanillaContentLeft, vanillaContentRight, leftWidth);
            expviewer$drawLineTexture(context, LINE_RIGHT_TEXTURE, rightStart, lineY, vanillaContentLeft, vanillaContentRight, rightWidth);
        }

        if (compactHud) {
            expviewer$drawCompactXpBar(context, compactVanillaBaseX, y, progress, alpha);
        }

        int color = compactHud ? HUD_XP_TEXT_COLOR_COMPACT : HUD_XP_TEXT_COLOR;
        // ARGB: alpha in the top byte, colour in the lower 24 bits.
        int textColor = (alpha << 24) | color;
        if (compactHud) {
            expviewer$drawTextScaled(context, client, text, textX, textY, textColor, compactTextScale);
        } else {
            expviewer$drawText(context, client, text, textX, textY, textColor);
        }

        // Reset before the level text so the shader alpha used for the lines does not dim it; its
        // alpha comes from its own colour.
        RenderSystemCompat.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

        int level = client.field_1724.field_7520;
        if (level > 0) {
            String levelText = Integer.toString(level);
            int levelTextWidth = expviewer$getTextWidth(client, levelText);
            int levelTextHeight = expviewer$getTextHeight(client);
            // Centred on the screen width, not on the bar x.
            int levelX = (screenW - levelTextWidth) / 2;
            // The same base as the glow in the HEAD hook plus the BALANCED extra offset, then kept
            // 2 pixels inside the screen.
            int levelYBase = y - 6 + expviewer$getPresetXpYOffset(preset) + expviewer$getStandardHudExtraYOffset(preset);
            int levelY = class_3532.method_15340(levelYBase, 2, Math.max(2, screenH - levelTextHeight - 2));

            expviewer$drawLevelText(context, client, levelText, levelX, levelY, levelAlpha);

            // Particles are drawn after the text so they appear on top of it.
            if (!config.performanceMode && config.enableAnimations && config.animateLevelUpEffects) {
                expviewer$renderLevelParticles(context, levelX, levelY, levelTextWidth, levelTextHeight, now);
            }
        }

        // Notifications come last in the frame, and blending stays on until the call below.
        if (config.showXpNotifications) {
            expviewer$renderXpGainLines(context);
        }

        RenderSystemCompat.disableBlend();
    }

    /**
     * Scan interval is 120 ms, or in performance mode the configured value kept within 120 to 600;
     * example: 900 is used as 600.
     */
    @Unique
    private void expviewer$captureRepairState(class_310 client, ExpViewerConfig config, long now) {
        long intervalMs = config.performanceMode
                ? class_3532.method_15340(config.performanceRepairScanIntervalMs, 120, 600)
                : 120L;
        if (expviewer$lastRepairCaptureMs >= 0L && now - expviewer$lastRepairCaptureMs < intervalMs) {
            return;
        }
        // The timestamp is updated before the config check, so the throttle runs even while
        // notifications are off.
        expviewer$lastRepairCaptureMs = now;
        if (!config.modEnabled || !config.showXpNotifications) {
            return;
        }
        XpGainAnimationState.getInstance().captureRepairs(client.field_1724, client.field_1755, now);
    }

    /**
     * Pushes a matrix frame and lifts everything drawn in it by the preset's HUD offset; must be
     * matched by expviewer$popHudOffset.
     */
    @Unique
    private void expviewer$pushHudOffset(class_332 context) {
        MatrixStackCompat.push(context);
        MatrixStackCompat.translate(context, 0.0f, -expviewer$getHudYOffset(), 0.0f);
    }

    @Unique
    private void expviewer$popHudOffset(class_332 context) {
        MatrixStackCompat.pop(context);
    }

    /**
     * Paired with expviewer$endHudOffset: a push happens and is counted only when the offset is
     * active.
     */
    @Unique
    private void expviewer$beginHudOffset(class_332 context) {
        if (!expviewer$shouldOffsetHud()) {
            return;
        }
        expviewer$pushHudOffset(context);
        expviewer$hudOffsetDepth++;
    }

    @Unique
    private void expviewer$endHudOffset(class_332 context) {
        if (expviewer$hudOffsetDepth <= 0) {
            return;
        }
        expviewer$popHudOffset(context);
        expviewer$hudOffsetDepth--;
    }

    /**
     * Draws the part of a line texture inside [clipLeft, clipRight); example: a 64-wide line at 95
     * with clipLeft 100 draws 59 pixels from 100, starting 5 texels into the texture.
     */
    @Unique
    private void expviewer$drawLineTexture(class_332 context, class_2960 texture, int x, int y, int clipLeft, int clipRight, int width) {
        // A non-positive width still draws 1 pixel and never more than the texture width.
        int drawWidth = class_3532.method_15340(width, 1, LINE_TEX_WIDTH);
        int drawStart = Math.max(x, clipLeft);
        int drawEnd = Math.min(x + drawWidth, clipRight);
        int visibleWidth = drawEnd - drawStart;
        if (visibleWidth <= 0) {
            return;
        }
        // Texel offset equal to the pixels cut from the left, so the visible part keeps its place
        // in the texture.
        int uStart = drawStart - x;
        DrawContextCompat.drawTexture(context, texture, drawStart, y, 0, uStart, 0.0f, visibleWidth, LINE_TEX_HEIGHT, LINE_TEX_WIDTH, LINE_TEX_HEIGHT);
    }

    /**
     * Draws the background, then a left-aligned slice of the progress texture, and turns blend off
     * before returning.
     */
    @Unique
    private void expviewer$drawCompactXpBar(class_332 context, int x, int y, float progress, int alpha) {
        int alphaClamped = class_3532.method_15340(alpha, 0, 255);
        float uiAlpha = alphaClamped / 255.0f;
        RenderSystemCompat.enableBlend();
        RenderSystemCompat.defaultBlendFunc();
        RenderSystemCompat.setShaderColor(1.0f, 1.0f, 1.0f, uiAlpha);

        DrawContextCompat.drawTexture(
                context,
                COMPACT_XP_BAR_BACKGROUND_TEXTURE,
                x,
                y,
                COMPACT_BAR_TEXTURE_WIDTH,
                COMPACT_BAR_TEXTURE_HEIGHT,
                0.0f,
                0.0f,
                COMPACT_BAR_TEXTURE_WIDTH,
                COMPACT_BAR_TEXTURE_HEIGHT,
                COMPACT_BAR_TEXTURE_WIDTH,
                COMPACT_BAR_TEXTURE_HEIGHT
        );

        // Multiplying by 143 and capping at 142 fills the bar just before progress reaches 1;
        // example: 0.5 gives 71 and 0.995 gives 142.
        int progressWidth = class_3532.method_15340((int) (progress * (COMPACT_BAR_TEXTURE_WIDTH + 1)), 0, COMPACT_BAR_TEXTURE_WIDTH);
        // Zero progress draws no progress slice.
        if (progressWidth > 0) {
            DrawContextCompat.drawTexture(
                    context,
                    COMPACT_XP_BAR_PROGRESS_TEXTURE,
                    x,
                    y,
                    progressWidth,
                    COMPACT_BAR_TEXTURE_HEIGHT,
                    0.0f,
                    0.0f,
                    progressWidth,
                    COMPACT_BAR_TEXTURE_HEIGHT,
                    COMPACT_BAR_TEXTURE_WIDTH,
                    COMPACT_BAR_TEXTURE_HEIGHT
            );
        }

        // Restores full shader alpha so later draws use their own colours.
        RenderSystemCompat.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystemCompat.disableBlend();
    }

    /**
     * Compact HUD drawn from the HEAD hook: centred bar, scaled label to its left, level text,
     * optional glow and particles, and notifications.
     */
    @Unique
    private void expviewer$renderCompactExperienceHud(class_332 context, int x, class_310 client,
                                                      ExpViewerConfig config, long now, float hudVisibility,
                                                      ExpViewerConfig.HudPreset preset) {
        int experienceToNextLevel = client.field_1724.method_7349();
        float progress = client.field_1724.field_7510;
        int currentXp = Math.round(progress * Math.max(experienceToNextLevel, 1));

        // Same change tracking as the TAIL hook, so the idle fade behaves the same in both
        // layouts.
        int xpSignature = currentXp * 131 + experienceToNextLevel + client.field_1724.field_7520 * 8191;
        if (expviewer$lastXpSignature != xpSignature) {
            expviewer$lastXpSignature = xpSignature;
            expviewer$lastXpChangeMs = now;
        }

        int alpha = class_3532.method_15340(Math.round(expviewer$computeXpAlpha(now) * hudVisibility), 0, 255);
        int levelAlpha = class_3532.method_15340(Math.round(255.0f * hudVisibility), 0, 255);

        int screenW = expviewer$scaledWidth();
        int screenH = expviewer$scaledHeight();

        int baseBarY = expviewer$getXpBarY(config);
        // With a 240-pixel screen height: base Y is 240 - 32 + 3 = 211, and the bar lands 4 lower
        // at 215.
        int barY = class_3532.method_15340(baseBarY + COMPACT_BAR_Y_SHIFT + COMPACT_XP_BAR_EXTRA_DOWN_SHIFT, 2, Math.max(2, screenH - COMPACT_BAR_TEXTURE_HEIGHT - 2));
        // Centred bar: on a 427-pixel-wide screen (427 - 142) / 2 gives x = 142.
        int barX = (screenW - COMPACT_BAR_TEXTURE_WIDTH) / 2;
        expviewer$drawCompactXpBar(context, barX, barY, progress, alpha);

        String text = currentXp + " / " + experienceToNextLevel;
        int textWidth = expviewer$getTextWidth(client, text);
        int textHeight = expviewer$getTextHeight(client);
        float textScale = expviewer$getCompactXpTextScale(textHeight);
        int scaledTextWidth = Math.max(1, Math.round(textWidth * textScale));
        int scaledTextHeight = Math.max(1, Math.round(textHeight * textScale));
        // With a 9-pixel font the scaled height is 4, so (5 - 4) / 2 = 0 and the label starts at
        // the bar's top.
        int textY = class_3532.method_15340(
                barY + ((COMPACT_BAR_TEXTURE_HEIGHT - scaledTextHeight) / 2) + COMPACT_HUD_Y_OFFSET,
                2,
                Math.max(2, screenH - scaledTextHeight - 2)
        );
        // The label sits 3 pixels left of the bar and is kept at least 4 pixels from either screen
        // edge.
        int textX = class_3532.method_15340(barX - scaledTextWidth - COMPACT_XP_TEXT_GAP, 4, Math.max(4, screenW - scaledTextWidth - 4));
        expviewer$drawTextScaled(context, client, text, textX, textY, (alpha << 24) | HUD_XP_TEXT_COLOR_COMPACT, textScale);

        if (client.field_1724.field_7520 > 0) {
            String levelText = Integer.toString(client.field_1724.field_7520);
            int levelTextWidth = expviewer$getTextWidth(client, levelText);
            int levelTextHeight = expviewer$getTextHeight(client);
            int levelX = (screenW - levelTextWidth) / 2;
            // The level Y is derived from the compact bar's Y, not from the base bar Y.
            int levelYBase = barY - 6 + expviewer$getPresetXpYOffset(preset) + expviewer$getStandardHudExtraYOffset(preset);
            int levelY = class_3532.method_15340(levelYBase, 2, Math.max(2, screenH - levelTextHeight - 2));

            // Glow comes before the level text so the text is drawn over it; particles come after,
            // on top.
            if (!config.performanceMode && config.enableAnimations && config.animateLevelUpEffects) {
                expviewer$updateLevelUpAnimation(client.field_1724.field_7520, levelX, levelY, levelTextWidth, levelTextHeight, now);
                expviewer$renderLevelGlow(context, levelX, levelY, levelTextWidth, levelTextHeight, now);
            }

            expviewer$drawLevelText(context, client, levelText, levelX, levelY, levelAlpha);

            if (!config.performanceMode && config.enableAnimations && config.animateLevelUpEffects) {
                expviewer$renderLevelParticles(context, levelX, levelY, levelTextWidth, levelTextHeight, now);
            }
        } else {
            // Same reset as the HEAD hook of the other presets: level 0 clears particles and lets
            // the next level count as a rise.
            expviewer$ensureAnimationState();
            expviewer$levelParticles.clear();
            expviewer$lastLevel = 0;
        }

        if (config.showXpNotifications) {
            expviewer$renderXpGainLines(context);
        }
    }

    /**
     * Stacks active notification lines upward from a base point, each right-aligned to an anchor
     * with its icon to the right, and fades and slides them in when animations are on.
     */
    @Unique
    private void expviewer$renderXpGainLines(class_332 context) {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }

        ExpViewerConfig config = ExpViewerConfig.get();
        if (!config.showXpNotifications) {
            return;
        }

        long now = class_156.method_658();
        float hudVisibility = expviewer$getHudVisibility(now);
        if (hudVisibility <= 0.01f) {
            return;
        }

        // XpGainAnimationState decides which lines are active at this time; an empty list draws
        // nothing.
        List<XpGainAnimationState.GainLine> lines = XpGainAnimationState.getInstance().getActiveLines(now);
        if (lines.isEmpty()) {
            return;
        }

        int screenW = expviewer$scaledWidth();
        int screenH = expviewer$scaledHeight();
        ExpViewerConfig.HudPreset preset = ExpViewerConfig.getHudPreset();
        // For BALANCED the preset term equals XP_GAIN_RIGHT_X, so the anchor is the screen centre
        // plus notificationXOffset, kept between 40 and width - 16.
        int anchorX = class_3532.method_15340(
                screenW / 2 + config.notificationXOffset + expviewer$getPresetRightOffset(preset) - XP_GAIN_RIGHT_X,
                40,
                Math.max(40, screenW - 16)
        );
        // For BALANCED the preset base cancels and the extra offset adds 2, so baseY = height -
        // (notificationBaseY + 2), kept between 20 and height - 8.
        int baseY = class_3532.method_15340(
                screenH - (config.notificationBaseY + expviewer$getPresetBaseY(preset) - XP_GAIN_BASE_Y + expviewer$getStandardNotificationExtraUpOffset(preset)),
                20,
                Math.max(20, screenH - 8)
        );
        // Spacing never drops below 6 pixels, whatever the config.
        int lineSpacing = Math.max(6, config.notificationLineSpacing + expviewer$getPresetLineSpacing(preset) - XP_GAIN_LINE_SPACING);

        long lifetimeMs = XpGainAnimationState.getLineLifetimeMs();
        // Lines begin their fade-out 1000 ms before their lifetime ends.
        long fadeStartMs = lifetimeMs - XP_GAIN_FADE_OUT_MS;
        expviewer$ensureAnimationState();
        // Ids are pruned and positions smoothed only when the stack is animated; otherwise lines
        // sit at their list index.
        boolean animate = !config.performanceMode && config.enableAnimations && config.animateNotificationStack;
        if (animate) {
            expviewer$pruneLineVisualIndex(lines);
        }

        // Icons are square and follow the font height, with a 5-pixel minimum.
        int iconHeight = Math.max(5, expviewer$getTextHeight(client));
        // Performance mode can hide icons and drop the shadow pass, each by its own setting.
        boolean showIcons = config.showIcons && (!config.performanceMode || !config.performanceHideNotificationIcons);
        boolean simpleText = config.performanceMode && config.performanceSimpleNotificationText;
        for (int i = 0; i < lines.size(); i++) {
            XpGainAnimationState.GainLine line = lines.get(i);
            long age = now - line.createdAtMs;
            // Without animation every line is fully opaque until it leaves the active list.
            float alphaFactor = animate
                    ? expviewer$computeAlpha(age, lifetimeMs, fadeStartMs)
                    : 1.0f;
            int alpha = class_3532.method_15340(Math.round(alphaFactor * hudVisibility * 255.0f), 0, 255);
            // Lines with alpha under 4 are skipped without drawing.
            if (alpha < 4) {
                continue;
            }

            float animatedIndex = animate ? expviewer$getAnimatedLineIndex(line.id, i) : i;
            int slideOffset = 0;
            if (animate) {
                // New lines start 8 pixels higher and settle into place over 350 ms; example: at
                // age 175 ms smoothStep gives 0.5, so the offset is 4.
                float slideT = expviewer$smoothStep(age / 350.0f);
                slideOffset = Math.round((1.0f - slideT) * 8.0f);
            }
            // Index 0 sits at baseY and higher indices go up the screen.
            int y = baseY - Math.round(animatedIndex * lineSpacing) - slideOffset;
            // Lines within 4 pixels of the top or bottom edge are skipped.
            if (y < 4 || y > screenH - 4) {
                continue;
            }
            String amountPart = expviewer$getLineText(line);
            int amountWidth = expviewer$getTextWidth(client, amountPart);
            // Text ends at the anchor; the icon starts 2 pixels to its right.
            int textX = anchorX - amountWidth;
            int iconX = textX + amountWidth + XP_GAIN_ICON_SPACING;
            // Lines whose text lies entirely off screen are skipped.
            if (textX > screenW - 2 || textX + amountWidth < 2) {
                continue;
            }

            int iconSourceSize = expviewer$getIconSourceSize(line.kind);
            // The kind's colour is masked to RGB before the line's alpha is put in the top byte.
            int mainColor = (alpha << 24) | (expviewer$getMainTextColor(line.kind) & 0x00FFFFFF);
            int shadowColor = (alpha << 24) | (expviewer$getSecondaryTextColor(line.kind) & 0x00FFFFFF);

            if (showIcons) {
                RenderSystemCompat.enableBlend();
                RenderSystemCompat.defaultBlendFunc();
                RenderSystemCompat.setShaderColor(1.0f, 1.0f, 1.0f, alpha / 255.0f);
                DrawContextCompat.drawTexture(
                        context,
                        expviewer$getIconForKind(line.kind),
                        iconX,
                        y,
                        iconHeight,
                        iconHeight,
                        0.0f,
                        0.0f,
                        iconSourceSize,
                        iconSourceSize,
                        iconSourceSize,
                        iconSourceSize
                );
                RenderSystemCompat.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
            }

            // Shadow pass one pixel down and right, drawn first so the main text covers it.
            if (!simpleText) {
                expviewer$drawText(context, client, amountPart, textX + 1, y + 1, shadowColor);
            }
            expviewer$drawText(context, client, amountPart, textX, y, mainColor);
        }
    }

    /**
     * Zero outside [0, lifetime), smoothed fade-in over the first 350 ms, smoothed fade-out over
     * the last 1000 ms, and 1 in between; example: with a 4000 ms lifetime, age 3500 gives
     * smoothStep(0.5) = 0.5.
     */
    @Unique
    private float expviewer$computeAlpha(long age, long lifetimeMs, long fadeStartMs) {
        if (age < 0 || age >= lifetimeMs) {
            return 0.0f;
        }
        if (age < XP_GAIN_FADE_IN_MS) {
            return expviewer$smoothStep(age / (float) XP_GAIN_FADE_IN_MS);
        }
        if (age >= fadeStartMs) {
            return expviewer$smoothStep((lifetimeMs - age) / (float) XP_GAIN_FADE_OUT_MS);
        }
        return 1.0f;
    }

    /**
     * Cubic ease 3t² - 2t³ after clamping t to [0, 1]; example: 0.25 gives 0.15625 and 0.5 gives
     * 0.5.
     */
    @Unique
    private float expviewer$smoothStep(float t) {
        float clamped = class_3532.method_15363(t, 0.0f, 1.0f);
        return clamped * clamped * (3.0f - 2.0f * clamped);
    }

    /**
     * Both anvil kinds share one icon; any kind not listed, including GAIN, gets the gain icon.
     */
    @Unique
    private class_2960 expviewer$getIconForKind(XpGainAnimationState.NotificationKind kind) {
        return switch (kind) {
            case ENCHANT_SPEND -> ENCHANT_SPEND_ICON_TEXTURE;
            case MENDING_ARMOR -> REPAIR_ARMOR_ICON_TEXTURE;
            case MENDING_TOOL -> REPAIR_TOOL_ICON_TEXTURE;
            case ANVIL_ARMOR, ANVIL_TOOL -> ANVIL_SPEND_ICON_TEXTURE;
            default -> XP_GAIN_ICON_TEXTURE;
        };
    }

    /**
     * Every spend kind uses the 16-pixel source, any other kind the 11-pixel one.
     */
    @Unique
    private int expviewer$getIconSourceSize(XpGainAnimationState.NotificationKind kind) {
        return switch (kind) {
            case ENCHANT_SPEND, MENDING_ARMOR, MENDING_TOOL, ANVIL_ARMOR, ANVIL_TOOL -> XP_SPEND_ICON_SOURCE_SIZE;
            default -> XP_GAIN_ICON_SOURCE_SIZE;
        };
    }

    /**
     * Only enchant and anvil kinds use the red spend colours; the mending kinds keep the gain
     * colours despite their own icons.
     */
    @Unique
    private int expviewer$getMainTextColor(XpGainAnimationState.NotificationKind kind) {
        return switch (kind) {
            case ENCHANT_SPEND, ANVIL_ARMOR, ANVIL_TOOL -> XP_SPEND_TEXT_COLOR;
            default -> XP_GAIN_TEXT_COLOR;
        };
    }

    @Unique
    private int expviewer$getSecondaryTextColor(XpGainAnimationState.NotificationKind kind) {
        return switch (kind) {
            case ENCHANT_SPEND, ANVIL_ARMOR, ANVIL_TOOL -> XP_SPEND_TEXT_SHADOW;
            default -> XP_GAIN_TEXT_SHADOW;
        };
    }

    /**
     * Only GAIN shows a plus sign; every other kind is shown with a minus.
     */
    @Unique
    private String expviewer$getLineText(XpGainAnimationState.GainLine line) {
        return switch (line.kind) {
            case GAIN -> "+" + line.amount;
            default -> "-" + line.amount;
        };
    }

    /**
     * Both size helpers return 0 when no client is available, which pushes the clamp bounds above
     * to their minimums.
     */
    @Unique
    private int expviewer$scaledWidth() {
        class_310 client = class_310.method_1551();
        return client == null ? 0 : client.method_22683().method_4486();
    }

    @Unique
    private int expviewer$scaledHeight() {
        class_310 client = class_310.method_1551();
        return client == null ? 0 : client.method_22683().method_4502();
    }

    /**
     * Creates the particle list, random source and index map on first use; every path that touches
     * them calls this first.
     */
    @Unique
    private void expviewer$ensureAnimationState() {
        if (expviewer$levelParticles == null) {
            expviewer$levelParticles = new ArrayList<>();
        }
        if (expviewer$random == null) {
            expviewer$random = new Random();
        }
        if (expviewer$lineVisualIndex == null) {
            expviewer$lineVisualIndex = new HashMap<>();
        }
    }

    /**
     * Only a rise in level starts the glow and particles; a drop is only recorded, and the first
     * call after -1 records without animating.
     */
    @Unique
    private void expviewer$updateLevelUpAnimation(int level, int textX, int textY, int textWidth, int textHeight, long now) {
        expviewer$ensureAnimationState();
        if (expviewer$lastLevel >= 0 && level > expviewer$lastLevel) {
            expviewer$levelGlowStartMs = now;
            expviewer$spawnLevelParticles(textX, textY, textWidth, textHeight, now);
        }
        expviewer$lastLevel = level;
    }

    /**
     * Draws the glow centred on the level text while it is under 700 ms old; example: at age 110
     * the alpha factor is 0.5, so alpha is 64.
     */
    @Unique
    private void expviewer$renderLevelGlow(class_332 context, int textX, int textY, int textWidth, int textHeight, long now) {
        if (expviewer$levelGlowStartMs < 0L) {
            return;
        }
        long age = now - expviewer$levelGlowStartMs;
        if (age < 0L || age >= LEVEL_GLOW_TOTAL_MS) {
            return;
        }

        float alphaFactor = expviewer$computeGlowAlpha(age);
        int alpha = class_3532.method_15340(Math.round(LEVEL_GLOW_ALPHA_MAX * alphaFactor), 0, LEVEL_GLOW_ALPHA_MAX);
        if (alpha <= 0) {
            return;
        }

        // At least the 41-pixel texture size, or 10 pixels wider than the text on each side;
        // example: a 12-pixel number gives 41.
        int glowSize = Math.max(LEVEL_GLOW_TEXTURE_SIZE, textWidth + 20);
        int x = textX + textWidth / 2 - glowSize / 2;
        int y = textY + textHeight / 2 - glowSize / 2;

        RenderSystemCompat.enableBlend();
        RenderSystemCompat.defaultBlendFunc();
        RenderSystemCompat.setShaderColor(1.0f, 1.0f, 1.0f, alpha / 255.0f);
        DrawContextCompat.drawTexture(
                context,
                LEVEL_GLOW_TEXTURE,
                x,
                y,
                glowSize,
                glowSize,
                0.0f,
                0.0f,
                LEVEL_GLOW_TEXTURE_SIZE,
                LEVEL_GLOW_TEXTURE_SIZE,
                LEVEL_GLOW_TEXTURE_SIZE,
                LEVEL_GLOW_TEXTURE_SIZE
        );
        RenderSystemCompat.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    /**
     * Particles wait out their delay, then rise and drift while shrinking and fading; finished
     * ones are removed during the same pass.
     */
    @Unique
    private void expviewer$renderLevelParticles(class_332 context, int textX, int textY, int textWidth, int textHeight, long now) {
        expviewer$ensureAnimationState();
        if (expviewer$levelParticles.isEmpty()) {
            return;
        }

        RenderSystemCompat.enableBlend();
        RenderSystemCompat.defaultBlendFunc();
        Iterator<LevelUpParticle> it = expviewer$levelParticles.iterator();
        while (it.hasNext()) {
            LevelUpParticle p = it.next();
            // Age counts from the end of the particle's delay; a negative age keeps the particle
            // but draws nothing.
            long age = now - p.spawnTimeMs - p.delayMs;
            if (age < 0L) {
                continue;
            }
            if (age >= p.lifetimeMs) {
                it.remove();
                continue;
            }

            // Example: at t = 0.5 the fade-in is already 1 and the fade-out 0.5, so a maxAlpha of
            // 0.4 gives 0.2, or 51 of 255.
            float t = (float) age / p.lifetimeMs;
            float fadeIn = expviewer$smoothStep(Math.min(1.0f, t / 0.25f));
            float fadeOut = 1.0f - t;
            float alpha = fadeIn * fadeOut * p.maxAlpha;
            int finalAlpha = class_3532.method_15340(Math.round(alpha * 255.0f), 0, 255);
            if (finalAlpha < 4) {
                continue;
            }

            // Position moves linearly with t: sideways by driftX and up by riseDistance.
            float px = p.spawnX + p.driftX * t;
            float py = p.spawnY - p.riseDistance * t;
            // Size shrinks to 65 percent by the end; a size of 4 ends at round(2.6) = 3, and never
            // below 1.
            int size = Math.max(1, Math.round(p.size * (1.0f - t * 0.35f)));

            RenderSystemCompat.setShaderColor(1.0f, 1.0f, 1.0f, finalAlpha / 255.0f);
            DrawContextCompat.drawTexture(
                    context,
                    LEVEL_PARTICLE_TEXTURE,
                    Math.round(px),
                    Math.round(py),
                    size,
                    size,
                    0.0f,
                    0.0f,
                    LEVEL_PARTICLE_TEXTURE_SIZE,
                    LEVEL_PARTICLE_TEXTURE_SIZE,
                    LEVEL_PARTICLE_TEXTURE_SIZE,
                    LEVEL_PARTICLE_TEXTURE_SIZE
            );
        }
        RenderSystemCompat.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    /**
     * Adds a burst of 8 to 16 particles spread along the bottom edge of the level text, all
     * stamped with the same spawn time.
     */
    @Unique
    private void expviewer$spawnLevelParticles(int textX, int textY, int textWidth, int textHeight, long now) {
        expviewer$ensureAnimationState();
        int count = LEVEL_PARTICLE_MIN_COUNT + expviewer$random.nextInt(LEVEL_PARTICLE_MAX_COUNT - LEVEL_PARTICLE_MIN_COUNT + 1);
        float centerX = textX + textWidth / 2.0f;
        float baseY = textY + textHeight - 1.0f;

        for (int i = 0; i < count; i++) {
            // Spread is half the text width either side of centre, but at least 3 pixels.
            float spawnX = centerX + (expviewer$random.nextFloat() * 2.0f - 1.0f) * Math.max(3.0f, textWidth / 2.0f);
            float driftX = (expviewer$random.nextFloat() * 2.0f - 1.0f) * 5.5f;
            // Rise is 0.85 to 1.7 times the text height.
            float rise = textHeight * (0.85f + expviewer$random.nextFloat() * 0.85f);
            int size = expviewer$rollParticleSize();
            // Each particle gets its own delay and lifetime, so the burst appears staggered.
            int delayMs = LEVEL_PARTICLE_MIN_DELAY_MS + expviewer$random.nextInt(LEVEL_PARTICLE_MAX_DELAY_MS - LEVEL_PARTICLE_MIN_DELAY_MS + 1);
            int lifetimeMs = LEVEL_PARTICLE_MIN_LIFETIME_MS + expviewer$random.nextInt(LEVEL_PARTICLE_MAX_LIFETIME_MS - LEVEL_PARTICLE_MIN_LIFETIME_MS + 1);
            float maxAlpha = LEVEL_PARTICLE_MIN_ALPHA + expviewer$random.nextFloat() * (LEVEL_PARTICLE_MAX_ALPHA - LEVEL_PARTICLE_MIN_ALPHA);

            expviewer$levelParticles.add(new LevelUpParticle(spawnX, baseY, driftX, rise, size, now, delayMs, lifetimeMs, maxAlpha));
        }
    }

    /**
     * Size weights: 1 pixel 50 percent, 2 pixels 30, 3 pixels 10, 4 pixels 10.
     */
    @Unique
    private int expviewer$rollParticleSize() {
        int roll = expviewer$random.nextInt(100);
        if (roll < 50) {
            return 1;
        }
        if (roll < 80) {
            return 2;
        }
        if (roll < 90) {
            return 3;
        }
        return 4;
    }

    /**
     * Four copies offset by one pixel in each direction form an outline whose colour is only alpha
     * (RGB 0); the main text is drawn last on top.
     */
    @Unique
    private void expviewer$drawLevelText(class_332 context, class_310 client, String text, int x, int y, int alpha) {
        int outlineColor = class_3532.method_15340(alpha, 0, 255) << 24;
        int textColor = (class_3532.method_15340(alpha, 0, 255) << 24) | HUD_XP_TEXT_COLOR_COMPACT;

        expviewer$drawText(context, client, text, x + 1, y, outlineColor);
        expviewer$drawText(context, client, text, x - 1, y, outlineColor);
        expviewer$drawText(context, client, text, x, y + 1, outlineColor);
        expviewer$drawText(context, client, text, x, y - 1, outlineColor);
        expviewer$drawText(context, client, text, x, y, textColor);
    }

    /**
     * Coordinates are divided by the scale before drawing, so after the scale transform the text
     * lands at x, y; example: x = 100 at 0.444 is drawn at 225 and lands at about 100.
     */
    @Unique
    private void expviewer$drawTextScaled(class_332 context, class_310 client, String text, int x, int y, int color, float scale) {
        MatrixStackCompat.push(context);
        MatrixStackCompat.scale(context, scale, scale, 1.0f);
        expviewer$drawText(
                context,
                client,
                text,
                Math.round(x / scale),
                Math.round(y / scale),
                color
        );
        MatrixStackCompat.pop(context);
    }

    /**
     * Math.max keeps a zero font height from dividing by zero.
     */
    @Unique
    private float expviewer$getCompactXpTextScale(int textHeight) {
        return COMPACT_XP_TEXT_HEIGHT / (float) Math.max(1, textHeight);
    }

    /**
     * Width, height and drawing all branch on the same useCustomFont flag, so layout matches what
     * is drawn.
     */
    @Unique
    private int expviewer$getTextWidth(class_310 client, String text) {
        if (ExpViewerConfig.get().useCustomFont) {
            return BitmapHudFont.getTextWidth(text, client.field_1772);
        }
        return client.field_1772.method_1727(text);
    }

    @Unique
    private int expviewer$getTextHeight(class_310 client) {
        if (ExpViewerConfig.get().useCustomFont) {
            return BitmapHudFont.getTextHeight(client.field_1772);
        }
        return client.field_1772.field_2000;
    }

    @Unique
    private void expviewer$drawText(class_332 context, class_310 client, String text, int x, int y, int color) {
        if (ExpViewerConfig.get().useCustomFont) {
            BitmapHudFont.drawText(context, client.field_1772, text, x, y, color);
        } else {
            context.method_51433(client.field_1772, text, x, y, color, false);
        }
    }

    /**
     * Linear ramp from 0 to 1 over 220 ms, then linear back to 0 over 480 ms; example: age 460
     * gives 1 - 240/480 = 0.5.
     */
    @Unique
    private float expviewer$computeGlowAlpha(long age) {
        if (age < LEVEL_GLOW_FADE_IN_MS) {
            return age / (float) LEVEL_GLOW_FADE_IN_MS;
        }
        float fadeOutT = (age - LEVEL_GLOW_FADE_IN_MS) / (float) (LEVEL_GLOW_TOTAL_MS - LEVEL_GLOW_FADE_IN_MS);
        return 1.0f - class_3532.method_15363(fadeOutT, 0.0f, 1.0f);
    }

    /**
     * Returns the XP label alpha from 128 to 255, tweening over 300 ms toward 128 once XP has been
     * idle 9 seconds and back to 255 on change.
     */
    @Unique
    private int expviewer$computeXpAlpha(long now) {
        // Performance mode returns full alpha without touching the tween state.
        if (ExpViewerConfig.get().performanceMode) {
            return 255;
        }
        // With the fade off the tween is reset to full, so turning it back on starts from 255.
        if (!(ExpViewerConfig.get().enableAnimations && ExpViewerConfig.get().animateXpHudFade)) {
            expviewer$xpAlphaCurrent = 1.0f;
            expviewer$xpAlphaFrom = 1.0f;
            expviewer$xpAlphaTarget = 1.0f;
            expviewer$xpAlphaAnimStartMs = now;
            return 255;
        }

        float target = 1.0f;
        if (expviewer$lastXpChangeMs >= 0L && now - expviewer$lastXpChangeMs >= XP_IDLE_FADE_DELAY_MS) {
            target = XP_IDLE_ALPHA / 255.0f;
        }

        // A new target restarts the tween from the current value, so a fade interrupted halfway
        // reverses smoothly.
        if (Math.abs(target - expviewer$xpAlphaTarget) > 0.001f) {
            expviewer$xpAlphaFrom = expviewer$xpAlphaCurrent;
            expviewer$xpAlphaTarget = target;
            expviewer$xpAlphaAnimStartMs = now;
        }

        // First call snaps to the target instead of tweening from the default fields.
        if (expviewer$xpAlphaAnimStartMs < 0L) {
            expviewer$xpAlphaAnimStartMs = now;
            expviewer$xpAlphaCurrent = target;
        } else {
            float t = class_3532.method_15363((now - expviewer$xpAlphaAnimStartMs) / (float) XP_IDLE_FADE_ANIM_MS, 0.0f, 1.0f);
            expviewer$xpAlphaCurrent = class_3532.method_16439(expviewer$smoothStep(t), expviewer$xpAlphaFrom, expviewer$xpAlphaTarget);
        }

        // The final clamp keeps the result at or above the idle floor.
        int alpha = Math.round(expviewer$xpAlphaCurrent * 255.0f);
        return class_3532.method_15340(alpha, XP_IDLE_ALPHA, 255);
    }

    /**
     * A new id takes its list index at once; a known id moves a quarter of the way toward its
     * index each call, so 2 toward 1 gives 1.75, then 1.5625.
     */
    @Unique
    private float expviewer$getAnimatedLineIndex(long id, int index) {
        Float current = expviewer$lineVisualIndex.get(id);
        if (current == null) {
            expviewer$lineVisualIndex.put(id, (float) index);
            return index;
        }
        // With stack animation off the stored value snaps to the index.
        if (!(ExpViewerConfig.get().enableAnimations && ExpViewerConfig.get().animateNotificationStack)) {
            expviewer$lineVisualIndex.put(id, (float) index);
            return index;
        }
        float next = class_3532.method_16439(0.25f, current, index);
        expviewer$lineVisualIndex.put(id, next);
        return next;
    }

    /**
     * Removes ids no longer among the active lines so the map holds only current lines; each id is
     * checked by a linear scan.
     */
    @Unique
    private void expviewer$pruneLineVisualIndex(List<XpGainAnimationState.GainLine> lines) {
        if (expviewer$lineVisualIndex == null || expviewer$lineVisualIndex.isEmpty()) {
            return;
        }
        Iterator<Long> it = expviewer$lineVisualIndex.keySet().iterator();
        while (it.hasNext()) {
            long id = it.next();
            if (!expviewer$hasLineId(lines, id)) {
                it.remove();
            }
        }
    }

    @Unique
    private boolean expviewer$hasLineId(List<XpGainAnimationState.GainLine> lines, long id) {
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).id == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * The HUD offset applies only while the mod is enabled and the HUD is shown.
     */
    @Unique
    private boolean expviewer$shouldOffsetHud() {
        return ExpViewerConfig.get().modEnabled && !ExpViewerRuntimeState.isHudHidden();
    }

    /**
     * BALANCED lifts the HUD 8 pixels; every other preset uses HUD_Y_OFFSET.
     */
    @Unique
    private int expviewer$getHudYOffset() {
        if (ExpViewerConfig.getHudPreset() == ExpViewerConfig.HudPreset.BALANCED) {
            return 8;
        }
        return HUD_Y_OFFSET;
    }

    @Unique
    private int expviewer$getXpBarY(ExpViewerConfig config) {
        // Example: a 240-pixel screen height gives 240 - 32 + 3 = 211; very short screens are held
        // at 10.
        int barY = expviewer$scaledHeight() - 32 + COMPACT_BAR_Y_SHIFT;
        return Math.max(10, barY);
    }

    @Unique
    private boolean expviewer$useCompactXpHudLayout(ExpViewerConfig.HudPreset preset) {
        return preset == ExpViewerConfig.HudPreset.COMPACT;
    }

    /**
     * Each preset currently resolves to the full 64-pixel texture width.
     */
    @Unique
    private int expviewer$getXpLineWidth(ExpViewerConfig.HudPreset preset) {
        return switch (preset) {
            case DETAILED -> 64;
            case FOCUSED -> 64;
            default -> 64;
        };
    }

    /**
     * DETAILED resolves to +1, COMPACT and FOCUSED to 0, and any other preset, including BALANCED,
     * to -3.
     */
    @Unique
    private int expviewer$getPresetXpYOffset(ExpViewerConfig.HudPreset preset) {
        return switch (preset) {
            case COMPACT -> 0;
            case FOCUSED -> 0;
            case DETAILED -> -3 + 4;
            default -> -3;
        };
    }

    /**
     * Returns the base plus a per-preset shift; the caller subtracts the base again, so only the
     * shift moves the anchor.
     */
    @Unique
    private int expviewer$getPresetRightOffset(ExpViewerConfig.HudPreset preset) {
        return switch (preset) {
            case FOCUSED -> XP_GAIN_RIGHT_X + 12;
            case DETAILED -> XP_GAIN_RIGHT_X + 6;
            case COMPACT -> XP_GAIN_RIGHT_X - 10;
            default -> XP_GAIN_RIGHT_X;
        };
    }

    /**
     * Base plus a per-preset shift; COMPACT lowers the notification base by 6 pixels after the
     * caller subtracts the base.
     */
    @Unique
    private int expviewer$getPresetBaseY(ExpViewerConfig.HudPreset preset) {
        return switch (preset) {
            case FOCUSED -> XP_GAIN_BASE_Y + 4;
            case DETAILED -> XP_GAIN_BASE_Y + 2;
            case COMPACT -> XP_GAIN_BASE_Y - 6;
            default -> XP_GAIN_BASE_Y;
        };
    }

    @Unique
    private int expviewer$getPresetLineSpacing(ExpViewerConfig.HudPreset preset) {
        int base = XP_GAIN_LINE_SPACING;
        return switch (preset) {
            case FOCUSED -> base + 3;
            case DETAILED -> base + 2;
            // With a base of 10 this is 8, so the max only matters if the base shrinks.
            case COMPACT -> Math.max(8, base - 2);
            default -> base;
        };
    }

    /**
     * These three helpers apply their extra offsets to BALANCED only and return 0 for other
     * presets.
     */
    @Unique
    private int expviewer$getStandardHudExtraYOffset(ExpViewerConfig.HudPreset preset) {
        return preset == ExpViewerConfig.HudPreset.BALANCED
                ? STANDARD_HUD_EXTRA_Y_OFFSET
                : 0;
    }

    @Unique
    private int expviewer$getStandardHudTextLinesExtraYOffset(ExpViewerConfig.HudPreset preset) {
        return preset == ExpViewerConfig.HudPreset.BALANCED
                ? STANDARD_HUD_TEXT_LINES_EXTRA_Y_OFFSET
                : 0;
    }

    @Unique
    private int expviewer$getStandardNotificationExtraUpOffset(ExpViewerConfig.HudPreset preset) {
        return preset == ExpViewerConfig.HudPreset.BALANCED
                ? STANDARD_NOTIFICATION_EXTRA_UP_OFFSET
                : 0;
    }

    /**
     * Returns the HUD visibility from 0 to 1, easing toward 0 while the HUD is hidden and toward 1
     * while shown.
     */
    @Unique
    private float expviewer$getHudVisibility(long now) {
        ExpViewerConfig config = ExpViewerConfig.get();
        float target = ExpViewerRuntimeState.isHudHidden() ? 0.0f : 1.0f;

        // With the fade disabled, visibility jumps straight to 0 or 1 and the tween state is reset
        // to match.
        if (!config.animateHudHide || !config.enableAnimations) {
            expviewer$hudVisibilityCurrent = target;
            expviewer$hudVisibilityFrom = target;
            expviewer$hudVisibilityTarget = target;
            expviewer$hudVisibilityAnimStartMs = now;
            return target;
        }

        // A changed target restarts the fade from the current value.
        if (Math.abs(target - expviewer$hudVisibilityTarget) > 0.001f) {
            expviewer$hudVisibilityFrom = expviewer$hudVisibilityCurrent;
            expviewer$hudVisibilityTarget = target;
            expviewer$hudVisibilityAnimStartMs = now;
        }

        if (expviewer$hudVisibilityAnimStartMs < 0L) {
            expviewer$hudVisibilityAnimStartMs = now;
            expviewer$hudVisibilityCurrent = target;
            return target;
        }

        // Fade length is the configured value kept between 50 and 1000 ms; example: a setting of
        // 20 fades in 50 ms.
        int fadeMs = class_3532.method_15340(config.hudHideFadeMs, 50, 1000);
        float t = class_3532.method_15363((now - expviewer$hudVisibilityAnimStartMs) / (float) fadeMs, 0.0f, 1.0f);
        expviewer$hudVisibilityCurrent = class_3532.method_16439(expviewer$smoothStep(t), expviewer$hudVisibilityFrom, expviewer$hudVisibilityTarget);
        return expviewer$hudVisibilityCurrent;
    }
}
