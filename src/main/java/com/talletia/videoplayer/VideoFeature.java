/*
 * Answers feature-flag queries by key from one shared static map. init fills the map by parsing
 * the raw videofeature resource with XmlParser. A key not yet in the map is looked up by
 * reflection as a static field of android.util.Config. The result, found or not, is stored so
 * later queries skip reflection. GetFeature and GetIntfromFeature both read values through
 * GetFeatureString.
 */
package com.talletia.videoplayer;

import android.content.Context;
import android.util.Config;
import android.util.Log;

import com.talletia.videoplayer.util.XmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoFeature {
    static final String TAG = "VideoFeature";

    /**
     * Values can be null, marking keys that were already looked up and not found.
     */
    private static Map<String, String> featureMap = new HashMap<String, String>();

    static String[] ZTE_FETURES = new String[] {
            "FEATURE_ZTE_DRM", "",
    };

    public static void init(Context ctx) {
        InputStream is = ctx.getResources().openRawResource(R.raw.videofeature);
        XmlParser.parse(is, featureMap);
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static int GetIntfromFeature(String featureKey)
    {
        if (featureKey == null) {
            return 0;
        }
        return GetFeatureInt(featureKey);
    }

    private static int GetFeatureInt(String featureKey)
    {
        String tmp = GetFeatureString(featureKey);
        int result = 0;
        if (tmp != null) {
           // The stored string must be a decimal integer such as "3"; a key with no value gives 0.
           result = new Integer(tmp).intValue();
        }

        return result;
    }

    public static boolean GetFeature(String featureKey)
    {
        // Only the text "true", in any letter case, enables a feature; missing keys, null values
        // and any other text give false.
        if ((featureKey == null)
                || (!"true".equalsIgnoreCase(GetFeatureString(featureKey)))) {
            return false;
        } else {
            return true;
        }
    }

    public static String GetFeatureString(String featureKey)
    {
        String retStr = null;

        if (null == featureKey) {
            return null;
        }
        // Look up once and cache the result, including misses
        if (!featureMap.containsKey(featureKey)) {
            Object retValue = getFeatureMusic(featureKey);
            if (retValue != null) {
                retStr = retValue.toString();
            }
            // A miss is stored as null, so containsKey is true for that key next time and
            // reflection does not run again for it.
            featureMap.put(featureKey, retStr);
        } else {
            retStr = featureMap.get(featureKey);
        }
        if (retStr != null) {
            return retStr;
        }
        return null;
    }

    private static Object getFeatureMusic(String featureKey)
    {
        // The key is compiled as a regular expression and searched for in the text form of
        // ZTE_FETURES; that result is only logged, and the returned value comes from the
        // reflective lookup.
        String tmp = Arrays.toString(ZTE_FETURES);
        Pattern p = Pattern.compile(featureKey);
        Matcher m = p.matcher(tmp);
        Boolean isZteFeture = Boolean.valueOf(m.find());
        Log.e(TAG, "getFeatureMusic featureKey=" + featureKey + ",isZteFeture=" + isZteFeture);
        return getFeaturePlatReflect(featureKey);
    }

    private static Object getFeaturePlatReflect(String featureKey)
    {
        Object result = null;
        try {
            Class<?> config = Config.class;
            // get(null) reads a static field; any failure, such as a missing field, is logged and
            // gives null.
            result = config.getDeclaredField(featureKey).get(null);
        } catch (Exception e) {
            Log.d(TAG, "getFeaturePlatReflect error");
        }
        return result;
    }
}
