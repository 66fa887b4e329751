/*
 * A singleton facade that passes class and public-method lookups to ReflectionCache and turns a
 * cached null method back into a NoSuchMethodException.
 */
package com.meizu.flyme.util;

import com.meizu.flyme.reflect.ReflectionCache;

import java.lang.reflect.Method;

/**
 * Class and method lookups by name, served by ReflectionCache.
 */
public class ReflectionHelper {
    private static final ReflectionHelper INSTANCE = new ReflectionHelper();

    public static ReflectionHelper getInstance() {
        return INSTANCE;
    }

    public Class<?> forName(String className) throws ClassNotFoundException {
        return ReflectionCache.build().forName(className);
    }

    public Method getMethod(Class<?> cls, String name, Class<?>... parameterTypes)
            throws NoSuchMethodException {
        // declared is false, so only public methods are found, inherited ones included.
        Method method = ReflectionCache.build().getCachedMethod(cls, name, false, parameterTypes);
        // Also thrown when the cache holds null for a method whose setAccessible call failed.
        if (method == null) {
            throw new NoSuchMethodException(cls.getName() + "." + name);
        }
        return method;
    }
}
