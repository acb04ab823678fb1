// Stand-in for Minecraft's Text (class_2561): translatable, literal and empty texts, resolved
// through the English language files when read.
package net.minecraft;

public interface class_2561 {
    static class_5250 method_43471(String key) {
        return new class_5250(key, null, new Object[0]);
    }

    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(key, null, args);
    }

    static class_5250 method_43470(String literal) {
        return new class_5250(null, literal, new Object[0]);
    }

    static class_5250 method_43473() {
        return method_43470("");
    }

    String getString();
}
