/*
 * Stand-in for the host shell's reflection helper.
 */
package com.elnenex.plugin.utils;

import java.lang.reflect.Field;

public final class ReflectUtil {
    /** The named field of the class or one of its superclasses, made accessible. */
    public static Field getField(Class<?> cls, String name) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignore) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
