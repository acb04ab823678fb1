package com.tordebex.expviewer.mixin;

import com.tordebex.expviewer.config.ExpViewerConfig;
import com.tordebex.expviewer.config.ExpViewerSessionScreen;

import net.minecraft.class_2561;
import net.minecraft.class_4185;
import net.minecraft.class_433;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_433.class)
public abstract class GameMenuScreenMixin extends class_437 {

    protected GameMenuScreenMixin(class_2561 title) {
        super(title);
    }

    /**
     * require = 0 lets loading continue if this injection target is not found.
     */
    @Inject(method = "method_25426()V", at = @At("TAIL"), require = 0)
    private void expviewer$addSessionButton(CallbackInfo ci) {
        // The host clears the widgets before each init, so one button is added each time. The
        // client field must be set because the click handler uses it.
        if (!ExpViewerConfig.get().modEnabled || this.field_22787 == null) {
            return;
        }
        // Right-aligned 120-wide button with an 8-pixel margin; a 854-wide screen puts it at x =
        // 726.
        int x = this.field_22789 - 120 - 8;
        this.method_37063(class_4185.method_46430(class_2561.method_43471("expviewer.pause.session"),
                        button -> this.field_22787.method_1507(new ExpViewerSessionScreen(this)))
                .method_46434(x, 8, 120, 20)
                .method_46431());
    }
}
