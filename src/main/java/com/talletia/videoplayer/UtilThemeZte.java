/*
 * Reads theme information through reflection and resource lookups, and each helper returns false
 * or 0 when its lookup fails rather than throwing, so callers cannot tell a failed lookup from a
 * real zero. isZTEThemeCurrent builds on getCurrentSystemTheme; the other helpers stand alone.
 */
package com.talletia.videoplayer;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;

import java.lang.reflect.Field;

public class UtilThemeZte {
    public static final String SUPPORT_ZTE_THEME = "enable_theme_zte";
    public static final String CURRENT_ZTE_THEME = "sCurrentConfigTheme";
    
    public static boolean supportZTETheme(Context context) {
        boolean support = false;
        try {
            Class c_bool = android.R.bool.class;
            // getField finds only public fields, so support stays false when android.R.bool has no
            // field of this name or the lookup throws.
            Field f = c_bool.getField(SUPPORT_ZTE_THEME);
            int value = f.getInt(null);
            support = context.getResources().getBoolean(value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return support;
    }
    
    public static int getCurrentSystemTheme() {
        int ret = 0;
        try {
            Class cls_res = Resources.class;
            Field f = cls_res.getDeclaredField(CURRENT_ZTE_THEME);
            // The field is found among declared members and may be non-public, so access is opened
            // before reading; getInt(null) reads it as a static field.
            f.setAccessible(true);
            ret = f.getInt(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    public static int getThemeByName(String themeName) {
        int value = 0;
        try {
            Class<?> cl = android.R.style.class;
            Field field = cl.getField(themeName);
            value = field.getInt(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
    
    public static boolean isZTEThemeCurrent() {
        int themeId = getCurrentSystemTheme();
        boolean isAndroidTheme = false;
        // Any id other than these two stock themes counts as the custom theme, including the 0
        // that getCurrentSystemTheme returns when reflection fails.
        isAndroidTheme = (android.R.style.Theme_Holo == themeId || android.R.style.Theme_DeviceDefault == themeId);
        return (!isAndroidTheme);
    }
    
    public static int getConfigurationTheme(Configuration newConfig) {
        int theme = 0;
        try {
            // Only these three reflective exceptions are caught, without logging; theme stays 0
            // when the field does not exist.
            Field field = Configuration.class.getField("theme");  
            theme = field.getInt(newConfig);  
        }catch (IllegalArgumentException e) {  
        } catch (IllegalAccessException e) {  
        } catch (NoSuchFieldException e) {  
        } 
        return theme;
    }

    public static int getCurrentSysDialogTheme(Context context) {
        int themeResId = 0;
        final TypedArray a = context
                .obtainStyledAttributes(new int[] { android.R.attr.dialogTheme });
        // Index 0 matches the single requested attribute; 0 comes back when the theme does not set
        // it, and the array is recycled only after this read.
        themeResId = a.getResourceId(0, 0);
        a.recycle();
        return themeResId;
    }
}
