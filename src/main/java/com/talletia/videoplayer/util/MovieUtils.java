/*
 * Static helpers for the video player: they launch the player, settings, search and share screens,
 * and they read and write playback options in one private preferences file. They also track screen
 * brightness and a few device capabilities in public static fields. markStreaming and
 * checkFileAttachted record facts about the current URI in static flags that
 * getSettingCfg_DisPlayCapture reads later, so for a given video those two must run before it.
 */
package com.talletia.videoplayer.util;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import com.talletia.videoplayer.MovieActivity;
import com.talletia.videoplayer.MovieSettingsActivity;
import com.talletia.videoplayer.ui.AliveShareDownload;

public class MovieUtils {
    private static final String TAG = "Videoapp-MovieUtils";

    // Shared Preferences file name
    private static final String VIDEO_PREF_SETTINGS = "video_settings";

    /**
     * Set only by markStreaming and read by getSettingCfg_DisPlayCapture.
     */
    private static boolean beStreaming = false;
    public static boolean hasHardwareMenuKey = true;
    //dolby
    public static boolean supportDolby = false;
    public static boolean supportDSDolby = false;
    public static boolean beFileAttachted = false;
    /**
     * Last brightness on the 0–255 scale, written by getSystemScreenBrightness and
     * setScreenBrightness.
     */
    public static int mScreenBrightness = 255;
    // resume and start options
    public static int PLAY_RESUME = 0;
    public static int PLAY_START  = 1;
    public static int PLAY_DIALOG_ASK = 2;
    public static boolean SYSTEM_SCREENBRIGHTNESS_AUTOMODE = true;
      
    /**
     * Builds the player intent from the row the cursor currently points at, so the caller must
     * position the cursor first. The row position, sort type and bucket ID go along as extras,
     * with listmode set to true.
     */
    public static void startPlayMovieFromList(Activity activity, Cursor cursor, int sortType, String BucketID){
        if (null == cursor) {
            Log.e(TAG, "cursor == null");
            return;
        }
		
		String curVideoId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
		String curVideoName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
		String curVideoType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));

		Intent intent = new Intent(activity, MovieActivity.class);
		intent.setDataAndType(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Long.parseLong(curVideoId)),curVideoType);
		intent.putExtra("videotitleid", Long.parseLong(curVideoId));
		intent.putExtra("videotitledisplay", curVideoName);
		intent.putExtra("position", cursor.getPosition());
		intent.putExtra("sortorder", sortType);
		intent.putExtra("listmode", true);
		intent.putExtra("folderbucket", BucketID);
		activity.startActivity(intent);
    }

	// Get setting for resume and start
    public static int getSettingCfg_ResumePlay(Context ctx){
    	// A null context returns PLAY_RESUME without opening preferences, and the same default
    	// applies when the key was never stored.
    	int value = PLAY_RESUME;
    	if (null == ctx) {
    		return value;
    	}
    	
    	SharedPreferences prefs = ctx.getSharedPreferences(VIDEO_PREF_SETTINGS, Context.MODE_PRIVATE);
    	Log.e(TAG, "getSettingCfg_ResumePlay " + prefs.getInt("start_resume", PLAY_RESUME));
    	
    	value = prefs.getInt("start_resume", PLAY_RESUME);
    	return value;
	}
	
	public static void setCfg_ResumePlay(Context ctx, int value){
    	if (null == ctx) {
    		return;
    	}
    	
    	SharedPreferences prefs = ctx.getSharedPreferences(VIDEO_PREF_SETTINGS, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	
    	//remove old value first
    	editor.remove("start_resume");
    	// The put overrides the earlier remove within the same edit, so the key ends up holding
    	// value. commit writes synchronously.
    	editor.putInt("start_resume", value);
    	editor.commit();
	}
 
 	// Get setting for default orientation
 	public static boolean getSettingCfg_LandcapeOrientation(Context ctx){
    	boolean value = false;
    	if (null == ctx) {
    		return value;
    	}
    	
    	SharedPreferences prefs = ctx.getSharedPreferences(VIDEO_PREF_SETTINGS, Context.MODE_PRIVATE);
    	
    	value = prefs.getBoolean("set_landscape", false);//the default is Portrait
    	return value;
	}
	
	public static void setCfg_LandcapeOrientation(Context ctx, boolean beLandscape){
    	if (null == ctx) {
    		return;
    	}
    	
    	SharedPreferences prefs = ctx.getSharedPreferences(VIDEO_PREF_SETTINGS, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	
    	editor.putBoolean("set_landscape", beLandscape);
    	editor.commit();
	}
     
	/**
	 * A null context yields false, but a missing key yields true, so the two fallbacks differ.
	 */
	public static boolean getSettingCfg_AutoPlayNext(Context ctx){
    	boolean value = false;
    	if (null == ctx) {
    		return value;
    	}
    	
    	SharedPreferences prefs = ctx.getSharedPreferences(VIDEO_PREF_SETTINGS, Context.MODE_PRIVATE);
		if (null == prefs) {
    		return value; 
		}
    	
    	value = prefs.getBoolean("autoplaynext", true);//the default is true
    	return value;
	}

	public static boolean getSettingCfg_DisPlayCapture(Context ctx){
		boolean value = true;
		// Capture is off for streamed or attached media whatever the stored preference says. Both
		// flags come from the most recent markStreaming and checkFileAttachted calls.
		if (null == ctx || beStreaming || beFileAttachted) {
			value = false;
    		return value;
    	}
    	
    	SharedPreferences prefs = ctx.getSharedPreferences(VIDEO_PREF_SETTINGS, Context.MODE_PRIVATE);
		if (null == prefs) {
    		return value; 
		}
    	
		value = prefs.getBoolean("set_displaycapture", true);//the default is true
		return value;
	}

	public static boolean getSettingCfg_MovieLoop(Context ctx){
    	boolean value = false;
    	if (null == ctx) {
    		return value;
    	}
    	
    	SharedPreferences prefs = ctx.getSharedPreferences(VIDEO_PREF_SETTINGS, Context.MODE_PRIVATE);
		if (null == prefs) {
    		return value; 
		}
    	
    	value = prefs.getBoolean("set_loop", false);//the default is false
    	return value;
	}

	// audio output device
	public static boolean getSettingCfg_AudioOutputDevice(Context ctx){
    	boolean value = false;
    	if (null == ctx) {
    		return value;
    	}
    	
    	SharedPreferences prefs = ctx.getSharedPreferences(VIDEO_PREF_SETTINGS, Context.MODE_PRIVATE);
		if (null == prefs) {
    		return value; 
		}
    	
    	value = prefs.getBoolean("audiooutput", false);//the default is false
    	return value;
	} 

    public static void markStreaming(Uri mUri){
    	String scheme = mUri.getScheme();
    	// Only the schemes http and rtsp, in any letter case, count as streaming. https, file and
    	// content URIs, and a URI with no scheme, all give false.
    	beStreaming = "http".equalsIgnoreCase(scheme) ||  "rtsp".equalsIgnoreCase(scheme);
    	
    	Log.d(TAG, "markStreaming is " + beStreaming);
    }
    public static void openSettings(Activity a){
	    Intent intent = new Intent(a, MovieSettingsActivity.class);
		a.startActivity(intent);
	}
	public static boolean onGotoSearchRequested(Activity a) {
		Log.e(TAG, ".onSearchRequested");
			
		boolean beStartSearch = false;
		a.closeOptionsMenu();
		try {
			Intent intent = new Intent("android.search.action.GLOBAL_SEARCH");
      		intent.setComponent(ComponentName.unflattenFromString("com.android.quicksearchbox/.SearchActivity"));
      		intent.addCategory(Intent.CATEGORY_DEFAULT);
      		intent.setData(Uri.parse("qsb.corpus://web"));
      		intent.putExtra(SearchManager.QUERY, "http://");
      		a.startActivity(intent);
      		
      		beStartSearch = true;//success
		} catch (Exception e) {
			Log.e(TAG, "Error occours when send intent to start search.");
		}
		return beStartSearch;
	}
	/**
	 * If PackageHelper reports the share package installed, opens its activity explicitly with a
	 * type extra of video. Otherwise opens AliveShareDownload in this app.
	 */
	public static void startAliveShare(Activity a){        
		if (PackageHelper.isInstallPackage(a, "cuuca.sendfiles.Activity")) {
			ComponentName comp = new ComponentName("cuuca.sendfiles.Activity", "com.talletia.share.activity.GuidActivity");
			Intent intent = new Intent();
			intent.putExtra("type","video");
			intent.setComponent(comp);
			intent.setAction("android.intent.action.VIEW");
			a.startActivity(intent);
		} else {
				Intent intent = new Intent(a, AliveShareDownload.class);
				a.startActivity(intent);
		}
    } 
    
    public static boolean checkFileAttachted(Uri uri){
    	boolean isfromOther = false;
    	String emailURI = "content://com.android.email";
    	String mmsURI = "content://mms";
    	String insertURI = "/data/";
    	String mmsuri = "com.android.mms";
    	String gmailURI = "content://gmail-ls"; 
    	
    	String path = uri.toString();
    	if (path.startsWith(emailURI) || path.startsWith(mmsURI) || path.startsWith(insertURI)
    		|| path.startsWith(gmailURI)) {
    		isfromOther = true;
    	} else if (path.contains(mmsuri)){ 
    		isfromOther = true;
    	}
    	if (path.contains("1.db_att")) {
    		isfromOther = true;
    	}
    	// The result replaces whatever the previous URI left in beFileAttachted.
    	beFileAttachted = isfromOther;
    	return isfromOther;
    }
	
	/**
	 * Returns a brightness on the 0–255 scale and caches it in mScreenBrightness. Manual mode
	 * reads the system value; automatic mode, or a failed read, uses 102, which is 40 percent of
	 * 255. Anything under 20 becomes 102, so a manual setting of 10 yields 102 while 20 stays 20.
	 */
	public static int getSystemScreenBrightness(Activity a){
		int brightness = 102;
		int screenModeStyle = getSystemScreenMode(a);
		switch (screenModeStyle) {
    	// getSystemScreenMode returns 0 when it cannot read the mode, and 0 is the manual
    	// constant. A failed read therefore takes this branch and clears the auto-mode flag.
    	case Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL:
    		SYSTEM_SCREENBRIGHTNESS_AUTOMODE = false;
    		try {
    			brightness = Settings.System.getInt(a.getContentResolver(),
			        	    Settings.System.SCREEN_BRIGHTNESS);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
			break;
		case Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC:
			SYSTEM_SCREENBRIGHTNESS_AUTOMODE = true;
			brightness = 102;
			break;	
    	default:
			break;
		}
		
		Log.d(TAG, "screenModeStyle" + screenModeStyle + "brightness" + brightness);
	
		// too dark values fall back to the default
		if (brightness < 20){
			brightness = 102;
		}
		mScreenBrightness = brightness;
 	    return brightness;
	}
	
	private static int getSystemScreenMode(Activity a){
		int mode = 0;
	        try {
	        	mode = Settings.System.getInt(a.getContentResolver(),
    	        Settings.System.SCREEN_BRIGHTNESS_MODE);
	        } catch (Exception e) {
	        	;//do nothing.
	        }
	    return mode;
	}
	
	/**
	 * Maps 0–255 onto the window's 0.0–1.0 brightness, so 102 becomes 0.4. This changes only this
	 * activity's window, not the system setting.
	 */
	public static void setScreenBrightness(Activity activity, int brightness){
		mScreenBrightness = brightness;
	    Window window = activity.getWindow();
	    WindowManager.LayoutParams lp = window.getAttributes();
	    lp.screenBrightness = brightness / 255.0F;
	    window.setAttributes(lp);
	}
	
	public static void checkHardwareMenuKey(Context app){
		// True when the device reports a permanent menu key.
		hasHardwareMenuKey = ViewConfiguration.get(app.getApplicationContext()).hasPermanentMenuKey();
		Log.d(TAG, "hasHardmenu=" + hasHardwareMenuKey);
	}

	// for dolby sound.
	public static void checkDolbyPackage(Context app){
		// Each flag records whether PackageHelper finds its package installed.
		final String POWERAMPPACKAGENAME  = "com.android.DolbyMobile";
		supportDolby = PackageHelper.isInstallPackage(app, POWERAMPPACKAGENAME);
		
        supportDSDolby = PackageHelper.isInstallPackage(app, "com.dolby.ds1appUI");
   }
   
	// for SRS Sound.
	public static boolean checkSrsPackage(Context app){
		final String SRSSETTING  = "com.android.srssetting";
		return PackageHelper.isInstallPackage(app, SRSSETTING);
   }
}
