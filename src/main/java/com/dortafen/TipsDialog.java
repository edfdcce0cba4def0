/*
 * Shows a tip dialog whose button starts FloatVideoWindowService with the URI and playback extras
 * this activity received, then closes the dialog. If the checkbox is ticked at that moment,
 * "SELECT" is saved as true in the "config" preferences first.
 */
package com.dortafen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import com.talletia.videoplayer.R;

public class TipsDialog extends Activity {
	public static final String TAG = "Videoapp-TipsDialog";
	CheckBox box1;
	Button button1;

	public Bundle extras;
	Intent intent;
	String mFolderBucketId = null;
	Uri mUri;
	/**
	 * Static, so a value read by one TipsDialog remains visible to the next instance.
	 */
	private static boolean mListmode = false;
	public int position;
	public int list;
	public int order;
	public int videopos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.tipsdialog);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.mipmap.ic_launcher);
		box1 = (CheckBox) this.findViewById(R.id.checkBox1);
		button1 = (Button) this.findViewById(R.id.button1);
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.e(TAG, "receive close_imageview");
				// An unticked box writes nothing, so an earlier true value stays stored.
				if (box1.isChecked()) {
					Log.e(TAG, "checkbox1 is checked!!");
					SharedPreferences settings = getSharedPreferences("config",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("SELECT", true);
					editor.commit();
				}
				Intent intent = new Intent(TipsDialog.this,
						FloatVideoWindowService.class);
				// The fields are read at click time; they are filled later in onCreate, which
				// finishes before any click can arrive.
				intent.setData(mUri);
				intent.putExtra("position", position);
				intent.putExtra("sortorder", order);
				intent.putExtra("videopos", videopos);
				intent.putExtra("listmode", mListmode);
				intent.putExtra("folderbucket", mFolderBucketId);
				startService(intent);
				finish();
			}
		});
		intent = getIntent();
		mUri = intent.getData();
		extras = intent.getExtras();
		// Missing extras leave the defaults, which the service also treats as start from the
		// beginning without list mode.
		if (null != extras) {
			position = extras.getInt("position");
			order = extras.getInt("sortorder");
			videopos=extras.getInt("videopos");
			mListmode = extras.getBoolean("listmode", false);
			mFolderBucketId = extras.getString("folderbucket");
		}
	}

}
