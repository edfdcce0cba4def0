/*
 * Sends form-encoded HTTP POST requests with fixed timeouts through the Apache client, and adds
 * two small Android helpers for checking the network and opening a URL. httpPostJson builds on
 * httpPostString, which turns a map into UTF-8 form pairs, posts them to domain + cmd and returns
 * the response body, or null on any exception. httpPost follows the same steps but ignores the
 * response. Each call makes its own client and shuts it down in finally, so calls share no
 * connection state. checkNetwork and callActionView are static and do not touch the HTTP path.
 */
package com.online.player.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import com.talletia.videoplayer.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ZDHttpClient {

	/**
	 * Both timeouts are in milliseconds: 10 seconds to wait for data, and 12 seconds to establish
	 * a connection.
	 */
	private static final int SOCKET_TIMEOUT = 10000;
	private static final int CONNECTION_TIMEOUT = 12000;
	/**
	 * This constant is true, so the timeout branches in both POST methods always run.
	 */
	private static final boolean useTimeOut = true;

	public JSONObject httpPostJson(String domain, String cmd,
			Map<String, String> values) {
		// A null result here means the request failed. A body that is not valid JSON also yields
		// null, so callers cannot tell the two cases apart.
		String getResponse = httpPostString(domain, cmd, values);

		if (getResponse != null) {
			try {
				return new JSONObject(getResponse);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * post 请求
	 * 
	 * @param domain
	 * @param cmd
	 * @param values
	 */
	public String httpPostString(String domain, String cmd,
			Map<String, String> values) {
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		if (useTimeOut) {
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					CONNECTION_TIMEOUT);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
		}
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost httpPost = new HttpPost(domain + cmd);
		List<BasicNameValuePair> nparams = new ArrayList<BasicNameValuePair>();
		// A null map sends an empty form body instead of failing.
		if (values != null) {
			Set<String> keys = values.keySet();
			for (Iterator<String> i = keys.iterator(); i.hasNext();) {
				String key = i.next();
				// Pairs are sent in the map's iteration order.
				nparams.add(new BasicNameValuePair(key, values.get(key)));
			}
		}
		String responseData = null;
		try {
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(nparams,
					HTTP.UTF_8);
			httpPost.setEntity(p_entity);
			// execute blocks the calling thread for as long as the timeouts allow.
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// 将服务器返回的数据转换成String
			responseData = EntityUtils.toString(httpResponse.getEntity());
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the request is aborted and responseData stays null.
			httpPost.abort();
		} finally {
			// Shutdown runs after both success and failure, releasing the client created for this
			// call.
			httpClient.getConnectionManager().shutdown();
		}
		return responseData;
	}

	/**
	 * post 请求(没有返回值)
	 * 
	 * @param domain
	 * @param cmd
	 * @param values
	 */
	public void httpPost(String domain, String cmd, Map<String, String> values) {
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		if (useTimeOut) {
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					CONNECTION_TIMEOUT);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
		}
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

		HttpPost httpPost = new HttpPost(domain + cmd);
		List<BasicNameValuePair> nparams = new ArrayList<BasicNameValuePair>();
		if (values != null) {
			Set<String> keys = values.keySet();
			for (Iterator<String> i = keys.iterator(); i.hasNext();) {
				String key = i.next();
				nparams.add(new BasicNameValuePair(key, values.get(key)));
			}
		}
		try {
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(nparams,
					HTTP.UTF_8);
			httpPost.setEntity(p_entity);
			// The response is never read; its connection is released only by the shutdown in
			// finally.
			httpClient.execute(httpPost);
		} catch (Exception e) {
			e.printStackTrace();
			httpPost.abort();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * 检查网络是否可用
	 * 
	 * @param ctx
	 * @return -1 网络不可用
	 */
	public static int checkNetwork(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A missing active network and one that reports unavailable both give -1, and anything
		// else gives 0, so callers compare against -1.
		if (network == null || !network.isAvailable()) {
			return -1;
		}

		return 0;
	}

	/**
	 * 
	 * 查看网址
	 * 
	 * @param ctx
	 * @param url
	 */
	public static void callActionView(Context ctx, String url) {
		// The catch covers a URL that cannot be parsed or that has no activity to handle it, and
		// shows a short error toast.
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			ctx.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(ctx, ctx.getString(R.string.msg_error_title),
					Toast.LENGTH_SHORT).show();
		}
	}
}
