// Stand-in for Minecraft's AnvilScreen (class_471).
package net.minecraft;

public class class_471 extends class_437 {
    public class_471() {
        super(class_2561.method_43470("Repair & Name"));
    }
}
