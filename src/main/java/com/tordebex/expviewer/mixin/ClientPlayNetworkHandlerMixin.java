/*
 * Runs after the class_634 handler for class_2748 packets finishes. It reads the local player's
 * level, progress and points to the next level, and turns them into a total through a
 * VersionBridge resolved once at class load. It then passes that total, the level, two open-screen
 * flags and a timestamp from class_156.method_658 to the shared XpGainAnimationState. Nothing
 * happens when there is no client or player, or when the mod or its XP notifications are turned
 * off in ExpViewerConfig.
 */
package com.tordebex.expviewer.mixin;

import com.tordebex.expviewer.config.ExpViewerConfig;
import com.tordebex.expviewer.version.VersionBridge;
import com.tordebex.expviewer.version.VersionBridgeRegistry;
import com.tordebex.expviewer.xp.XpGainAnimationState;

import net.minecraft.class_156;
import net.minecraft.class_2748;
import net.minecraft.class_310;
import net.minecraft.class_471;
import net.minecraft.class_486;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_634.class)
public abstract class ClientPlayNetworkHandlerMixin {

    /**
     * Resolved once when the mixin class loads and shared by every call, so the conversion rule
     * cannot change during a session.
     */
    private static final VersionBridge EXPVIEWER_VERSION_BRIDGE = VersionBridgeRegistry.resolve();

    /**
     * Injecting at TAIL means the player fields read below already reflect whatever the handler
     * body wrote.
     */
    @Inject(method = "method_11101(Lnet/minecraft/class_2748;)V", at = @At("TAIL"))
    private void expviewer$trackGainedExperience(class_2748 packet, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null) {
            return;
        }

        ExpViewerConfig config = ExpViewerConfig.get();
        if (!config.modEnabled || !config.showXpNotifications) {
            return;
        }

        int currentLevel = client.field_1724.field_7520;
        int experienceToNextLevel = client.field_1724.method_7349();
        int currentTotalExperience = EXPVIEWER_VERSION_BRIDGE.toTotalExperience(currentLevel,
                client.field_1724.field_7510, experienceToNextLevel);

        // Both flags come from the screen open when the packet is handled; with no screen open,
        // instanceof on null leaves both false.
        boolean inEnchantmentScreen = client.field_1755 instanceof class_486;
        boolean inAnvilScreen = client.field_1755 instanceof class_471;

        XpGainAnimationState.getInstance().onExperienceUpdate(
                currentTotalExperience,
                currentLevel,
                inEnchantmentScreen,
                inAnvilScreen,
                class_156.method_658());
    }
}
