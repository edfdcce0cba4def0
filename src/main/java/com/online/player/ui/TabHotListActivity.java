/*
 * Shows a paged list of hot programs loaded in the background, plays an entry when it is tapped,
 * and can download a newer app package and open the system installer for it. onCreate binds the
 * views, and setupListView attaches the adapter and starts the first GetListTask. refresh clears
 * the application's cached JSON and the page counters, then starts another task. Each GetListTask
 * takes page one from mApp.mCache when it is present and otherwise asks mApp.mHCH for the next
 * page; parseData then rebuilds mLData and the adapter is notified. NewVersionTask streams the
 * file at mVersionItem.url to disk with progress and hands it to the package installer.
 */
package com.online.player.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.online.player.adapter.GalleryAdapter;
import com.online.player.adapter.ListViewAdapter;
import static com.online.player.ui.OnLineMediaActivity.mVersionItem;
import com.online.player.bean.ListViewData;
import com.online.player.bean.ListViewDataHelper;
import com.online.player.util.Constants;
import com.online.player.util.ZDGallery;
import com.talletia.videoplayer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class TabHotListActivity extends Activity {

	/**
	 * Delay and period in milliseconds for the timer in startTask: the first message comes after
	 * 3000 ms, then one every 3000 ms.
	 */
	private static final int TIME_PERIOD = 3000;

	ViewGroup mOnlineRefresh;

	ViewGroup mOnlineViewMore;

	private OnLineMediaApplication mApp;

	private ZDGallery mGallery;

	private ListView mListView;

	private GalleryAdapter mGalleryAdapter;

	private List<ListViewData> mLData;

	private List<ListViewData> mGData;

	private Handler mHandler;

	private Timer mTimer;

	private ImageView[] mLVs;

	private ListViewAdapter mListViewItemAdapter;

	/**
	 * Pages loaded so far. GetListTask requests page mCurrentPage + 1 and adds one after each
	 * successful load, so 0 means the next load fetches page 1.
	 */
	private int mCurrentPage;

	/**
	 * Page count from the "total" field of the last parsed response; optInt yields 0 when the
	 * field is absent.
	 */
	private int mTotalPage;

	private RelativeLayout footer;

	private RelativeLayout mRelLayout;

	/**
	 * Set to 1 while a GetListTask runs (onPreExecute) and back to 0 in onPostExecute; refresh
	 * starts a load only when it is 0.
	 */
	private int mFlag;

	/**
	 * Set to 1 by refresh so the running task shows the overlay and, on success, clears the list
	 * and shows a toast; reset to 0 when the task ends.
	 */
	private int mRefresh;

	private RelativeLayout Loadprogress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_0_hot);
		setupTilte();
		mApp = (OnLineMediaApplication) getApplication();
		Constants.hasNewVersion(this);
		mListView = (ListView) findViewById(R.id.listview);
		mNetDisconect = (RelativeLayout) findViewById(R.id.ic_net_desconect);
		mPGB = (ProgressBar) findViewById(R.id.pgb);
		Loadprogress = (RelativeLayout) findViewById(R.id.load_pro);
		// The views must be looked up first, because setupListView starts a load whose callbacks
		// touch mListView, Loadprogress and mNetDisconect.
		setupListView();
	}

	private void setupTilte() {

	}

	private void setupBottomButton() {
	}

	public void refresh() {
		System.out.println("Tab0HotActivity refresh");
		mNetDisconect.setVisibility(View.GONE);
		// Ignored while a load is running, so two tasks cannot update the page counter at once.
		if (mFlag == 0) {
			mRefresh = 1;
			// Dropping the cache makes doInBackground go to the network, and resetting
			// mCurrentPage to 0 makes it request page 1 again.
			mApp.mCache = null;
			mTotalPage = 0;
			mCurrentPage = 0;
			// mTimer is assigned only in startTask, so it can still be null here.
			if (mTimer != null) {
				mTimer.cancel();
			}
			new GetListTask().execute();
		}
	}

	/**
	 * The positive button opens the system settings screen; the negative button only closes the
	 * dialog.
	 */
	private void showWIFiDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.system_tips);
		builder.setMessage(R.string.msg_network_nowifi);
		builder.setPositiveButton(R.string.net_setup,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						startActivity(new Intent("android.settings.SETTINGS"));
					}
				});
		builder.setNegativeButton(R.string.net_continue, null);
		builder.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void setupGallery(View v) {
	}

	/**
	 * The TimerTask runs on the timer's own thread and posts message what = 1 through mHandler, so
	 * the message is handled on the handler's thread; mHandler must be assigned before the first
	 * tick.
	 */
	private void startTask() {
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
			}
		}, TIME_PERIOD, TIME_PERIOD);
	}

	private RelativeLayout mNetDisconect;

	private ProgressBar mPGB;

	private void setupListView() {
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLData = new ArrayList<ListViewData>();
		mListViewItemAdapter = new ListViewAdapter(this, mLData, 1);
		footer = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.listview_footer, null);
		mRelLayout = (RelativeLayout) footer.findViewById(R.id.footer_rl);
		mListView.setAdapter(mListViewItemAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Taps are ignored while the list is empty; otherwise the tapped position goes
				// unchanged to getItem and the item is handed to ListViewDataHelper.onPlay.
				if (mLData.size() != 0) {
					if (mListViewItemAdapter.getCount() > (arg2 - 1)) {
						ListViewData item = mListViewItemAdapter
								.getItem(arg2);
						ListViewDataHelper.onPlay(TabHotListActivity.this, item);
					}
				}
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True once the last row is on screen, e.g. first visible 8 plus 4 visible equals
				// 12 total rows.
				if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
					if (mCurrentPage < mTotalPage) {
					}
				}
			}
		});
		// Initial load; GetListTask runs after the adapter is attached, so its
		// notifyDataSetChanged reaches the list.
		new GetListTask().execute();
	}

	/**
	 * Returns MSG_SUCCEED only when jo has a "list" array; a null object, a missing list or any
	 * exception while reading yields MSG_FAILED. Entries that getListViewData turns into null are
	 * skipped.
	 */
	private Integer parseData(JSONObject jo) {
		ArrayList<ListViewData> datas = new ArrayList<ListViewData>();
		ArrayList<ListViewData> hotDatas = new ArrayList<ListViewData>();
		ArrayList<ListViewData> adDatas = new ArrayList<ListViewData>();
		try {
			if (jo != null && jo.has("list")) {
				mTotalPage = jo.optInt("total");
				JSONArray list = jo.getJSONArray("list");
				// items with tag 1 come first, then tag 2, then the rest
				if (mCurrentPage == 0) {
					// Tags [0, 1, 2, 1] come out as 1, 1, 2, 0, and each group keeps its server
					// order.
					for (int i = 0; i < list.length(); i++) {
						JSONObject item = list.getJSONObject(i);
						ListViewData data = ListViewData.getListViewData(item);
						if (data != null) {
							if (data.tag == 1) {
								hotDatas.add(data);
							} else if (data.tag == 2) {
								adDatas.add(data);
							} else {
								datas.add(data);
							}
						}
					}
					// mLData is cleared before the groups are added, so it holds only the items of
					// the latest response.
					mLData.clear();
					mLData.addAll(hotDatas);
					mLData.addAll(adDatas);
					mLData.addAll(datas);
				} else {
					for (int i = 0; i < list.length(); i++) {
						JSONObject item = list.getJSONObject(i);
						ListViewData data = ListViewData.getListViewData(item);
						if (data != null) {
							if (data.tag == 1) {
								hotDatas.add(data);
							} else if (data.tag == 2) {
								adDatas.add(data);
							} else {
								datas.add(data);
							}
						}
					}
					mLData.clear();
					mLData.addAll(hotDatas);
					mLData.addAll(adDatas);
					mLData.addAll(datas);
				}
				return Constants.MSG_SUCCEED;
			}
		} catch (Exception e) {
		}

		return Constants.MSG_FAILED;
	}

	private void showInstallDialog() {
		// The description lines are joined with no separator between them.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < mVersionItem.desc.size(); i++) {
			sb.append(mVersionItem.desc.get(i));
		}
		// The dialog is built on the grandparent activity, so this needs the activity to be nested
		// two levels deep.
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent()
				.getParent());
		builder.setTitle(R.string.msg_install_title);
		if (sb.toString() != null) {
			builder.setMessage(sb.toString());
		}
		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The package goes to external storage when it is mounted, otherwise to
						// the app's cache directory.
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							File sdCardDir = Environment
									.getExternalStorageDirectory();
							new NewVersionTask(sdCardDir).execute();
						} else {
							File file = getCacheDir();
							new NewVersionTask(file).execute();
						}

					}
				});
		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}

	protected class GetListTask extends AsyncTask<Integer, Integer, Integer> {

		/**
		 * Filled in doInBackground on the worker thread and read by onPostExecute on the UI
		 * thread.
		 */
		JSONObject data = null;

		@Override
		protected void onPostExecute(Integer result) {
			if (mRelLayout != null) {
				mListView.removeFooterView(footer);
			}

			// The overlay is hidden whatever the result, including when onPreExecute did not show
			// it.
			Loadprogress.setVisibility(View.GONE);
			if (result == Constants.MSG_SUCCEED) {
				mListView.setVisibility(View.VISIBLE);
				if (mRefresh == 1) {
					mLData.clear();
					Toast.makeText(TabHotListActivity.this,
							R.string.refresh_toast, Toast.LENGTH_SHORT).show();
				}
				parseData(data);
				mListViewItemAdapter.notifyDataSetChanged();
				// Counts only successful loads, so after a failure the same page is requested
				// again.
				mCurrentPage = mCurrentPage + 1;
			} else if (result == Constants.MSG_FAILED) {
				Toast.makeText(TabHotListActivity.this,
						R.string.msg_error_value, Toast.LENGTH_SHORT).show();
				// On failure the list is hidden and the disconnect view is shown; refresh hides
				// that view again.
				mListView.setVisibility(View.GONE);
				mNetDisconect.setVisibility(View.VISIBLE);
			}
			mFlag = 0;
			mRefresh = 0;
		}

		@Override
		protected void onPreExecute() {
			mFlag = 1;
			if (mRefresh == 1) {
				Loadprogress.setVisibility(View.VISIBLE);
			}
			// The overlay is also shown whenever no footer view is attached to the list.
			if (mRelLayout != null && mListView.getFooterViewsCount() == 0) {
				Loadprogress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				// The cache holds JSON text and is used only for the first page.
				if (mApp.mCache != null && mCurrentPage == 0) {
					data = new JSONObject(mApp.mCache);
					return Constants.MSG_SUCCEED;
				} else {
					// Server pages start at 1, one ahead of mCurrentPage; a null reply counts as a
					// failure.
					data = mApp.mHCH.programHot(mCurrentPage + 1);
					return data != null ? Constants.MSG_SUCCEED : Constants.MSG_FAILED;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return Constants.MSG_FAILED;
			}
		}
	}

	private class NewVersionTask extends AsyncTask<Void, Integer, Integer> {

		private File file;

		private ProgressDialog mProgressDialog;
		/**
		 * Result codes passed from doInBackground to onPostExecute.
		 */
		private int MSG_CODE_SUC = 1;
		private int MSG_CODE_FAIL = 2;
		private int MSG_CODE_CANCEL = 3;

		public NewVersionTask(File file) {
			this.file = new File(file.toString() + "/Estream.apk");
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(getParent());
			mProgressDialog.setTitle(R.string.msg_install_title);
			mProgressDialog.setMessage(getString(R.string.link_load));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Progress is the number of bytes written so far, measured against mVersionItem.size.
			mProgressDialog.setMax(mVersionItem.size);
			mProgressDialog.setProgress(0);
			mProgressDialog.setButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// cancel(true) interrupts the worker, doInBackground stops at its next
							// isCancelled check, and onCancelled deletes the partial file.
							cancel(true);
						}
					});
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
			mProgressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			mProgressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			mProgressDialog.dismiss();
			if (result == MSG_CODE_SUC) {
				// Mode 604 lets the owner read and write and everyone else read, so the installer
				// can read a file placed in the app's cache directory.
				String command = "chmod 604 " + file;
				Constants.runCommand(command);
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				String type = "application/vnd.android.package-archive";
				intent.setDataAndType(Uri.fromFile(file), type);
				startActivity(intent);
			} else if (result == MSG_CODE_FAIL) {
				Toast.makeText(TabHotListActivity.this,
						R.string.msg_download_error, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected Integer doInBackground(Void... arg0) {

			if (isCancelled()) {
				return MSG_CODE_CANCEL;
			} else {
				DefaultHttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(mVersionItem.url);
				try {

					HttpResponse response = client.execute(get);
					if (isCancelled()) {
						return MSG_CODE_CANCEL;
					}
					if (response.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = response.getEntity();
						InputStream is = entity.getContent();
						FileOutputStream fos = new FileOutputStream(file);
						int countTotal = 0;
						int count;
						byte[] buffer = new byte[8 * 1024];
						// Cancellation is checked before each chunk is written, and the running
						// total is published after every write; a 20000-byte body read in full
						// 8192-byte chunks reports 8192, 16384 and then 20000.
						while ((count = is.read(buffer)) != -1) {
							if (isCancelled()) {
								return MSG_CODE_CANCEL;
							}
							countTotal += count;
							fos.write(buffer, 0, count);
							publishProgress(countTotal);
						}
						fos.close();
						is.close();
						// An empty body counts as a failed download.
						return countTotal != 0 ? MSG_CODE_SUC : MSG_CODE_FAIL;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Aborting the request releases its connection after an error; the finally
					// block shuts the client down on every path, including the early returns.
					get.abort();
				} finally {
					client.getConnectionManager().shutdown();
				}
				// Reached after a non-200 status or an exception.
				return isCancelled() ? MSG_CODE_CANCEL : MSG_CODE_FAIL;
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (file.exists()) {
				file.delete();
			}
		}

	}

}
