/*
 * Holds static feature switches for the player and turns them on from VideoFeature answers when
 * parserFeatureFromXML runs, so the flags mean nothing until then. isButtonVibrator works out its
 * answer from the device model again on each call.
 */
package com.talletia.videoplayer.config;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class Features {
	
    //是否使用Diff资源
    public static boolean VIDEO_FEATURE_TD_DIFF = false;
    
    //是否使用Debug版本
    public static boolean VIDEO_FEATURE_DEBUG = false;
    
    //是否支持迷你小窗口
    public static boolean VIDEO_FEATURE_MINI_WINDOW = false;
    
    //是否支持Alive Share功能
    public static boolean VIDEO_FEATURE_ALIVE_SHARE = false;
    
    //是否支持裁剪功能
    public static boolean VIDEO_FEATURE_TRIM = false;

    //是否支持关闭dolby扬声器功能
    public static boolean VIDEO_FEATURE_CLOSE_DOLBY_SPEAKER = false;
    
    //是否支持播放时不能seek feature
    public static boolean VIDEO_FEATURE_NO_SEEK_MOVE = false;
    
    /**
     * Overwritten by every isButtonVibrator call, so it only holds the most recent result.
     */
    private static boolean VIBRATOREFFECT = false;
    
    public static boolean isButtonVibrator(){
		String model = Build.MODEL;
		Log.d("abtainThemeCorrect", "model: " + model);
		// An exact, case-sensitive match against three model strings; any other model gives false.
		if(model.equals("ZTE P864A20")
				||model.equals("ZTE N5")
				||model.equals("ZTE V988")) 
			VIBRATOREFFECT = true;
		else
			VIBRATOREFFECT = false;
		return VIBRATOREFFECT;
    }
    
    /**
     * 从xml文件中解析需要打开的Feature，置为true
     */
    
	public static void parserFeatureFromXML(Context ctx) {
    	// init must run first so the lookups see the parsed map. Each flag is only ever set to
    	// true, so a false answer keeps the flag's current value.
    	VideoFeature.init(ctx);   	   	
    	if(VideoFeature.GetFeature("TRIM"))
    		VIDEO_FEATURE_TRIM=true;
    	if(VideoFeature.GetFeature("ALIVE_SHARE"))
    		VIDEO_FEATURE_ALIVE_SHARE=true;
    	if(VideoFeature.GetFeature("MINI_WINDOW"))
    		VIDEO_FEATURE_MINI_WINDOW=true;
    	if(VideoFeature.GetFeature("TD_DIFF"))
    		VIDEO_FEATURE_TD_DIFF=true;
    	if(VideoFeature.GetFeature("DEBUG"))
    		VIDEO_FEATURE_DEBUG=true;
    	if(VideoFeature.GetFeature("CLOSE_DOLBY_SPEAKER"))
    		VIDEO_FEATURE_CLOSE_DOLBY_SPEAKER=true;
    	if(VideoFeature.GetFeature("NO_SEEK_MOVE"))
    		VIDEO_FEATURE_NO_SEEK_MOVE=true;
    	
    }
    
}
