/*
 * Finds a method by name and parameter types on the target's class or any superclass, makes it
 * accessible and invokes it. callWithDefault reads an int result, and the tryInvoke overloads
 * discard the result. Any exception, whether from the lookup, the access, the call itself or the
 * cast of the result, is caught. Callers therefore get the default or nothing, and never an error.
 */
package com.garlavo.android.nfl.library.ui.widget;

import java.lang.reflect.Method;

/**
 * Calls methods that older platforms may lack or that are not public. Every reflection failure is
 * swallowed: the call is then skipped or gives the default.
 */
final class ReflectionUtils {

    private ReflectionUtils() {
    }

    /**
     * Returns what the named no-argument method returns, or defaultValue when it cannot be called.
     */
    static int callWithDefault(Object target, String methodName, int defaultValue) {
        try {
            // A null or non-Integer return also lands in the catch. For example, a method
            // returning a String throws ClassCastException here and gives defaultValue, and a null
            // return fails on unboxing.
            return (Integer) findMethod(target.getClass(), methodName, new Class<?>[0]).invoke(target);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    static void tryInvoke(Object target, String methodName) {
        tryInvoke(target, methodName, new Class<?>[0], new Object[0]);
    }

    /**
     * A boxed type in parameterTypes also matches the primitive parameter, e.g. Integer.class
     * matches an int.
     */
    static void tryInvoke(Object target, String methodName, Class<?>[] parameterTypes, Object[] args) {
        try {
            findMethod(target.getClass(), methodName, parameterTypes).invoke(target, args);
        } catch (Exception e) {
            // the call is skipped
        }
    }

    /**
     * Looks through the class and its superclasses, so protected and private methods are found too.
     */
    private static Method findMethod(Class<?> klass, String name, Class<?>[] parameterTypes) throws NoSuchMethodException {
        // The walk starts at the target's own class and stops at the first match, so the most
        // derived declaration is the one called.
        for (Class<?> c = klass; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && matches(method.getParameterTypes(), parameterTypes)) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static boolean matches(Class<?>[] declared, Class<?>[] given) {
        if (declared.length != given.length) {
            return false;
        }
        for (int i = 0; i < declared.length; i++) {
            // Each position must match exactly, except that Integer given matches int declared.
            // For example, Long.class given against a long parameter does not match, so such a
            // method is never found.
            if (declared[i] != given[i] && !(declared[i] == int.class && given[i] == Integer.class)) {
                return false;
            }
        }
        return true;
    }
}
