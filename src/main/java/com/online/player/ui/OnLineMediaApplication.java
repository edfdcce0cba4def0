/*
 * Process-wide application object. onCreate sets up logging and the shared managers and stores
 * itself in a static for global access. init then gathers device details, helpers and cached
 * settings. Welcome tips are read from stored preferences at once and refreshed by a background
 * thread, which also fetches the weibo switch. The login token is loaded last, and clearCache
 * wipes stored preferences, play records and cached files.
 */
package com.online.player.ui;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.online.player.manager.CacheManager;
import com.online.player.manager.MediaScanner;
import com.online.player.util.ConfigManager;
import com.online.player.util.FileUtil;
import com.online.player.util.HttpClientHelper;
import com.online.player.util.Log;
import com.online.player.util.ZDDatabaseNew;
import com.online.player.util.ZDSharedPreferences;

public class OnLineMediaApplication extends com.talletia.videoplayer.VideoPlayerAppImpl{

	public static final String PACKAGENAME = "com.estream.player";
	
	public static FileUtil mFU; 
	public HttpClientHelper mHCH;
    public String versionName;
    public String aToken;
	public String imei;
	public String model;
	public String phoneId;
	public String clientTips;
	public int weiboSwitch;
	
	ZDSharedPreferences mTips;
	
	public String mCache ;
	public String mEliteCategory;
	
	public String mOlyCache;
	public boolean mOlympicFlag;
	
	private static OnLineMediaApplication sInstance;
	
	@Override
	public void onCreate() {
		super.onCreate();
		boolean isDebug = true;
		Log.init(this, isDebug);
		// Stored before the managers are initialised, so getAppContext and getAppResources work
		// for any code that runs from here on; both need onCreate to have reached this line.
		sInstance = this;
		//全局的初始化
		ConfigManager.init(this);
		MediaScanner.init(this);
		CacheManager.init(this);

		// Makes Java name lookups prefer IPv4 addresses; it is set before init() starts the
		// network fetch.
		System.setProperty("java.net.preferIPv6Addresses", "false");
		
		init();
	}
	
	
	public static OnLineMediaApplication getAppContext(){
		return sInstance;
	}
	
	public static Resources getAppResources(){
		return sInstance.getResources();
	}
	
	private void init(){
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The device id is read only when no imei is set yet.
        if(imei == null || imei == "") {
        	imei = tm.getDeviceId();
        }
        model = Build.MODEL;
		phoneId = tm.getLine1Number();
		
		mFU = FileUtil.getInstance(this);
		
		mHCH = HttpClientHelper.getInstance(this);
		
		mTips = new ZDSharedPreferences(this, "system_setting");
		// The last stored tips are used until the background fetch below replaces them and saves
		// the new value for the next start.
		clientTips = mTips.getValue("welcome_tips");
		
		new Thread(new Runnable(){
			@Override
			public void run() {
				clientTips = mHCH.clientTips();
				mTips.putValue("welcome_tips", clientTips);
				weiboSwitch = mHCH.switchWeibo();
			}
		}).start();
		
		try{
			versionName = getPackageManager().getPackageInfo(PACKAGENAME,	PackageManager.GET_ACTIVITIES).versionName;
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		
		
		initUser();
		
	}
	
	private void initUser(){
		ZDSharedPreferences user = new ZDSharedPreferences(this, "user");
		aToken = user.getValue("atoken");
		// An empty stored token is turned into null, so callers only need a null check to detect a
		// missing login.
		if(aToken != null && aToken.length() == 0)
			aToken = null;
		// Prints only whether a token exists, masking its value as "***".
		System.out.println("aToken:"+ (aToken != null ? "***" : null));
	}
	
	/**
	 * Wipes the preference groups and play records first, then deletes the files.
	 */
	public void clearCache(){
		cleanDB();
		cleanPic();
	}
	
	public void cleanPic(){
		FileUtil fu = FileUtil.getInstance(this);
		fu.deleteAll();
	}
	
	public void cleanDB(){
		ZDSharedPreferences sp = new ZDSharedPreferences(this,"type"); 
		sp.clean();
		sp = new ZDSharedPreferences(this,"guide"); 
		sp.clean();
		sp = new ZDSharedPreferences(this,"welcome_page"); 
		sp.clean();
		ZDDatabaseNew db = new ZDDatabaseNew(this);
		db.removePlayAll();
		db.close();
	}
	
	
	
}
