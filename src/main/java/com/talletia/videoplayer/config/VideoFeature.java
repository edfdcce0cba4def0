/*
 * Answers feature questions from three sources in order: hard-coded device-model lists, a map
 * filled from the videofeature raw XML resource, and, as a fallback, static fields of
 * android.util.Config read by reflection. GetFeature first asks GetFeatureByModelInfo; only when
 * the model does not match does it read the string value through GetFeatureString.
 * GetFeatureString stores every reflected lookup in the same featureMap, a miss included as null.
 * init fills featureMap and is called before lookups by Features.parserFeatureFromXML;
 * GetIntfromFeature parses the same string value as an integer.
 */
package com.talletia.videoplayer.config;

import android.content.Context;
import android.os.Build;
import android.util.Config;
import android.util.Log;

import com.talletia.videoplayer.R;
import com.talletia.videoplayer.util.XmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoFeature {
	static final String TAG = "Videoapp-VideoFeature";
	
    /**
     * Shared by the XML parse and the lookup cache; a key present with a null value means it was
     * already looked up and nothing was found.
     */
    private static Map<String, String> featureMap = new HashMap<String, String>();
    static String[] ZTE_FETURES = new String[]{
        	"FEATURE_ZTE_DRM",
            ""
        };
    /**
     * Each model entry is compared with Build.MODEL both case-insensitively and as a regular
     * expression that must match the whole model string.
     */
    static String[] ADD_NO_ROUNDCORNER_MODELs = new String[]{
        	"Z667",
        };
	static String[] ADD_AUTOPLAY_DIFF_MODELs = new String[]{
        	"Z830",
        };
	static String[] ADD_JEALY_BEAN_MODELs = new String[]{ //JB风格list
        	"Z777",
        	"Z993",
        	"Z669",
        	"Z667G",
        	"Z730",
        	"Z751G",
        	"N9835",
        	"Z797C"
        };
	static String[] ADD_STYLE_LIKE_JEALY_BEAN_MODELs = new String[]{
        	"Z998",
        	"Z667T",
        };
	static String[] ADD_MOBILE_FOXTEL_MODELs = new String[]{
  	   	    "ZTE T80", 
	};
	
	static String[] ADD_TIME_FORMAT_CONVERTION_MODELs = new String[]{
  	   	    "Z787", 
	};
 
    public static void init( Context context){

        // The parser fills featureMap from the raw resource, and the stream is closed afterwards;
        // a failure to close is printed, not thrown.
        InputStream is = context.getResources().openRawResource(R.raw.videofeature);
        XmlParser.parse(is, featureMap );

        if (is != null) {
            try {
            	is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Returns 1 when the device model is in the list for a recognised key and 0 otherwise, unknown
	 * keys included. For example, model "z667" equals "Z667" ignoring case and gives 1 for
	 * ADD_NO_ROUNDCORNER, while "Z667G" gives 0 because the regex "Z667" must match the whole
	 * string.
	 */
	public static int GetFeatureByModelInfo( String featureKey){
		String mtype = Build.MODEL;
		if (featureKey.equalsIgnoreCase("ADD_NO_ROUNDCORNER")) {
			for ( int i=0;i < ADD_NO_ROUNDCORNER_MODELs.length ; i++ ) {
				if (mtype.equalsIgnoreCase(ADD_NO_ROUNDCORNER_MODELs[i])
						|| mtype.matches(ADD_NO_ROUNDCORNER_MODELs[i])) {
					return 1;
				}
			}
		}else if(featureKey.equalsIgnoreCase("ADD_AUTOPLAY_DIFF")){
			for (int i=0;i < ADD_AUTOPLAY_DIFF_MODELs.length; i++) {
				if (mtype.equalsIgnoreCase(ADD_AUTOPLAY_DIFF_MODELs[i])
						|| mtype.matches(ADD_AUTOPLAY_DIFF_MODELs[i])) {
					return 1;
				}
			}
			return 0;
		}else if (featureKey.equalsIgnoreCase("ADD_JEALY_BEAN")) {
			for (int i=0;i<ADD_JEALY_BEAN_MODELs.length;i++) {
				if(mtype.equalsIgnoreCase(ADD_JEALY_BEAN_MODELs[i])
						|| mtype.matches(ADD_JEALY_BEAN_MODELs[i])) {
					return 1;
				}
			}
			return 0;
		}else if (featureKey.equalsIgnoreCase("ADD_STYLE_LIKE_JEALY_BEAN")) {
			for (int i=0;i<ADD_STYLE_LIKE_JEALY_BEAN_MODELs.length;i++) {
				if (mtype.equalsIgnoreCase(ADD_STYLE_LIKE_JEALY_BEAN_MODELs[i])
						|| mtype.matches(ADD_STYLE_LIKE_JEALY_BEAN_MODELs[i])) {
					return 1;
				}
			}
			return 0;
		}else if (featureKey.equalsIgnoreCase("ADD_MOBILE_FOXTEL")) {
			for (int i=0;i<ADD_MOBILE_FOXTEL_MODELs.length;i++) {
				if (mtype.equalsIgnoreCase(ADD_MOBILE_FOXTEL_MODELs[i])
						|| mtype.matches(ADD_MOBILE_FOXTEL_MODELs[i])) {
					return 1;
				}
			}
			return 0;
		}else if (featureKey.equalsIgnoreCase("ADD_TIME_FORMAT_CONVERTION")) {
			for (int i=0;i<ADD_TIME_FORMAT_CONVERTION_MODELs.length;i++) {
				if (mtype.equalsIgnoreCase(ADD_TIME_FORMAT_CONVERTION_MODELs[i])
						|| mtype.matches(ADD_TIME_FORMAT_CONVERTION_MODELs[i])) {
					return 1;
				}
			}
			return 0;
		}
		return 0;
	}
    

    public static int GetIntfromFeature( String featureKey ) {
        // A null key gives 0 without any lookup.
        if ( null == featureKey ) return 0;
        return GetFeatureInt(featureKey);
    }
    private static int GetFeatureInt( String featureKey ) {
        String tmp =  GetFeatureString( featureKey );
        // A missing value gives 0; a value that is not a decimal integer makes the Integer
        // constructor throw NumberFormatException.
        return null != tmp ? new Integer(tmp).intValue(): 0;
    }

    public static boolean GetFeature(String featureKey) {

        boolean enabled = false;
        if(null != featureKey) {
			// The model lists take priority: a matching model turns the feature on whatever the
			// map holds. Otherwise only the string "true", in any case, turns it on, so values
			// such as "1" or null give false.
			int res = GetFeatureByModelInfo(featureKey);
			if (res == 1)
				enabled = true;
			else
				enabled = "true".equalsIgnoreCase(GetFeatureString( featureKey ));
        }
        return enabled;

    }

    public static String GetFeatureString(String featureKey) {
        String result = null;
        String retStr = null;
        if(null != featureKey) {
            // The first lookup of an unknown key goes through reflection, and its result is stored
            // even when null, so later calls return the stored value without reflecting again.
            if(!featureMap.containsKey(featureKey)) {
                Object retValue = getFeatureMusic(featureKey);
                retStr = null != retValue ? retValue.toString() : null;
                featureMap.put(featureKey, retStr);
            }
            else {
            	retStr = featureMap.get(featureKey);
            }
			
            result = null != retStr ? retStr : null;
        }
        return result;
    }
    
    /**
     * The ZTE_FETURES search decides only what is logged; the returned value comes from
     * getFeaturePlatReflect in every case.
     */
    private static Object getFeatureMusic(String featureKey){
    	//判断是否为ZTE feature
    	String tmp = Arrays.toString(ZTE_FETURES);
    	Pattern pt = Pattern.compile(featureKey);
    	Matcher mc = pt.matcher(tmp);
    	Boolean isZteFeture = mc.find(); 
    	Log.e(TAG, "getFeatureMusic featureKey="+featureKey+",isZteFeture="+isZteFeture);
    	return getFeaturePlatReflect(featureKey);
    }
    
    /**
     * Reads the static field named by the key from android.util.Config; getDeclaredField sees only
     * fields declared in that class, and field.get(null) works because the field is static. Any
     * exception is logged and gives null.
     */
    private static Object getFeaturePlatReflect(String featureKey){
    	Object result = null;
    	try {
    		Class<?> config = Config.class;	
    		Field field = config.getDeclaredField(featureKey);
        	result =  field.get(null);
    	} catch (Exception e) {
    		Log.d(TAG, "getFeaturePlatReflect error");
    	}
        return result;

    }

}
