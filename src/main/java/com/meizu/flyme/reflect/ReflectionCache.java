/*
 * Memoizes reflective lookups so that classes, methods and fields are not resolved again. The
 * class and method caches live on the single shared instance and are guarded by its monitor. The
 * field cache is static and guarded by locking the map itself. Member lookups that fail are cached
 * as null, so the same key later returns null without a retry. A missing class throws instead and
 * is not cached.
 */
package com.meizu.flyme.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Looks up classes, methods and fields by name once and keeps them. A member that is not found
 * is reported as null.
 */
public class ReflectionCache {
    private static final ReflectionCache INSTANCE = new ReflectionCache();
    private static final Map<String, Field> fields = new HashMap<>();

    private final Map<String, Class<?>> classes = new HashMap<>();
    private final Map<String, Method> methods = new HashMap<>();

    public static ReflectionCache build() {
        return INSTANCE;
    }

    public synchronized Class forName(String className) throws ClassNotFoundException {
        Class<?> cls = classes.get(className);
        if (cls == null) {
            cls = Class.forName(className);
            classes.put(className, cls);
        }
        return cls;
    }

    /**
     * declared: look among the class's own members, whatever their access, instead of its public
     * ones (inherited included).
     */
    public synchronized Method getCachedMethod(Class cls, String name, boolean declared,
            Class<?>... parameterTypes) {
        // For String.valueOf(int) with declared false, the key is
        // "java.lang.String#valueOf[int]false", and with no parameter types the bracket part is
        // "[]".
        String key = cls.getName() + "#" + name + Arrays.toString(parameterTypes) + declared;
        // containsKey is used instead of a null check, so a cached miss is returned without a new
        // lookup.
        if (methods.containsKey(key)) {
            return methods.get(key);
        }
        Method method = null;
        try {
            method = declared ? cls.getDeclaredMethod(name, parameterTypes)
                    : cls.getMethod(name, parameterTypes);
            // Lifts access checks so that private declared methods can be invoked.
            method.setAccessible(true);
        } catch (NoSuchMethodException | RuntimeException e) {
            method = null;
        }
        methods.put(key, method);
        return method;
    }

    public static Field getCachedField(Class cls, String name, boolean declared) {
        String key = cls.getName() + "#" + name + declared;
        // Locks the static map, because a static method has no instance monitor to use.
        synchronized (fields) {
            if (fields.containsKey(key)) {
                return fields.get(key);
            }
            Field field = null;
            try {
                field = declared ? cls.getDeclaredField(name) : cls.getField(name);
                field.setAccessible(true);
            } catch (NoSuchFieldException | RuntimeException e) {
                field = null;
            }
            fields.put(key, field);
            return field;
        }
    }
}
