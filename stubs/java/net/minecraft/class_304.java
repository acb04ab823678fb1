// Stand-in for Minecraft's KeyBinding (class_304): counts the presses of its key until the game
// polls them.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_304 {
    private static final Map<Integer, class_304> BY_KEY = new HashMap<>();

    private int timesPressed;

    public class_304(String translationKey, int keyCode, String category) {
        BY_KEY.put(keyCode, this);
    }

    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    public static void onKeyPressed(int keyCode) {
        class_304 binding = BY_KEY.get(keyCode);
        if (binding != null) {
            binding.timesPressed++;
        }
    }
}
