// Stand-in for Minecraft's KeyBinding (class_304): counts the presses of its key until the game
// polls them. As from 1.21.9 on, it is made with a category object (class_11900), not a string.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_304 {
    private static final Map<Integer, class_304> BY_KEY = new HashMap<>();

    private int timesPressed;

    public class_304(String translationKey, int keyCode, class_11900 category) {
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

    /**
     * Stand-in for KeyBinding.Category: the key bindings' group in the controls list, named by an
     * identifier.
     */
    public record class_11900(class_2960 id) {
        public static class_11900 method_74698(class_2960 id) {
            return new class_11900(id);
        }
    }
}
