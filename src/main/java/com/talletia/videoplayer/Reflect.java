/*
 * Wraps Java reflection lookups and calls so that failures are printed and turned into default
 * results (false, -1 or null) rather than thrown as checked exceptions. The has* checks and getInt
 * see only members declared by the given class itself, while getMethod searches public members,
 * inherited ones included; invoke then calls such a Method on a target object.
 */
package com.talletia.videoplayer;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Reflect {
    Field field;
    Method method;

    /**
     * Finds fields of any visibility declared directly on cls, but not inherited ones.
     */
    public static boolean hasField(Class<?> cls, String fieldName) {
        boolean hasField = false;
        try {
            cls.getDeclaredField(fieldName);
            hasField = true;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return hasField;
    }

    // Reads a static int field by name; returns -1 if it can't be read.
    public static int getInt(Class<?> cls, String fieldName) {
        int ret = -1;
        try {
            Field field = cls.getDeclaredField(fieldName);
            // For a static field the target argument is ignored, so both reads give the same
            // value.
            int inst = field.getInt(cls);
            ret = field.getInt(inst);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e2) {
            e2.printStackTrace();
        } catch (IllegalAccessException e3) {
            e3.printStackTrace();
        }
        return ret;
    }

    /**
     * Matches only an overload taking no parameters.
     */
    public static boolean hasMethod(Class<?> cls, String methodName) {
        boolean hasMethod = false;
        try {
            cls.getDeclaredMethod(methodName, new Class[0]);
            hasMethod = true;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return hasMethod;
    }

    /**
     * Parameter types must match exactly; no widening or boxing is applied.
     */
    public static boolean hasMethod(Class<?> cls, String methodName, Class<?>[] parameterTypes) {
        boolean hasMethod = false;
        try {
            cls.getDeclaredMethod(methodName, parameterTypes);
            hasMethod = true;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return hasMethod;
    }

    public static String getString(Class<?> cls, String fieldName) {
        return null;
    }

    public static Method getMethod(Object object, String methodName, Class<?>[] methodSignature) {
        Method m = null;
        try {
            // A null object throws NullPointerException here, which is not caught.
            m = object.getClass().getMethod(methodName, methodSignature);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e2) {
        }
        return m;
    }

    /**
     * A null result means either a failed call or a method that returned null or void; callers
     * cannot tell these apart.
     */
    public static Object invoke(Object object, Method method, Object[] args) {
        Object ret = null;
        try {
            ret = method.invoke(object, args);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e2) {
            e2.printStackTrace();
        } catch (InvocationTargetException e3) {
            e3.printStackTrace();
        }
        return ret;
    }
}
