// Stand-in for Minecraft's ScreenTexts (class_5244): the shared Done, On and Off texts.
package net.minecraft;

public final class class_5244 {
    public static final class_2561 field_24334 = class_2561.method_43471("gui.done");
    public static final class_2561 field_24332 = class_2561.method_43471("options.on");
    public static final class_2561 field_24333 = class_2561.method_43471("options.off");

    private class_5244() {
    }
}
