// Stand-in for Minecraft's MinecraftClient (class_310): the one client, with its player, world,
// open screen, HUD, text renderer, window (427 x 240 scaled), resource manager and task queue.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Queue;

public class class_310 {
    private static class_310 instance;
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public class_746 field_1724 = new class_746();
    public class_638 field_1687 = new class_638();
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    public final class_329 inGameHud = new class_329(this);
    private final class_1041 window = new class_1041(427, 240);
    private final class_3300 resourceManager = new class_3300();

    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_3300 method_1478() {
        return resourceManager;
    }

    /**
     * Opens the screen (null closes the open one) and says so.
     */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen == null) {
            System.out.println("[screen] none");
            return;
        }
        screen.init(this, window.method_4486(), window.method_4502());
        System.out.println("[screen] " + screen.describe());
    }

    /**
     * Queues the task for the client's next task run instead of running it now.
     */
    public void method_18858(Runnable task) {
        tasks.add(task);
    }

    /**
     * The task run the game makes once a frame; the stand-in client makes it after each command.
     */
    public void runTasks() {
        while (!tasks.isEmpty()) {
            tasks.poll().run();
        }
    }
}
