// Stand-in for Minecraft's AnvilScreenHandler (class_1706): two input slots and the output slot 2.
package net.minecraft;

public class class_1706 extends class_1703 {
    public class_1706() {
        for (int i = 0; i < 3; i++) {
            field_7761.add(new class_1735());
        }
    }
}
