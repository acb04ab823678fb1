/*
 * Builds a class_2960 from a namespace and a path by trying, in order, a public of(String,
 * String), a public of(String) given the joined "namespace:path" form, and a declared (String,
 * String) constructor made accessible. Each route is looked up once at class load and left null
 * when absent. Only the first non-null route is called: a reflective failure there skips the later
 * routes and ends in IllegalStateException, as does having no route.
 */
package com.tordebex.expviewer.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import net.minecraft.class_2960;

/**
 * Creates {@link class_2960} values across multiple Minecraft API generations.
 */
public final class IdentifierCompat {
    private static final Method OF_TWO = expviewer$resolveMethod("of", String.class, String.class);
    private static final Method OF_ONE = expviewer$resolveMethod("of", String.class);
    private static final Constructor<class_2960> LEGACY_CTOR = expviewer$resolveConstructor();

    private IdentifierCompat() {
    }

    public static class_2960 id(String namespace, String path) {
        try {
            if (OF_TWO != null) {
                return (class_2960) OF_TWO.invoke(null, namespace, path);
            }
            if (OF_ONE != null) {
                // Joins with a colon, so ("expviewer", "icon") is passed as "expviewer:icon".
                return (class_2960) OF_ONE.invoke(null, namespace + ":" + path);
            }
            if (LEGACY_CTOR != null) {
                return LEGACY_CTOR.newInstance(namespace, path);
            }
        } catch (ReflectiveOperationException ignored) {
            // fall-through fail-fast below
        }
        throw new IllegalStateException("Unable to create Identifier for " + namespace + ":" + path);
    }

    private static Method expviewer$resolveMethod(String name, Class<?>... params) {
        try {
            // getMethod sees only public methods, including inherited ones; a
            // NoSuchMethodException leaves the route null so id moves on.
            return class_2960.class.getMethod(name, params);
        } catch (NoSuchMethodException ignored) {
            return null;
        }
    }

    private static Constructor<class_2960> expviewer$resolveConstructor() {
        try {
            // getDeclaredConstructor finds the constructor whatever its visibility, and
            // setAccessible is what lets newInstance call a non-public one.
            Constructor<class_2960> ctor = class_2960.class.getDeclaredConstructor(String.class, String.class);
            ctor.setAccessible(true);
            return ctor;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }
}
