/*
 * Shows a screen with one checkbox for auto-play of the next video, pre-checked from MovieUtils.
 * It also keeps the URI and playback extras it was started with. On Back it stores the checkbox
 * state as "autoplaynext" in the "video_settings" preferences, reopens MovieActivity with the same
 * URI and extras, and finishes.
 */
package com.dortafen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.talletia.videoplayer.MovieActivity;
import com.talletia.videoplayer.R;
import com.talletia.videoplayer.util.MovieUtils;

public class SettingFloatWindow extends Activity {

	public static final String TAG = "Videoapp-SettingFloatWindow";
	private CheckBox box1;

	private Bundle extras;
	private Uri mUri;
	private int videopos;
	private int list;
	private int order;
	private int position;
	private boolean mListmode;
	private String mFolderBucketId;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_float_window);

		box1 = (CheckBox) this.findViewById(R.id.checkBox1);
		boolean isAutoPlay = MovieUtils.getSettingCfg_AutoPlayNext(this);
		box1.setChecked(isAutoPlay);

		Intent intent = getIntent();
		mUri = intent.getData();
		extras = intent.getExtras();
		// Without extras the fields keep their defaults: position, order and videopos 0, list mode
		// false and no folder bucket.
		if (null != extras) {
			position = extras.getInt("position");
			order = extras.getInt("sortorder");
			videopos= extras.getInt("videopos");
			mListmode = extras.getBoolean("listmode", false);
			mFolderBucketId = extras.getString("folderbucket");
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Home is consumed by returning true.
		case KeyEvent.KEYCODE_HOME:
			break;
		case KeyEvent.KEYCODE_BACK:
			if (box1.isChecked()) {
				Log.e(TAG, "checkbox1 is checked!!");
				SharedPreferences settings = getSharedPreferences("video_settings",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("autoplaynext", true);
				// commit writes synchronously, so the setting is stored before MovieActivity
				// starts and may read it.
				editor.commit();
			} else {
				Log.e(TAG, "checkbox1 isn't checked!!");
				SharedPreferences settings = getSharedPreferences("video_settings",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("autoplaynext", false);
				editor.commit();
			}
			ReturnToFullScreen();
			// falls through to the default handling
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private void ReturnToFullScreen() {
		// Passes on the same extras keys it read, so MovieActivity can resume at the same video,
		// offset, sort order and list; finish then removes this screen from the back stack.
		Intent intent = new Intent(this, MovieActivity.class);
		intent.setDataAndType(mUri, "video/*");

		intent.putExtra("position", position);
		intent.putExtra("sortorder", order);
		intent.putExtra("videopos", videopos);
		intent.putExtra("listmode", mListmode);
		intent.putExtra("folderbucket", mFolderBucketId);
		startActivity(intent);
		finish();

	}
}
