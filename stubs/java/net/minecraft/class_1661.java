// Stand-in for Minecraft's PlayerInventory (class_1661): 36 main slots, four armor slots (36-39)
// and the offhand (40).
package net.minecraft;

import java.util.Arrays;

public class class_1661 {
    public static final int MAIN_SIZE = 36;
    public static final int OFF_HAND_SLOT = 40;

    private final class_1799[] stacks = new class_1799[OFF_HAND_SLOT + 1];

    public class_1661() {
        Arrays.fill(stacks, class_1799.EMPTY);
    }

    public int method_5439() {
        return stacks.length;
    }

    public class_1799 method_5438(int slot) {
        return stacks[slot];
    }

    public void setStack(int slot, class_1799 stack) {
        stacks[slot] = stack;
    }
}
