package com.online.player.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.talletia.videoplayer.R;

/**
 * Shows the page of a website entry (extra "mResUrl").
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("mResUrl");
		if (TextUtils.isEmpty(url)) {
			Toast.makeText(this, R.string.url_empty, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		setContentView(R.layout.webview);
		WebView webView = (WebView) findViewById(R.id.WebView);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}
}
