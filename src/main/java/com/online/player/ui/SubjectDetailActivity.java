/*
 * Shows a subject's header, with image, title and an expandable description, above a list of
 * videos loaded one page at a time. onCreate reads the SubjectListItem from the intent, and
 * setupListView starts GetInfoTask; when that succeeds it fills the description and starts the
 * first GetListTask. Later pages load when the list is scrolled to its end, as long as
 * mCurrentPage has not passed the total page count from the last fetch. mTaskFlag is set while
 * either task runs, so scrolling starts no second request. Each task shows the list footer as a
 * loading row and removes it when done.
 */
package com.online.player.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.online.player.adapter.ListViewAdapter;
import com.online.player.bean.ListViewData;
import com.online.player.bean.ListViewDataHelper;
import com.online.player.bean.SubjectDetailBean;
import com.online.player.bean.SubjectListItem;
import com.online.player.util.Constants;
import com.online.player.util.HttpClientHelper;
import com.online.player.util.ImageDownloader;
import com.talletia.videoplayer.R;

import java.util.ArrayList;

public class SubjectDetailActivity extends Activity {

	private TextView title;// 标题
	private RelativeLayout subTitle;// 子标题栏
	private ImageView title_img;
	private ImageView title_show;
	private TextView title_name;
	private TextView title_info;
	private ImageButton imgBtn;

	private ListView mListView;
	private RelativeLayout footer;
	private RelativeLayout mRelLayout;
	private ListViewAdapter mAdapter;
	private ArrayList<ListViewData> mLData;
	private SubjectDetailBean mSubjectDetailBean;

	/**
	 * Subject from the intent; its id keys both requests, and its pic and title fill the header.
	 */
	private SubjectListItem item;

	/**
	 * Next page to request, counted from 1; it advances only after a page arrives successfully.
	 */
	private int mCurrentPage = 1;
	/**
	 * Total page count from the last successful page fetch; it stays 0 until then.
	 */
	private int mTotalPage;
	/**
	 * 1 while a task runs and 0 otherwise; the scroll listener checks it before starting a fetch.
	 */
	private int mTaskFlag;
	/**
	 * Description toggle: 0 means collapsed to 3 lines, 1 means expanded.
	 */
	private int flag;

	public HttpClientHelper mHCH;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subject);
		mHCH = HttpClientHelper.getInstance(this);
		Intent intent = getIntent();
		item = (SubjectListItem) intent.getSerializableExtra("item");
		setupTitle();
		setupSubTitle();
		setupListView();
	}

	private void setupListView() {
		mListView = (ListView) findViewById(R.id.listview);
		mLData = new ArrayList<ListViewData>();
		mAdapter = new ListViewAdapter(this, mLData, 1);
		footer = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.listview_footer, null);
		// The footer is added before setAdapter; the tasks later remove it and add it back as the
		// loading indicator.
		mListView.addFooterView(footer);
		mListView.setAdapter(mAdapter);
		mRelLayout = (RelativeLayout) footer.findViewById(R.id.footer_rl);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer row sits at position getCount(), so taps on it are ignored.
				if (mAdapter.getCount() > position) {
					ListViewData item = mAdapter
							.getItem(position);
					ListViewDataHelper.onPlay(SubjectDetailActivity.this, item);
				}
			}

		});
		mListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// mTotalPage is 0 until the first list fetch, so this cannot start the first page;
				// GetInfoTask chains that fetch instead.
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& mCurrentPage <= mTotalPage && mTaskFlag == 0) {
					// With mTotalPage 3, pages 1 to 3 are requested; after the third succeeds
					// mCurrentPage is 4, and further scrolling requests nothing.
					new GetListTask().execute();
				}
			}
		});
		new GetInfoTask().execute();
	}

	private void setupSubTitle() {
		subTitle = (RelativeLayout) findViewById(R.id.subject_title);
		title_img = (ImageView) findViewById(R.id.subject_title_img);
		ImageDownloader mImageDownloader = new ImageDownloader(this);
		mImageDownloader.download(item.pic, title_img);
		title_show = (ImageView) findViewById(R.id.subject_title_show);
		title_name = (TextView) findViewById(R.id.subject_title_name);
		title_name.setText(item.title);
		title_info = (TextView) findViewById(R.id.subject_title_info);
		subTitle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (flag == 0) {
					title_info.setMaxLines(100);
					title_show.setImageResource(R.drawable.show_up);
					flag = 1;
				} else {
					title_info.setMaxLines(3);
					title_show.setImageResource(R.drawable.show_down);
					flag = 0;
				}
			}
		});
	}

	private void setupTitle() {

		// Home shows as an up arrow, and onOptionsItemSelected finishes the screen when it is
		// tapped.
		ActionBar mActionbar = getActionBar();

		mActionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		mActionbar.setDisplayHomeAsUpEnabled(true);
		mActionbar.setDisplayShowTitleEnabled(true);
		mActionbar.setDisplayShowHomeEnabled(true);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 获取专题信息
	 */
	protected class GetInfoTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			mTaskFlag = 1;
			// The footer count check keeps the footer from being added twice.
			if (mRelLayout != null && mListView.getFooterViewsCount() == 0)
				mListView.addFooterView(footer);
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mRelLayout != null)
				mListView.removeFooterView(footer);
			// The flag is cleared on failure too, so the next scroll to the bottom can retry; it is
			// cleared before the first list page is requested, whose task sets it again.
			mTaskFlag = 0;
			if (result == Constants.MSG_SUCCEED) {
				mAdapter.notifyDataSetChanged();
				title_info.setText(mSubjectDetailBean.descinfo);
				// Three lines or fewer need no expand arrow.
				int lineCount = title_info.getLineCount();
				if (lineCount <= 3) {
					title_show.setVisibility(View.GONE);
				}
				new GetListTask().execute();
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			mSubjectDetailBean = mHCH.subjectDetail(item.id);
			// A null result is reported as MSG_FAILED, which leaves the list empty and starts no
			// page fetch.
			if (mSubjectDetailBean != null) {
				return Constants.MSG_SUCCEED;
			} else {
				return Constants.MSG_FAILED;
			}
		}
	}

	/**
	 * 
	 * 获取专题电影数据
	 * 
	 */
	protected class GetListTask extends AsyncTask<Integer, Integer, Integer> {
		private final ArrayList<ListViewData> mPage = new ArrayList<ListViewData>();

		@Override
		protected void onPreExecute() {
			mTaskFlag = 1;
			if (mRelLayout != null && mListView.getFooterViewsCount() == 0)
				mListView.addFooterView(footer);
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mRelLayout != null)
				mListView.removeFooterView(footer);
			if (result == Constants.MSG_SUCCEED) {
				// mCurrentPage advances only on success, so a failed page is requested again on
				// the next scroll to the end.
				mCurrentPage++;
				mLData.addAll(mPage);
				mAdapter.notifyDataSetChanged();
			}
			mTaskFlag = 0;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// Fetches the page off the UI thread and returns the total page count; a negative value
			// means failure. The page joins mLData on the UI thread in onPostExecute, as the list
			// may lay out at any time.
			int total = mHCH.subjectSerial(mPage, item.id, mCurrentPage);
			if (total >= 0) {
				mTotalPage = total;
				return Constants.MSG_SUCCEED;
			} else {
				return Constants.MSG_FAILED;
			}

		}
	}
}
