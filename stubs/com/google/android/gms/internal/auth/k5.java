// Stand-in for protobuf-lite's Protobuf registry and its schemas: merges messages field by field.
package com.google.android.gms.internal.auth;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * One schema serves every message class: merging copies the instance fields that the message's
 * classes below b4_2 declare.
 */
public final class k5 {
    private static final k5 INSTANCE = new k5();

    public static k5 a() {
        return INSTANCE;
    }

    /** The schema of a message class. */
    public k5 b(Class<?> messageClass) {
        return this;
    }

    /** Copies the fields of source into target. */
    public void c(Object target, Object source) {
        for (Class<?> c = source.getClass(); c != b4_2.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                try {
                    field.set(target, field.get(source));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Makes a message immutable; these messages keep no mutability flag, so nothing changes. */
    public void d(Object message) {
    }
}
