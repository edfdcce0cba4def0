/*
 * Base screen for a program's details. Subclasses set the layout, fill mListViewData and
 * mImageData, and then call the setup methods that bind the title bar, header views and play
 * button. The header's time and source views are only looked up here; the subclass sets their text
 * once the details arrive. The header image comes from the supplied bytes when they exist, and
 * otherwise from a download of the item's image path.
 */
package com.online.player.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.online.player.bean.ListViewData;
import com.online.player.bean.ProgramInfoData;
import com.online.player.util.FileUtil;
import com.online.player.util.ImageDownloader;
import com.online.player.util.MediaPlayHelper;
import com.talletia.videoplayer.R;

public class ProgramInfoActivity extends Activity {

	public ListViewData mListViewData;
	public ImageView mImageIcon;
	public ProgramInfoData mProgramInfoData;
	public byte[] mImageData;
	public TextView mTitle;
	public TextView mTxtSubTitle;
	public TextView mTxtTime;
	public TextView mInfo;
	public TextView mTxtRes;
	public RatingBar mRatingBar;
	public Context mCtx;
	public Button play;
	public Button download;
	public ImageButton imgBtn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCtx = this;
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
    }

	
	protected void setupPlay(){
		play = (Button) findViewById(R.id.program_title_play);
		play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Reads mListViewData when the button is clicked, so the item must be set before
            	// the button is pressed.
            	MediaPlayHelper.Play(ProgramInfoActivity.this,mListViewData.resUrl,mListViewData);
            }
        });
		
		
	}
	
	
	/**
	 * Memoized: the first call extracts bytes from the view, and later calls return the same
	 * array. Bytes already passed in through mImageData are returned directly.
	 */
	protected byte[] getImageData(ImageView iv){
		if (mImageData != null) {
			return mImageData;
		}
		mImageData = FileUtil.getByteFromImageView(iv);
		return mImageData;
	}
	
	protected void setupSubTitle() {
		mTxtSubTitle = (TextView) findViewById(R.id.program_title_name);
		// Needs mListViewData to be set before this method is called.
		mTxtSubTitle.setText(mListViewData.name);

		mTxtTime = (TextView) findViewById(R.id.program_title_time);

		mTxtRes = (TextView) findViewById(R.id.program_title_res);

		mImageIcon = (ImageView) findViewById(R.id.program_title_img);
		mImageIcon.setDrawingCacheEnabled(true);

		// If decoding throws, the stock list icon is shown instead. With no bytes and no image
		// path, the view keeps its layout image.
		if (mImageData != null) {
			try {
				Bitmap bm = BitmapFactory.decodeByteArray(mImageData, 0,
						mImageData.length);
				mImageIcon.setImageBitmap(bm);
			} catch (Exception e) {
				e.printStackTrace();
				mImageIcon.setImageResource(R.drawable.listview_icon);
			}
		} else if (mListViewData.imgpath != null) {
			ImageDownloader id = new ImageDownloader(this);
			id.downloadCDN(mListViewData.imgpath, mImageIcon);
		}
	}

	public void setupTitle() {
		ActionBar mActionbar = getActionBar();
		mActionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		mActionbar.setDisplayHomeAsUpEnabled(true);
		mActionbar.setDisplayShowTitleEnabled(true);
		mActionbar.setDisplayShowHomeEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home arrow closes the screen, and the event is still passed on to the superclass.
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
