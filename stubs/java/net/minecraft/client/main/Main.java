// Stand-in for Minecraft's client main: creates the client, calls every "client" entrypoint (the
// hook Fabric Loader puts there), registers the client commands, then plays the user's part from
// standard input, one command a line, until end of input or "quit" ("#" starts a comment).
package net.minecraft.client.main;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_156;
import net.minecraft.class_1703;
import net.minecraft.class_1706;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_2748;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_471;
import net.minecraft.class_486;
import net.minecraft.class_634;
import net.minecraft.class_9779;

public final class Main {
    private final class_310 client = new class_310();
    private final class_634 networkHandler = new class_634();
    private final class_9779 tickCounter = new class_9779() { };
    private final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    private final FabricClientCommandSource commandSource = message -> System.out.println("[chat] " + message.getString());

    private Main() {
        for (ClientModInitializer initializer : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            initializer.onInitializeClient();
        }
        for (ClientCommandRegistrationCallback callback : ClientCommandRegistrationCallback.EVENT.listeners()) {
            // Fabric passes the client's registry access here, while this stub passes null, so a
            // command that reads registries through it gets null.
            callback.register(dispatcher, null);
        }
    }

    public static void main(String[] args) throws Exception {
        Main main = new Main();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            int comment = line.indexOf('#');
            line = (comment >= 0 ? line.substring(0, comment) : line).trim();
            if (line.equals("quit")) {
                break;
            }
            if (!line.isEmpty()) {
                main.run(line.split(" +", 2)[0], line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "");
                main.client.runTasks();
            }
            System.out.flush();
        }
    }

    private void run(String command, String rest) {
        String[] args = rest.isEmpty() ? new String[0] : rest.split(" +");
        switch (command) {
            // Only end-of-tick listeners run, while Fabric also fires START_CLIENT_TICK listeners
            // at the start of each tick.
            case "tick" -> ClientTickEvents.END_CLIENT_TICK.listeners().forEach(listener -> listener.onEndTick(client));
            case "key" -> class_304.onKeyPressed(Integer.parseInt(args[0]));
            case "chat" -> chat(rest);
            case "xp" -> networkHandler.method_11101(new class_2748(Float.parseFloat(args[1]), Integer.parseInt(args[0])));
            case "item" -> client.field_1724.method_31548().setStack(Integer.parseInt(args[0]),
                    args[1].equals("empty") ? class_1799.EMPTY : stack(args[1], Integer.parseInt(args[2]), args));
            case "open" -> open(args[0]);
            case "anvil" -> {
                List<class_1735> slots = client.field_1724.field_7512.field_7761;
                slots.get(0).setStack(stack(args[0], Integer.parseInt(args[1]), args));
                slots.get(2).setStack(stack(args[0], Integer.parseInt(args[2]), args));
            }
            case "wait" -> class_156.advanceClock(Long.parseLong(args[0]));
            case "render" -> {
                class_332 context = new class_332();
                client.inGameHud.method_1753(context, tickCounter);
                if (client.field_1755 != null) {
                    client.field_1755.method_25394(context, 0, 0, 0.0F);
                }
            }
            case "screen" -> {
                class_437 screen = client.field_1755;
                System.out.println(screen == null ? "[screen] none" : "[screen] " + screen.describe());
                if (screen != null) {
                    screen.widgets().forEach(widget -> System.out.println("[widget] " + widget.describe()));
                }
            }
            case "click" -> client.field_1755.mouseClicked(Double.parseDouble(args[0]), Double.parseDouble(args[1]));
            case "esc" -> client.field_1755.method_25419();
            case "modmenu" -> {
                for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
                    // Each mod's config screen opens in turn, so only the last one stays open,
                    // while Mod Menu lets the user pick one mod from a list.
                    client.method_1507(api.getModConfigScreenFactory().create(client.field_1755));
                }
            }
            default -> System.out.println("[error] unknown command: " + command);
        }
    }

    /**
     * The user opens the chat screen, types the text and presses enter, which sends it and closes
     * the chat screen.
     */
    private void chat(String text) {
        client.method_1507(new class_408());
        if (!text.startsWith("/")) {
            System.out.println("[chat] <Player> " + text);
        } else {
            try {
                // Fabric forwards a slash command that matches no client command to the server,
                // while here the dispatcher's error is printed to chat.
                dispatcher.execute(text.substring(1), commandSource);
            } catch (CommandSyntaxException e) {
                System.out.println("[chat] " + e.getMessage());
            }
        }
        client.method_1507(null);
    }

    private void open(String screen) {
        client.field_1724.field_7512 = screen.equals("anvil") ? new class_1706() : new class_1703();
        client.method_1507(switch (screen) {
            case "anvil" -> new class_471();
            case "enchant" -> new class_486();
            case "pause" -> new class_433();
            case "title" -> new class_442();
            default -> null;
        });
    }

    private static class_1799 stack(String id, int damage, String[] flags) {
        Set<String> words = new HashSet<>(Arrays.asList(flags));
        Set<class_1887> enchantments = words.contains("mending") ? Set.of(class_1893.field_9101) : Set.of();
        return new class_1799(class_1792.byId(id, words.contains("armor")), damage, enchantments);
    }
}
