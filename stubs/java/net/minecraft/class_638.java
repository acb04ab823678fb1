// Stand-in for Minecraft's ClientWorld (class_638): the stand-in player is always in a world.
package net.minecraft;

public class class_638 {
}
