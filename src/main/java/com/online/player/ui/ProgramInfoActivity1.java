/*
 * Detail screen for one program. onCreate takes the item and its icon bytes from the launching
 * intent, binds the views and starts GetInfoTask. That task loads the program details behind a
 * progress dialog. On success it fills the header and description and starts GetLinkTask, which
 * lists related programs. The two fetches run one after the other because the related-list request
 * needs the category id from the details. Tapping a related entry plays it and closes this screen.
 */
package com.online.player.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.online.player.adapter.ListViewAdapter;
import com.online.player.bean.ListViewData;
import com.online.player.bean.ListViewDataHelper;
import com.online.player.util.Constants;
import com.online.player.util.HttpClientHelper;
import com.talletia.videoplayer.R;

import java.util.ArrayList;

public class ProgramInfoActivity1 extends ProgramInfoActivity {

	public HttpClientHelper mHCH;
	private ArrayList<ListViewData> mData;
	private ListViewAdapter mAdapter;
	private ListView mLinkListView;
	private LinearLayout mLinkTitle;
	private GetInfoTask mInfoTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.program_info1);

		mHCH = HttpClientHelper.getInstance(this);
		Intent intent = getIntent();
		// Both extras must be set before the setup calls below, because setupSubTitle reads the
		// item name and the icon bytes.
		mListViewData = (ListViewData) intent.getSerializableExtra("item");
		mImageData = intent.getByteArrayExtra("icon");

		setupLink();
		setupTitle();
		setupSubTitle();
		setupInfo();
		setupPlay();
		mInfoTask = new GetInfoTask();
		mInfoTask.execute();

	}

	@Override
	protected void onDestroy() {
		// A detail fetch still running at destroy keeps its dialog showing; it closes with the
		// screen, and the dismiss in onPostExecute then does nothing.
		mInfoTask.mpg.dismiss();
		super.onDestroy();
	}

	private void setupLink() {
		mLinkTitle = (LinearLayout) findViewById(R.id.link_title);

		mLinkListView = (ListView) findViewById(R.id.program_link);
		mData = new ArrayList<ListViewData>();
		// mData is shared with the adapter. GetLinkTask fetches in the background and fills it on
		// the UI thread before notifyDataSetChanged.
		mAdapter = new ListViewAdapter(this, mData, 2);
		mLinkListView.setAdapter(mAdapter);
		mLinkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ListViewData data = mAdapter.getItem(position);
				// Plays the tapped related entry, then closes this screen instead of returning to
				// it.
				ListViewDataHelper.onPlay(ProgramInfoActivity1.this, data);
				finish();
			}
		});
	}

	private void setupInfo() {
		mInfo = (TextView) findViewById(R.id.program_info);
	}

	protected class GetInfoTask extends AsyncTask<Integer, Integer, Integer> {
		ProgressDialog mpg;

		@Override
		protected void onPreExecute() {
			mpg = new ProgressDialog(ProgramInfoActivity1.this);
			mpg.setTitle(getString(R.string.user_loading));
			mpg.setMessage(getString(R.string.user_wait));
			mpg.show();
		}

		@Override
		protected void onPostExecute(Integer result) {
			mpg.dismiss();
			if (result == Constants.MSG_SUCCEED) {

				// The rating bar is made unfocusable so it shows the grade without taking focus.
				mRatingBar = (RatingBar) findViewById(R.id.program_title_rate);
				mRatingBar.setRating(mProgramInfoData.grade);
				mRatingBar.setFocusable(false);

				mTxtTime.setText(getString(R.string.list_vlong)
						+ mProgramInfoData.vlong);
				mTxtRes.setText(getString(R.string.prog_comefrom)
						+ mProgramInfoData.origin);
				mInfo.setText(mProgramInfoData.descinfo);

				// Starts only after a successful detail load, because the link fetch reads
				// mProgramInfoData.cid.
				new GetLinkTask().execute();

			} else if (result == Constants.MSG_FAILED) {
				// Hides the related-list heading because no link fetch is started after a failed
				// detail load.
				mLinkTitle.setVisibility(View.GONE);
				Toast.makeText(ProgramInfoActivity1.this,
						R.string.msg_error_value, Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Integer ret;
			if (isCancelled()) {
				// A cancelled task returns -2, which matches neither branch in onPostExecute, so
				// only the dialog is dismissed.
				ret = -2;
			} else {
				// A null result counts as failure. The details are stored on the activity for
				// onPostExecute and GetLinkTask.
				mProgramInfoData = mHCH.programDetail(mListViewData.id);
				if (mProgramInfoData != null) {
					ret = Constants.MSG_SUCCEED;
				} else {
					ret = Constants.MSG_FAILED;
				}
			}
			return ret;
		}
	}

	protected class GetLinkTask extends AsyncTask<Integer, Integer, Integer> {
		/**
		 * Filled off the UI thread and kept apart from the adapter's mData until onPostExecute
		 * copies it in.
		 */
		private final ArrayList<ListViewData> mLinks = new ArrayList<ListViewData>();

		@Override
		protected void onPostExecute(Integer result) {

			if (result == Constants.MSG_SUCCEED) {
				mData.addAll(mLinks);
				mAdapter.notifyDataSetChanged();
				// An empty related list hides both the heading and the list.
				if (mData.size() == 0) {
					mLinkTitle.setVisibility(View.GONE);
					mLinkListView.setVisibility(View.GONE);
				}
			} else if (result == Constants.MSG_FAILED) {
				mLinkTitle.setVisibility(View.GONE);
				mLinkListView.setVisibility(View.GONE);
				Toast.makeText(ProgramInfoActivity1.this,
						R.string.msg_error_value, Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Integer ret;
			int num = mHCH.programCorrelation(mLinks, mListViewData.id,
					mProgramInfoData.cid);
			// A negative count from the fetch means failure; zero is a success with an empty list.
			if (num < 0) {
				ret = Constants.MSG_FAILED;
			} else {
				ret = Constants.MSG_SUCCEED;
			}
			return ret;
		}
	}
}
