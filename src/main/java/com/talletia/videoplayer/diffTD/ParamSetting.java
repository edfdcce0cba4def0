/*
 * Holds streaming connection settings (data connection name, HTTP and RTSP proxy hosts and ports)
 * and an audio output code in one shared instance. Callers get the instance through getInstance,
 * load it with syncSharedPreferences from whatever SharedPreferences they pass, and then read
 * values through the getters. Until a sync happens, the getters return empty strings, zero ports
 * and -1 for audio output.
 */
package com.talletia.videoplayer.diffTD;

import android.content.SharedPreferences;
import android.util.Log;

/*
 *parmater Setting of Video Selection
 */
public class ParamSetting {
        private final String TAG = "ParamSetting";
        private String mAPN = ""; 
        private String mHttpProxyHost = "";
        private int mHttpProxyPort = 0;
        private String mRtspProxyHost = "";
        private int mRtspProxyPort = 0; 
        private int mAudioOutput = -1 ;
        
        public static final String PREF_DATA_CONNECT = "data_conn";
        
        public static final String PREF_AUDIO_OUTPUT = "audio_output";
        
        public static final String PREF_HTTP_PROXY = "http_proxy";
        public static final String PREF_RTSP_PROXY = "rtsp_proxy";
        public static final String HTTP_PROXY_HOST = "http_proxy_host";
        public static final String HTTP_PROXY_PORT = "http_proxy_port";
        public static final String RTSP_PROXY_HOST = "rtsp_proxy_host";
        public static final String RTSP_PROXY_PORT = "rtsp_proxy_port";
        
        /**
         * Created lazily by getInstance and kept for the life of the process, so every caller sees
         * the values from the latest sync.
         */
        private static ParamSetting sParamSingleton = null;
        /**
         * Overwrites every field from prefs. When a key is absent it falls back to "" for hosts
         * and the data connection, 0 for ports and -1 for audio output.
         */
        public void syncSharedPreferences(SharedPreferences prefs){
        	mAPN = prefs.getString(PREF_DATA_CONNECT, "");
        	mHttpProxyHost = prefs.getString(HTTP_PROXY_HOST, "");
        	mHttpProxyPort = prefs.getInt(HTTP_PROXY_PORT, 0);
        	mRtspProxyHost = prefs.getString(RTSP_PROXY_HOST, "");
        	mRtspProxyPort = prefs.getInt(RTSP_PROXY_PORT, 0);
        	// Audio output is read as a string and parsed, so a stored "2" gives 2; a non-numeric
        	// string makes Integer.valueOf throw NumberFormatException.
        	String aOutput = prefs.getString(PREF_AUDIO_OUTPUT, "-1");
        	mAudioOutput = Integer.valueOf(aOutput) ;
        	Log.e("VideoParamLog","ParamSetting.syncSharedPreferences "
        	+" mAPN = "+mAPN+", mHttpProxyHost = "+mHttpProxyHost
        	+", mHttpProxyPort = "+mHttpProxyPort+", mRtspProxyHost = "+mRtspProxyHost
        	+", mRtspProxyPort = "+mRtspProxyPort + ", mAudioOutput:" + mAudioOutput);
        }
        
        public String getDataConnection()
        {
        	return mAPN;
        }
        
        public String getHttpProxyHost()
        {
        	return mHttpProxyHost;
        }
        
        public int getHttpProxyPort()
        {
        	return mHttpProxyPort;
        }
        
        public String getRtspProxyHost()
        {
        	return mRtspProxyHost;
        }
        
        public int getRtspProxyPort()
        {
        	return mRtspProxyPort;
        }
        
        public  int getAudioOutput() {
        		return mAudioOutput ;
        }
        
        /**
         * Private so instances come only from getInstance.
         */
        private ParamSetting()
        {
        	
        }

        /**
         * Builds the instance on the first call and returns that same object on every later call.
         */
        public static ParamSetting getInstance()
        {
        	if (sParamSingleton == null)
        	{
        		sParamSingleton = new ParamSetting();
        	}
        	return sParamSingleton;
        }
       
}
