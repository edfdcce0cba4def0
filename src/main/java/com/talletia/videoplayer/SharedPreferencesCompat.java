package com.talletia.videoplayer;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**             
*@class_name: SharedPreferencesCompat
*@class_description: This is a utility class for accessing SharedPreferences in different sdk version.
*/
public class SharedPreferencesCompat {  
    /**
     * Looked up once when the class loads; null means the platform has no Editor.apply.
     */
    private static final Method sApplyMethod = findApplyMethod();

    /**
     * findApplyMethod: look up Editor.apply() by reflection, null if it does not exist
     */
    private static Method findApplyMethod() {
        try {
            Class cls = SharedPreferences.Editor.class;
            return cls.getMethod("apply");
        } catch (NoSuchMethodException e) {
            // ignore
        }
        return null;
    }

    
    /** 
    *@method_name: apply  
    *@method_description: Calls apply() when available, otherwise falls back to commit()
    *@param editor android.content.SharedPreferences.Editor
    */
    public static void apply(SharedPreferences.Editor editor) {
        if (sApplyMethod != null) {
            try {
                // apply writes to disk asynchronously; commit below blocks until written.
                sApplyMethod.invoke(editor);
                return;
            } catch (InvocationTargetException unused) {
                // fall through
            } catch (IllegalAccessException unused) {
                // fall through
            }
        }
        // Fallback when apply is missing or its reflective call fails.
        editor.commit();
    }
}
