// Stand-in for Minecraft's ClientPlayerEntity (class_746): experience level and progress, the
// inventory, the open screen handler, and messages to the chat or the action bar.
package net.minecraft;

public class class_746 {
    public int field_7520;
    public float field_7510;
    public class_1703 field_7512 = new class_1703();
    private final class_1661 inventory = new class_1661();

    /**
     * Experience needed from the current level to the next one.
     */
    public int method_7349() {
        if (field_7520 >= 30) {
            return 112 + (field_7520 - 30) * 9;
        }
        return field_7520 >= 15 ? 37 + (field_7520 - 15) * 5 : 7 + field_7520 * 2;
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public void method_7353(class_2561 message, boolean actionBar) {
        System.out.println((actionBar ? "[actionbar] " : "[chat] ") + message.getString());
    }
}
