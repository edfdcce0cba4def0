/*
 * Shows a program's details and its episode list, split into pages of NUMBER_PAGE episodes.
 * onCreate reads the list entry and icon from the intent and starts GetInfoTask, which fetches the
 * detail behind a progress dialog. Only when that fetch succeeds does setupGridView build one
 * empty GridView per page, wire the ViewPager and the page buttons, and fetch page 0. Each later
 * page is fetched by GetTVTask when it is selected while its list is still empty, and its episodes
 * are appended on the UI thread. The paging code reads mProgramInfoData.cnt, so it may only run
 * after the detail has arrived.
 */
package com.online.player.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.online.player.adapter.GridAdapter;
import com.online.player.adapter.TVViewPagerAdapter;
import com.online.player.bean.ListViewData;
import com.online.player.bean.ProgramSerialBean;
import com.online.player.bean.TVGridPagerItem;
import com.online.player.util.Constants;
import com.online.player.util.HttpClientHelper;
import com.talletia.videoplayer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProgramInfoActivity2 extends ProgramInfoActivity {
	/**
	 * Scroll container of the page buttons; onPageSelected scrolls it to keep the selected button
	 * in view.
	 */
	private HorizontalScrollView hv;
	/**
	 * One button per page of NUMBER_PAGE episodes; button i selects pager page i, and its tag
	 * holds i as a string.
	 */
	private Button[] mBtns;

	private ViewPager mViewPager;
	/**
	 * One GridView per page, in page order, handed to TVViewPagerAdapter as its pages.
	 */
	private List<View> mGirdViews;
	private TVViewPagerAdapter mTVViewPagerAdapter;

	private final static int NUMBER_PAGE = 20; // 每个选择按钮页面的美剧数目
	/** 存放节目的离线下载标识 */
	private int[] mDownloadFlags;
	private ArrayList<ProgramSerialBean> mResPaths;
	private Map<String, String[]> mPlayerRes;
	/** 网络任务标识，1表示下载、2表示提取资源 */
	private int downloadTask = 1;
	private int createTask = 2;
	/** GridView Adapter数据集 */
	private List<TVGridPagerItem> mPagerItem;

	/**
	 * 节目简介的标签部分
	 */
	private LinearLayout mBrief;
	private ImageView mImgBrief;
	private TextView mTxtBrief;

	/**
	 * 判定简介具体内容显示与隐藏的标志
	 */
	private int mBriefFlag;

	/**
	 * 总滚动控件
	 */
	public ScrollView mScroll;

	public HttpClientHelper mHCH;
	/**
	 * Kept so onDestroy can dismiss its progress dialog; onCreate always sets it before any later
	 * lifecycle call.
	 */
	private GetInfoTask mInfoTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.program_info2);
		Intent intent = getIntent();
		mHCH = HttpClientHelper.getInstance(this);
		// Its id keys both the detail request and every episode request.
		mListViewData = (ListViewData) intent.getSerializableExtra("item");
		mImageData = intent.getByteArrayExtra("icon");

		mPlayerRes = new HashMap<String, String[]>();
		setupTitle();
		setupSubTitle();
		setupInfo();
		setupPlay();

		// The detail must arrive before the episode grid can be built, because the page count
		// comes from its cnt.
		mInfoTask = new GetInfoTask(createTask);
		mInfoTask.execute();
	}

	@Override
	protected void onDestroy() {
		// A detail fetch still running at destroy keeps its dialog showing; it closes with the
		// screen, and the dismiss in onPostExecute then does nothing.
		mInfoTask.mpg.dismiss();
		super.onDestroy();
	}

	/**
	 * Plays the first episode of page 0, and does nothing until the grid exists and page 0's fetch
	 * has filled its list.
	 */
	@Override
	protected void setupPlay() {
		play = (Button) findViewById(R.id.program_title_play);
		play.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPagerItem == null) {
					return;
				}
				if (mPagerItem.get(0).mGData == null) {
					return;
				}
				if (mPagerItem.get(0).mGData.size() == 0) {
					return;
				}
				mPagerItem.get(0).mAdapter.playItem(0);
			}
		});
	}

	/**
	 * 按钮监听器,初始化按钮
	 */
	class BtnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag is the page index set in setupButtons. setCurrentItem fires onPageSelected
			// only when the page actually changes, and that callback fetches the page if needed.
			int index = Integer.valueOf((String) v.getTag());
			for (int i = 0; i < mBtns.length; i++) {
				mBtns[i].setBackgroundColor(Color.TRANSPARENT);// 透明色
				mBtns[i].setTextColor(Color.GRAY);
			}
			mBtns[index].setTextColor(Color.BLACK);
			mViewPager.setCurrentItem(index);
		}
	}

	/**
	 * 设置列表按钮,设置列表提示文字
	 */
	private void setupButtons() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout btnItem = (LinearLayout) this.findViewById(R.id.ll_btn);
		hv = (HorizontalScrollView) this.findViewById(R.id.hsv);

		// The button count is cnt divided by NUMBER_PAGE, rounded up: cnt 45 gives 45 / 20 + 1 = 3
		// buttons, while cnt 40 gives exactly 2.
		int btnCap;
		if (mProgramInfoData.cnt % NUMBER_PAGE == 0) {
			btnCap = mProgramInfoData.cnt / NUMBER_PAGE;
		} else {
			btnCap = mProgramInfoData.cnt / NUMBER_PAGE + 1;
		}

		// With no episodes there is nothing to page through, so the screen shows an error and
		// closes.
		if (btnCap == 0) {
			Toast.makeText(this, R.string.msg_error_title, Toast.LENGTH_LONG)
					.show(); // 提示出错信息
			this.finish();
		} else {
			mBtns = new Button[btnCap];
			BtnClickListener listener = new BtnClickListener();
			// Below 4 * NUMBER_PAGE (80) episodes the labels count up: cnt 45 gives 1~20, 21~40
			// and 41~45, with the last button ending at cnt.
			if (mProgramInfoData.cnt < 4 * NUMBER_PAGE) {
				for (int i = 0; i < mBtns.length; i++) {
					mBtns[i] = (Button) inflater.inflate(R.layout.hsv_btn, null);
					mBtns[i].setOnClickListener(listener);
					mBtns[i].setBackgroundColor(Color.TRANSPARENT);
					mBtns[i].setTag(String.valueOf(i));
					// 未选中的字体是灰色
					mBtns[i].setTextColor(Color.GRAY);
					if (i != mBtns.length - 1)
						mBtns[i].setText(i * NUMBER_PAGE + 1 + "~"
								+ (i + 1) * NUMBER_PAGE);
					else
						mBtns[i].setText(i * NUMBER_PAGE + 1 + "~"
								+ mProgramInfoData.cnt);
					btnItem.addView(mBtns[i]);
				}
			} else {
				// From 80 episodes on, the labels count down from cnt: cnt 85 gives 85~66, 65~46,
				// 45~26, 25~6 and finally 5~1.
				for (int i = 0; i < mBtns.length; i++) {
					mBtns[i] = (Button) inflater.inflate(R.layout.hsv_btn, null);
					mBtns[i].setOnClickListener(listener);
					mBtns[i].setBackgroundColor(Color.TRANSPARENT);
					mBtns[i].setTag(String.valueOf(i));
					// 未选中的字体是灰色
					mBtns[i].setTextColor(Color.GRAY);
					if (i != mBtns.length - 1)
						mBtns[i].setText(mProgramInfoData.cnt - i * NUMBER_PAGE
								+ "~" + (mProgramInfoData.cnt - i * NUMBER_PAGE
								- NUMBER_PAGE + 1));
					else
						mBtns[i].setText(mProgramInfoData.cnt - i * NUMBER_PAGE
								+ "~" + 1);
					btnItem.addView(mBtns[i]);
				}
			}
			// 默认选中第一页
			mBtns[0].setTextColor(Color.BLACK);
		}
	}

	/**
	 * 初始化列表，设置美剧选择按钮
	 */
	private void setupGridView() {
		// Rebuilt from scratch; mPagerItem and mGirdViews stay index-aligned, so entry k of each
		// is page k.
		mPagerItem = new ArrayList<TVGridPagerItem>();
		mGirdViews = new ArrayList<View>();
		int pageCapacity = 0;
		// Same rounded-up page count as in setupButtons, so there is exactly one grid per button.
		if (mProgramInfoData.cnt % NUMBER_PAGE == 0) {
			pageCapacity = mProgramInfoData.cnt / NUMBER_PAGE;
		} else {
			pageCapacity = mProgramInfoData.cnt / NUMBER_PAGE + 1;
		}
		if (pageCapacity != 0) {
			for (int k = 0; k < pageCapacity; k++) {
				initGridView(k);
			}
			// The pager and buttons need every grid in place first. Page 0 is fetched directly
			// because the pager starts on it without a selection callback.
			setupViewPager();
			new GetTVTask(0).execute();
		} else {
			Toast.makeText(this, R.string.msg_error_title, Toast.LENGTH_LONG)
					.show(); // 提示出错信息
			this.finish();
		}
	}

	/**
	 * Attaches the grids to the pager and then builds the buttons; the page listener reads mBtns,
	 * which setupButtons fills right after the listener is registered.
	 */
	private void setupViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// viewPager与适配器关联
		mTVViewPagerAdapter = new TVViewPagerAdapter(this, mGirdViews);
		mViewPager.setAdapter(mTVViewPagerAdapter);
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < mBtns.length; i++) {
					mBtns[i].setBackgroundColor(Color.TRANSPARENT);
					mBtns[i].setTextColor(Color.GRAY);
				}
				mBtns[position].setTextColor(Color.BLACK);
				// The first button's width stands in for every button's width in the scroll
				// arithmetic below.
				int width = mBtns[0].getWidth();
				// A page is fetched on selection only while its list is still null or empty; once
				// it is filled, it is not fetched again.
				if (mPagerItem.get(position).mGData == null) {
					new GetTVTask(position).execute();
				} else if (mPagerItem.get(position).mGData.size() == 0) {
					new GetTVTask(position).execute();
				}
				// Scrolls the strip to the right only. With width 100 and scroll 0, page 4 gives 0
				// >= 0 and scrolls to 100, while page 3 gives -100 and leaves the strip alone;
				// moving back left never scrolls it.
				if ((position - 4) * width >= hv.getScrollX()) {// 向右滑右移,只要大于一个单元长度
					hv.scrollTo((position - 3) * width, 0);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		setupButtons();
	}

	/**
	 * 初始化GridView
	 * 
	 * @param i
	 *            第几页
	 */
	private void initGridView(int i) {
		GridView gv = new GridView(this);
		// Five columns, with fixed spacing and padding given in pixels.
		gv.setNumColumns(5);
		gv.setVerticalSpacing(38);
		gv.setHorizontalSpacing(30);
		gv.setPadding(30, 38, 30, 38);
		// The same empty list is given to both the adapter and the pager item; GetTVTask later
		// appends to the pager item's list and refreshes this adapter.
		ArrayList<ProgramSerialBean> itemData = new ArrayList<ProgramSerialBean>();
		GridAdapter adapter = new GridAdapter(this, itemData, mListViewData);
		gv.setAdapter(adapter);
		mGirdViews.add(gv);
		TVGridPagerItem tvPagerItem = new TVGridPagerItem(itemData, adapter);
		mPagerItem.add(tvPagerItem);
	}

	/** 转到底部 */
	private void scrollToButtom(final View scrollView, final View innerView) {
		// Posting runs the scroll in a later message on the UI thread rather than inside the click
		// handler.
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (scrollView == null || innerView == null) {
					return;
				}
				// 内层高度超过外层
				int offset = innerView.getMeasuredHeight()
						+ scrollView.getHeight();
				scrollView.scrollTo(0, offset);
			}
		});
	}

	/**
	 * 设置节目简介部分
	 * */
	private void setupInfo() {
		// 确定控件
		mScroll = (ScrollView) findViewById(R.id.scroll);
		mBrief = (LinearLayout) findViewById(R.id.program_jianjie);
		mImgBrief = (ImageView) findViewById(R.id.program_jiejian_img);
		mTxtBrief = (TextView) findViewById(R.id.jianjie_txt);
		mInfo = (TextView) findViewById(R.id.program_info);

		// 设置监听器
		mBrief.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle only acts once the detail has loaded with at least one episode.
				// mBriefFlag 0 means collapsed to 3 lines and 1 means expanded to 100; expanding
				// scrolls down only for text longer than 3 lines.
				if (mProgramInfoData != null && mProgramInfoData.cnt >= 1) {
					if (mBriefFlag == 0) {
						mImgBrief.setImageResource(R.drawable.show_up);
						mTxtBrief.setText(R.string.prog_flipin);
						mInfo.setMaxLines(100);
						mBriefFlag = 1;
						if (mInfo.getLineCount() > 3) {
							scrollToButtom(mScroll, mInfo);
						}
					} else {
						mImgBrief.setImageResource(R.drawable.show_down);
						mTxtBrief.setText(R.string.prog_flipout);
						mInfo.setMaxLines(3);
						mBriefFlag = 0;
					}
				}
			}
		});
	}

	/**
	 * 异步获取节目详情数据的后台任务
	 * */
	protected class GetInfoTask extends AsyncTask<Integer, Integer, Integer> {
		int taskFlag;
		/**
		 * Shown from onPreExecute until onPostExecute; onDestroy dismisses it too.
		 */
		ProgressDialog mpg;
		String[] res;

		public GetInfoTask(int taskFlag) {
			this.taskFlag = taskFlag;
		}

		@Override
		protected void onPreExecute() {
			mpg = new ProgressDialog(ProgramInfoActivity2.this);
			mpg.setTitle(getString(R.string.user_loading));
			mpg.setMessage(getString(R.string.user_wait));
			mpg.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			mpg.show();
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				// Dismissing after the window is gone throws IllegalArgumentException, which is
				// logged and ignored so the results below are still applied.
				mpg.dismiss();
			} catch (IllegalArgumentException e) {
				Log.v("tbz", "cannot dimiss");
			}
			if (result == Constants.MSG_SUCCEED) {
				mRatingBar = (RatingBar) findViewById(R.id.program_title_rate);
				mRatingBar.setRating(mProgramInfoData.grade);
				mRatingBar.setFocusable(false);
				mTxtTime.setText(getString(R.string.list_vlong)
						+ mProgramInfoData.vlong);
				mTxtRes.setText(getString(R.string.prog_comefrom)
						+ mProgramInfoData.origin);
				mInfo.setText(mProgramInfoData.descinfo);
				// Text of three lines or fewer needs no expand control, so both its icon and its
				// label are hidden.
				if (mInfo.getLineCount() <= 3) {
					mImgBrief.setVisibility(View.GONE);
					mTxtBrief.setVisibility(View.GONE);
				}

				mDownloadFlags = new int[mProgramInfoData.cnt];
				// A state of 0 appends the ongoing-series string; any other value appends the
				// finished one.
				if (ProgramInfoActivity2.this.mProgramInfoData.state == 0) {
					mTxtSubTitle.setText(mListViewData.name
							+ getString(R.string.prog_continue));
				} else {
					mTxtSubTitle.setText(mListViewData.name
							+ getString(R.string.prog_final));
				}
				// Only now is cnt known, so the grid and buttons are built here.
				setupGridView();
			} else if (result == Constants.MSG_FAILED) {
				mInfo.setEnabled(false);
				Toast.makeText(ProgramInfoActivity2.this, R.string.msg_error_value, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// Runs off the UI thread and stores the detail in the inherited field that
			// onPostExecute reads; null from the helper becomes MSG_FAILED.
			mProgramInfoData = mHCH.programDetail(mListViewData.id);
			if (mProgramInfoData != null) {
				return Constants.MSG_SUCCEED;
			} else {
				return Constants.MSG_FAILED;
			}
		}

	}

	/**
	 * 异步获取节目选集数据的后台任务
	 * */
	protected class GetTVTask extends AsyncTask<Integer, Integer, Integer> {
		int index;
		TVGridPagerItem mTVPagerItem;
		/**
		 * Episodes are collected in a list owned by this task and joined to the grid only in
		 * onPostExecute, so the grid's data is never changed from the background thread.
		 */
		private final ArrayList<ProgramSerialBean> mEpisodes = new ArrayList<ProgramSerialBean>();

		public GetTVTask(int i) {
			index = i;
			// The pager item is captured at construction, so the results go to the page that was
			// selected even if the user has since moved on.
			mTVPagerItem = mPagerItem.get(i);
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == Constants.MSG_SUCCEED) {
				mTVPagerItem.mGData.addAll(mEpisodes);
				mTVPagerItem.mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			int pagesize;
			// The same 4 * NUMBER_PAGE threshold that switches the button labels to counting down
			// selects 2 here, and 1 otherwise.
			if (ProgramInfoActivity2.this.mProgramInfoData.cnt >= 4 * NUMBER_PAGE) {
				pagesize = 2;
			} else {
				pagesize = 1;
			}
			// index + 1 is passed, so pager page 0 is requested as 1.
			int code = mHCH.programSerial(mEpisodes, mListViewData.id,
					pagesize, "0", index + 1);
			// A negative code means failure. Only success adds the page to the grid's list, on the
			// UI thread, and refreshes its adapter.
			if (code >= 0)
				return Constants.MSG_SUCCEED;
			else
				return Constants.MSG_FAILED;

		}

	}

}
