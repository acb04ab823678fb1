/*
 * Creates a class_304 from a translation key, key code and category string by trying three
 * constructor shapes in order. The first takes a category object built on class_304$class_11900.
 * The second takes (String, int, String). The third takes (String, an input-type value read from a
 * static field, int, String). The first that succeeds is returned. If all fail, the final
 * IllegalStateException carries the first attempt's failure as its cause.
 */
package com.tordebex.expviewer.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import net.minecraft.class_304;

/**
 * Compatibility helper for {@link class_304} constructor changes between versions.
 */
public final class KeyBindingCompat {
    private KeyBindingCompat() {
    }

    @SuppressWarnings("unchecked")
    public static class_304 create(String translationKey, int keyCode, String category) {
        // Set by the first attempt's failure and then kept, because the later null checks only
        // fill it when empty.
        RuntimeException primary = null;

        try {
            return expviewer$createWithCategoryObject(translationKey, keyCode, category);
        } catch (RuntimeException e) {
            primary = e;
        }

        try {
            Constructor<class_304> legacy = (Constructor<class_304>) class_304.class.getConstructor(
                    String.class,
                    int.class,
                    String.class
            );
            return legacy.newInstance(translationKey, keyCode, category);
        } catch (ReflectiveOperationException e) {
            if (primary == null) {
                primary = new IllegalStateException("Failed to create key binding with string category", e);
            }
        }

        try {
            Class<?> inputTypeClass = Class.forName("net.minecraft.class_3675$class_307");
            Constructor<class_304> legacyWithType = (Constructor<class_304>) class_304.class.getConstructor(
                    String.class,
                    inputTypeClass,
                    int.class,
                    String.class
            );
            // Reads the static field field_1668 of class_3675$class_307 as the input-type
            // argument. A missing field or denied access is reflective and falls through to the
            // final exception.
            Object keySymType = inputTypeClass.getField("field_1668").get(null);
            return legacyWithType.newInstance(translationKey, keySymType, keyCode, category);
        } catch (ReflectiveOperationException e) {
            if (primary == null) {
                primary = new IllegalStateException("Failed to create key binding with typed string category", e);
            }
        }

        throw new IllegalStateException("No compatible KeyBinding constructor found", primary);
    }

    @SuppressWarnings("unchecked")
    private static class_304 expviewer$createWithCategoryObject(String translationKey, int keyCode, String category) {
        try {
            Class<?> categoryClass = Class.forName("net.minecraft.class_304$class_11900");
            Object categoryValue = expviewer$createCategory(categoryClass, category);

            Constructor<class_304> ctor = (Constructor<class_304>) class_304.class.getConstructor(
                    String.class,
                    int.class,
                    categoryClass
            );
            return ctor.newInstance(translationKey, keyCode, categoryValue);
        } catch (ReflectiveOperationException e) {
            // Wraps a missing category class, constructor or factory, or an exception thrown
            // inside them, so the caller sees one unchecked type.
            throw new IllegalStateException("Failed to create key binding with category object", e);
        }
    }

    /**
     * Tries a static create(String) with the raw category first. Only a missing method moves on;
     * an exception thrown by create propagates. The other path builds a class_2960 through
     * method_60654 from "expviewer:" plus the category with dots turned into underscores, so "a.b"
     * becomes "expviewer:a_b", and passes it to method_74698.
     */
    private static Object expviewer$createCategory(Class<?> categoryClass, String category)
            throws ReflectiveOperationException {
        // Signature: KeyBinding.Category.create(String)
        try {
            Method createString = categoryClass.getMethod("create", String.class);
            return createString.invoke(null, category);
        } catch (NoSuchMethodException ignored) {
            // Reflection fallback below for alternate signatures.
        }

        // Alternate signature: KeyBinding.Category.create(Identifier id)
        Class<?> identifierClass = Class.forName("net.minecraft.class_2960");
        Method identifierOf = identifierClass.getMethod("method_60654", String.class);
        Object identifier = identifierOf.invoke(null, "expviewer:" + category.replace('.', '_'));
        Method createIdentifier = categoryClass.getMethod("method_74698", identifierClass);
        return createIdentifier.invoke(null, identifier);
    }
}
