// Stand-in for Minecraft's RenderTickCounter (class_9779): handed to HUD rendering.
package net.minecraft;

public interface class_9779 {
}
