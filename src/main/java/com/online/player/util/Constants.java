/*
 * Holds static settings and helpers shared across the player: feature switches, result and
 * category codes, service base URLs, the ZD_TID table of type items, and small dialog, network,
 * version and shell utilities. addCdnUtil passes URLs to CdnUtil for signing while useCDNUrl is
 * set. hasNewVersion combines ZDHttpClient.checkNetwork with the installed and server version
 * codes. Several fields are mutable statics with no synchronization.
 */
package com.online.player.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.online.player.bean.TypeItem;
import com.online.player.ui.OnLineMediaActivity;
import com.talletia.videoplayer.R;

public class Constants {

	// 调试开关
	public static boolean isDebug = false;

	// CDN加密开关
	public static boolean useCDNUrl = true;

	public static boolean useSysPlayer = false;

	// 结果定义
	public static final int MSG_SUCCEED = 0;
	public static final int MSG_STOP = 1;
	public static final int MSG_FAILED = 2;
	public static final int MSG_NULL = 3;

	// 专题跳转
	public static final int ACTIVITY_REQUEST_0 = 0;
	public static final int ACTIVITY_RESULT_0 = 0;
	public static final int ACTIVITY_REQUEST_1 = 1;
	public static final int ACTIVITY_RESULT_1 = 1;

	// 内容分类
	public static final int C_DEFAULT = 0;
	public static final int C_DANPIAN = 1;
	public static final int C_JUJI = 2;
	public static final int C_ZHUANTI = 3;
	public static final int C_WEBSITE = 4;
	public static final int C_SOHU = 10;

	// 客户端版本
	public static int android_market = 1;
	public static final int ZD_STEAM_TID = 1;// 窜流
	public static final int ZD_NETWORK_TID = 2; // 网络
	public static final int TYPE_AD_SML = 1;
	public static final int TYPE_AD_BIG = 2;

	// 广告分类
	public static final int TYPE_ALL = 0;
	public static final int TYPE_HOT = 55;

	// 客户端策略
	public static final int ZD_STEAM_CM = 18; // 投放客户端策略
	public static final int ZD_NETWORK_CM = 19; // 投放客户端策略
	public static final int ZD_STEAM_UI = 16; // 窜流资源
	public static final int ZD_NETWORK_UI = 17; // 网络资源
	
	public static final int TYPE_TV = 9;
	
	
	// 分类资源
	public static final int TAG_MOIVE = 1;//电影
	public static final int TAG_TELEPLAY = 2;//电视剧
	public static final int TAG_CARTOON = 3;//动漫
	public static final int TAG_ENTERTAIN = 4;//娱乐
	public static final int TAG_BELLE = 5;//美女
	public static final int TAG_FOCUS = 6;//焦点
	public static final int TAG_SPORTS = 7;//体育
	public static final int TAG_MUSIC = 8;//音乐
	public static final int TAG_VARIETY = 57;//综艺
	
	


	public static final String CLIENT_MSG_FAILED = "0";
	public static final String CLIENT_MSG_SUCCEED = "1";
	
	
	
	private static final String REAL_URL = "http://api.videoservice.example/dolphin/";
		private static final String TEST_URL = "http://192.168.1.101:83/dolphin/";
	public static final String TEST_PIC_URL = "http://172.24.22.211/thumb.php?url=";
	public static final String REAL_PIC_URL = "http://img.picservice.example/thumb.php?url=";
	public static final String API_URL = "http://api.videoservice.example/dolphin/";
	public static final String PIC_URL = "http://img.picservice.example/thumb.php?url=";


	public static String renewMSG;

	/**
	 * Only the outer array is created here, so both rows stay null until assigned; getTid indexes
	 * them by stream 0 or 1.
	 */
	public static TypeItem[][] ZD_TID = new TypeItem[2][];



	/**
	 * Returns null when stream is outside 0..1 or no is outside that row; for example, getTid(1,
	 * 3) on a row of length 3 gives null.
	 */
	public static TypeItem getTid(int stream, int no) {
		if (stream >= 0 && stream <= 1 && no >= 0 && no < ZD_TID[stream].length) {
			return ZD_TID[stream][no];
		}
		return null;
	}
	
	/**
	 * Signs only a non-empty URL while useCDNUrl is on and when "?key" does not appear after the
	 * first character, so an already signed URL is not signed twice. createFull returns null for a
	 * URL without "//" or without a path after the host, and that null is what is returned here.
	 */
	public static String addCdnUtil(String str) {
		if(str != null && str.length() != 0 && useCDNUrl && (str.indexOf("?key") <= 0) )
		{
			CdnUtil cdn = new CdnUtil();
			str = cdn.createFull(str);
		}
		return str;
    }

	/**
	 * Values below 10 get a leading zero, so 7 gives "07" and 12 gives "12".
	 */
	public static String FormatDate(int parm) {

		String mtime = String.valueOf(parm);
		if(parm<10)
			mtime = "0" + mtime;
		return mtime;
	}

	/**
	 * Tests only whether the Wi-Fi radio is in the enabled state, not whether it is connected; the
	 * enabling and disabling states count as false.
	 */
	public static boolean checkWIFI(Context context) {
		boolean networkflag = true;
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) { // wifi已经启动
			networkflag = true;
		} else {
			networkflag = false;
		}

		return networkflag;

	}

	/**
	 * Returns "wifi" while the radio is enabled and otherwise two digits of the operator code,
	 * e.g. "12345" gives "45". The result is empty when that string is null, is the text "null",
	 * or has fewer than five characters.
	 */
	public static String getSignal(Context context) {
		String a = "";
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) { // wifi已经启动
			a = "wifi";
		} else {
			TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String networkOperator = mTelephonyManager.getNetworkOperator();
			// MNC 位于运营商代码的第 4、5 位
			if (networkOperator != null && !networkOperator.equals("null") && networkOperator.length() >= 5) {
				a = networkOperator.substring(3, 5);
			}

		}
		return a;
	}

	/**
	 * The confirm button has no listener, so pressing it only closes the dialog.
	 */
	public static void showDialog(Context c, int titleid, int messageid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(titleid);
		builder.setMessage(messageid);
		builder.setPositiveButton(c.getString(R.string.confirm), null);
		builder.show();
	}

	public static void showToast(Context c, int resid) {
		Toast.makeText(c, resid, Toast.LENGTH_SHORT).show();
	}

	public static void showSettingDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.system_tips));
		builder.setMessage(context.getString(R.string.msg_network_nowifi_setting));
		builder.setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.setNegativeButton(context.getString(R.string.cancel), null);
		builder.show();
	}

	public static boolean hasNewVersion(Activity context) {
		// Returns true when checkNetwork reports 0 and the server's version code is above the
		// installed one.
		if (ZDHttpClient.checkNetwork(context) != 0) {
			return false;
		} else {
			return getInstalledApkInfo(context) < getRemoteApkInfo(context);
		}
	}

	/**
	 * Reads the version code of the fixed package name given here, not the caller's own package,
	 * and gives 0 when that package is not installed.
	 */
	public static int getInstalledApkInfo(Context context) {
		PackageInfo info;
		int versionCode = 0;
		try {
			info = context.getPackageManager().getPackageInfo("com.estream.player", 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static int getRemoteApkInfo(Activity context) {
		// The fetched item is kept in OnLineMediaActivity.mVersionItem as a side effect. A null
		// result gives 0, and hasNewVersion then returns false.
		OnLineMediaActivity.mVersionItem = HttpClientHelper.getInstance(context).clientVersion();
		if (OnLineMediaActivity.mVersionItem != null)
			return OnLineMediaActivity.mVersionItem.vcode;
		return 0;
	}

	/**
	 * Returns true once the process has ended, whatever its exit code, and false if exec or
	 * waitFor throws. The process is destroyed in every case, and any exception from that is
	 * ignored.
	 */
	public static boolean runCommand(String cmd) {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(cmd);
			process.waitFor();
		} catch (Exception e) {
			return false;
		} finally {
			try {
				process.destroy();
			} catch (Exception e) {
			}
		}
		return true;
	}

}
