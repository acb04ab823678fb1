/*
 * Sets up the mod's client side at startup. It loads the config, checks a key binding at the end
 * of every client tick to flip the shared HUD-hidden flag, and registers chat commands. Those
 * commands open the config and session screens, reload the config, export, import or clear the
 * session history, and switch HUD presets. Test commands that push sample notifications into
 * XpGainAnimationState are registered only when PlatformServices reports a development
 * environment. Every command handler returns 1 whether or not its action worked, and reports the
 * outcome through translated feedback text.
 */
package com.tordebex.expviewer;

import com.tordebex.expviewer.config.ExpViewerConfig;
import com.tordebex.expviewer.config.ExpViewerConfigScreen;
import com.tordebex.expviewer.config.ExpViewerSessionScreen;
import com.tordebex.expviewer.platform.PlatformServices;
import com.tordebex.expviewer.util.KeyBindingCompat;
import com.tordebex.expviewer.xp.XpGainAnimationState;
import com.tordebex.expviewer.xp.XpSessionIo;
import com.mojang.brigadier.context.CommandContext;

import java.util.Locale;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_5250;

public class ExpViewerClient implements ClientModInitializer {
    /**
     * Created in the static initializer, so the binding is registered when the class is first
     * loaded, before onInitializeClient runs.
     */
    private static final class_304 EXPVIEWER_TOGGLE_HUD_KEY = KeyBindingHelper.registerKeyBinding(
            KeyBindingCompat.create("key.expviewer.toggle_hud", 72, "category.expviewer")
    );

    @Override
    public void onInitializeClient() {
        // The reload subcommand below calls this same load again at runtime.
        ExpViewerConfig.load();
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Repeats while the binding reports another press, so each press queued since the last
            // tick toggles once. Two presses in one tick flip the flag twice and leave the HUD as
            // it was.
            while (EXPVIEWER_TOGGLE_HUD_KEY.method_1436()) {
                ExpViewerRuntimeState.toggleHudHidden();
                // The flag flips even without a player. Only the overlay message needs field_1724,
                // so the message is skipped when that field is null.
                if (client.field_1724 != null) {
                    // Reads the flag after toggling, so the message names the new state.
                    class_5250 message = ExpViewerRuntimeState.isHudHidden()
                            ? class_2561.method_43471("expviewer.hud.hidden")
                            : class_2561.method_43471("expviewer.hud.visible");
                    client.field_1724.method_7353(message, true);
                }
            }
        });
        // expviewer_test is only registered here, so it does not exist outside a development
        // environment.
        if (PlatformServices.get().isDevelopmentEnvironment()) {
            ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
                    ClientCommandManager.literal("expviewer_test")
                            .then(ClientCommandManager.literal("all").executes(context -> {
                                // The same class_156.method_658() value source is passed to
                                // debugPushAll here and to debugPushSingle in
                                // expviewer$debugSingle.
                                XpGainAnimationState.getInstance().debugPushAll(class_156.method_658());
                                context.getSource().sendFeedback(class_2561.method_43471("expviewer.command.test.all"));
                                return 1;
                            }))
                            .then(ClientCommandManager.literal("gain").executes(context -> expviewer$debugSingle(context, XpGainAnimationState.NotificationKind.GAIN)))
                            .then(ClientCommandManager.literal("mending_armor").executes(context -> expviewer$debugSingle(context, XpGainAnimationState.NotificationKind.MENDING_ARMOR)))
                            .then(ClientCommandManager.literal("mending_tool").executes(context -> expviewer$debugSingle(context, XpGainAnimationState.NotificationKind.MENDING_TOOL)))
                            .then(ClientCommandManager.literal("enchant").executes(context -> expviewer$debugSingle(context, XpGainAnimationState.NotificationKind.ENCHANT_SPEND)))
                            .then(ClientCommandManager.literal("anvil_armor").executes(context -> expviewer$debugSingle(context, XpGainAnimationState.NotificationKind.ANVIL_ARMOR)))
                            .then(ClientCommandManager.literal("anvil_tool").executes(context -> expviewer$debugSingle(context, XpGainAnimationState.NotificationKind.ANVIL_TOOL)))));
        }
        // The bare command and the open subcommand do the same thing. reload calls
        // ExpViewerConfig.load again and opens nothing.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
                ClientCommandManager.literal("expviewer_config")
                        .executes(context -> expviewer$openConfigScreen())
                        .then(ClientCommandManager.literal("open")
                                .executes(context -> expviewer$openConfigScreen()))
                        .then(ClientCommandManager.literal("reload")
                                .executes(context -> {
                                    ExpViewerConfig.load();
                                    context.getSource().sendFeedback(class_2561.method_43471("expviewer.command.config.reloaded"));
                                    return 1;
                                }))));
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
                ClientCommandManager.literal("expviewer_history")
                        .executes(context -> expviewer$openSessionScreen())
                        .then(ClientCommandManager.literal("open")
                                .executes(context -> expviewer$openSessionScreen()))
                        .then(ClientCommandManager.literal("export")
                                .executes(context -> {
                                    // The boolean from the IO call only chooses the feedback key.
                                    // The command returns 1 either way, as import does below.
                                    boolean exported = XpSessionIo.exportSession();
                                    context.getSource().sendFeedback(class_2561.method_43471(exported
                                            ? "expviewer.command.history.export_ok"
                                            : "expviewer.command.history.export_fail"));
                                    return 1;
                                }))
                        .then(ClientCommandManager.literal("import")
                                .executes(context -> {
                                    boolean imported = XpSessionIo.importSession();
                                    context.getSource().sendFeedback(class_2561.method_43471(imported
                                            ? "expviewer.command.history.import_ok"
                                            : "expviewer.command.history.import_fail"));
                                    return 1;
                                }))
                        .then(ClientCommandManager.literal("clear")
                                .executes(context -> {
                                    // clearSessionData returns nothing, so the success message is
                                    // always sent.
                                    XpGainAnimationState.getInstance().clearSessionData();
                                    context.getSource().sendFeedback(class_2561.method_43471("expviewer.command.history.clear_ok"));
                                    return 1;
                                }))));
        // With no argument the preset advances through cycleHudPreset, and the feedback names
        // whichever preset is current afterwards. compact and balanced set a preset directly.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
                ClientCommandManager.literal("expviewer_preset")
                        .executes(context -> {
                            ExpViewerConfig.cycleHudPreset();
                            context.getSource().sendFeedback(class_2561.method_43469("expviewer.command.preset.changed",
                                    expviewer$getPresetDisplay(ExpViewerConfig.getHudPreset())));
                            return 1;
                        })
                        .then(ClientCommandManager.literal("compact")
                                .executes(context -> expviewer$applyPreset(context, ExpViewerConfig.HudPreset.COMPACT)))
                        .then(ClientCommandManager.literal("balanced")
                                .executes(context -> expviewer$applyPreset(context, ExpViewerConfig.HudPreset.BALANCED)))));
    }

    /**
     * Opens the config screen on the client's next task run, once the chat screen that ran the
     * command has closed, with client.field_1755 at that time handed over as its parent.
     */
    private static int expviewer$openConfigScreen() {
        class_310 client = class_310.method_1551();
        client.method_18858(() -> client.method_1507(new ExpViewerConfigScreen(client.field_1755)));
        return 1;
    }

    /**
     * Opens the session screen on the client's next task run, once the chat screen that ran the
     * command has closed, with client.field_1755 at that time handed over as its parent.
     */
    private static int expviewer$openSessionScreen() {
        class_310 client = class_310.method_1551();
        client.method_18858(() -> client.method_1507(new ExpViewerSessionScreen(client.field_1755)));
        return 1;
    }

    /**
     * Applies the given preset, then echoes its translated name using the same feedback key as the
     * bare cycle command.
     */
    private static int expviewer$applyPreset(
            CommandContext<FabricClientCommandSource> context,
            ExpViewerConfig.HudPreset preset
    ) {
        ExpViewerConfig.applyHudPreset(preset);
        context.getSource().sendFeedback(class_2561.method_43469("expviewer.command.preset.changed", expviewer$getPresetDisplay(preset)));
        return 1;
    }

    private static int expviewer$debugSingle(
            CommandContext<FabricClientCommandSource> context,
            XpGainAnimationState.NotificationKind kind
    ) {
        // Queues one notification of the given kind. The feedback shows the enum name lower-cased
        // with Locale.ROOT, so MENDING_ARMOR becomes mending_armor.
        XpGainAnimationState.getInstance().debugPushSingle(kind, class_156.method_658());
        context.getSource().sendFeedback(class_2561.method_43469("expviewer.command.test.queued", kind.name().toLowerCase(Locale.ROOT)));
        return 1;
    }

    /**
     * Builds the key from the lower-cased enum name, so COMPACT gives
     * expviewer.config.hud_preset.compact, and resolves it to a plain String to use as a format
     * argument.
     */
    private static String expviewer$getPresetDisplay(ExpViewerConfig.HudPreset preset) {
        return class_2561.method_43471("expviewer.config.hud_preset." + preset.name().toLowerCase(Locale.ROOT)).getString();
    }
}
