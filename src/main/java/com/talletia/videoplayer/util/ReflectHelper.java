/*
 * Reflection checks and calls that report failure through return values instead of exceptions: a
 * missing field or method gives false, null or -1, and most failures print a stack trace. The
 * three public flags are computed once, when the class loads, and record whether View declares the
 * named flag fields and setSystemUiVisibility(int).
 */
package com.talletia.videoplayer.util;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectHelper {
    public static final boolean HAS_VIEW_SYSTEM_UI_FLAG_LAYOUT_STABLE =
            	hasField(View.class, "SYSTEM_UI_FLAG_LAYOUT_STABLE");
    
    public static final boolean HAS_VIEW_SYSTEM_UI_FLAG_HIDE_NAVIGATION =
            	hasField(View.class, "SYSTEM_UI_FLAG_HIDE_NAVIGATION");
    
    public static final boolean HAS_SET_SYSTEM_UI_VISIBILITY =
        	hasMethod(View.class, "setSystemUiVisibility", int.class);
	    
    Field field;
    Method method;
    
    /**
     * Looks only at fields declared by klass itself, so inherited fields give false.
     */
    public static boolean hasField(Class<?> klass, String field) {
    	try {
    		klass.getDeclaredField(field);
    		return true;
		
    	} catch (NoSuchFieldException e) {
    		e.printStackTrace();
		}
    	
    	return false;
    }
    
    public static int getInt(Class<?> klass, String fieldName){
    	int returnInt = -1;
    	try {
    		Field field = klass.getDeclaredField(fieldName);
    		returnInt = field.getInt(field.getInt(klass));
    	} catch (NoSuchFieldException e) {
    		e.printStackTrace();
    	} catch (IllegalArgumentException e) {
    		e.printStackTrace();
    	} catch (IllegalAccessException e) {
    		e.printStackTrace();
    	}
    	return returnInt;
    }
    
    /**
     * Matches only a declared method that takes no parameters.
     */
    public static boolean hasMethod(Class klass, String method) {
    
    	try {
			klass.getDeclaredMethod(method);
			return true;
    	
    	} catch (NoSuchMethodException e) {
			e.printStackTrace();
    	}
		
    	return false;
    }
    
    /**
     * Loads the class by name first. Any Throwable, including a missing class, gives false with
     * nothing printed.
     */
    public static boolean hasMethod(String klass, String method,
            Class<?>... parameterTypes) {
        try {
            Class<?> klasss = Class.forName(klass);
            klasss.getDeclaredMethod(method, parameterTypes);
            return true;
        } catch (Throwable th) {
        }
        return false;
    }
    
    public static boolean hasMethod(Class<?> klass, String method,
            Class<?>... parameterTypes) {
        try {
            klass.getDeclaredMethod(method, parameterTypes);
            return true;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Unlike hasMethod, this uses getMethod on the object's runtime class. It therefore finds
     * public methods, including inherited ones, but no non-public ones.
     */
    public static Method getMethod(Object object,String cmd, Class[] parTypes) {
    	Method getMethod = null;
    	try {
			getMethod = object.getClass().getMethod(cmd, parTypes);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
		}
    	return getMethod;
	}
    
	/**
	 * Returns null both on failure and when the called method returns null or is void, so the
	 * result alone cannot tell these cases apart.
	 */
	public static Object invoke(Object object, Method method, Object[] args) {
		Object result = null;
		try {
			result = method.invoke(object, args);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return result;
	}
}
