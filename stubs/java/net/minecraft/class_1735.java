// Stand-in for Minecraft's Slot (class_1735): holds one stack.
package net.minecraft;

public class class_1735 {
    private class_1799 stack = class_1799.EMPTY;

    public class_1799 method_7677() {
        return stack;
    }

    public void setStack(class_1799 stack) {
        this.stack = stack;
    }
}
