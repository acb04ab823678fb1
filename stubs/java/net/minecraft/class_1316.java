// Stand-in for Minecraft's JumpingMount (class_1316): a mount with a jump bar.
package net.minecraft;

public interface class_1316 {
}
