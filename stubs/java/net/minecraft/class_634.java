// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): applies the server's experience bar
// update to the player.
package net.minecraft;

public class class_634 {
    public void method_11101(class_2748 packet) {
        class_746 player = class_310.method_1551().field_1724;
        player.field_7510 = packet.getBarProgress();
        player.field_7520 = packet.getExperienceLevel();
    }
}
