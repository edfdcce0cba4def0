/*
 * Shows a paged list of the latest programs and can also download and install an application
 * package. GetListTask loads one page off the UI thread, taking page one from the application's
 * cached JSON when present and otherwise from mApp.mHCH. parseData then rebuilds mLData from that
 * JSON, and the adapter redraws it. mFlag blocks refresh while a load runs, mRefresh marks a full
 * reload, and mCurrentPage counts loaded pages. showInstallDialog picks a target directory and
 * starts NewVersionTask, which streams the package from mVersionItem.url with a progress dialog
 * and then opens it with the package installer.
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
import android.provider.Settings;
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

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class TabNewListActivity extends Activity {

	private ListView mListView;
	private ListViewAdapter mListViewItemAdapter;
	private List<ListViewData> mLData;
	private ZDGallery mGallery;
	private GalleryAdapter mGalleryAdapter;
	private List<ListViewData> mGData;
	private Handler mHandler;
	private Timer mTimer;
	/**
	 * Set to 1 in GetListTask.onPreExecute and back to 0 in onPostExecute; refresh() starts a load
	 * only while it is 0.
	 */
	private int mFlag;
	/**
	 * 1 marks a user refresh: onPreExecute then shows the loading view and onPostExecute clears
	 * the list and shows a toast. Every finished load resets it to 0.
	 */
	private int mRefresh;
	/**
	 * Zero-based count of pages loaded so far. The request asks for mCurrentPage + 1, and 0 also
	 * selects the cached JSON.
	 */
	private int mCurrentPage;
	/**
	 * Filled from the "total" field of each parsed response.
	 */
	private int mTotalPage;
	private OnLineMediaApplication mApp;
	ViewGroup mOnlineViewMore;

	// 刷新－试图
	ViewGroup mOnlineRefresh;
	/**
	 * Milliseconds: the timer fires first after 3000 ms and then every 3000 ms.
	 */
	private static final int TIME_PERIOD = 3000;
	private ImageView[] mLVs;
	private RelativeLayout footer, Loadprogress;
	private RelativeLayout mRelLayout;
	private ProgressBar mPGB;
	private RelativeLayout mNetDisconect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_0_hot);

		setupTilte();
		mApp = ((OnLineMediaApplication) getApplication());
		Constants.hasNewVersion(this);
		mListView = (ListView) findViewById(R.id.listview);
		mNetDisconect = (RelativeLayout) findViewById(R.id.ic_net_desconect);
		mPGB = (ProgressBar) findViewById(R.id.pgb);
		Loadprogress = (RelativeLayout) findViewById(R.id.load_pro);
		setupListView();
	}

	private void setupTilte() {

	}

	private void setupBottomButton() {

	}

	/**
	 * Does nothing while a load is running. Clearing mApp.mCache forces doInBackground to fetch
	 * page one from the network rather than reuse cached JSON, and the page counters restart from
	 * zero.
	 */
	public void refresh() {
		System.out.println("Tab0NewActivity refresh");
		mNetDisconect.setVisibility(View.GONE);
		if (mFlag == 0) {

			mRefresh = 1;
			mApp.mCache = null;
			mTotalPage = 0;
			mCurrentPage = 0;
			// mTimer is only set once startTask has run.
			if (mTimer != null) {
				mTimer.cancel();
			}

			new GetListTask().execute();
		}
	}

	/**
	 * The positive button opens the system settings screen; the negative button has no listener,
	 * so it only closes the dialog.
	 */
	private void showWIFiDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.system_tips);
		builder.setMessage(R.string.msg_network_nowifi);
		builder.setPositiveButton(R.string.net_setup,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						// 设置网络
						startActivity(new Intent(Settings.ACTION_SETTINGS));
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
	 * Timer callbacks run on the timer's own thread, so each tick only posts a message with what =
	 * 1 to mHandler and leaves the work to the handler's thread.
	 */
	private void startTask() {

		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {

			public void run() {

				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
			}
		}, TIME_PERIOD, TIME_PERIOD);
	}

	/**
	 * The adapter holds mLData itself, so any later change to that list appears after
	 * notifyDataSetChanged. The first page load is started here.
	 */
	private void setupListView() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

				// Clicks are ignored while the list is empty; otherwise the item at the clicked
				// position is handed to ListViewDataHelper.onPlay.
				if ((mLData.size() != 0)
						&& (mListViewItemAdapter.getCount() > (arg2 - 1))) {
					ListViewData dt = mListViewItemAdapter
							.getItem(arg2);
					ListViewDataHelper.onPlay(TabNewListActivity.this, dt);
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

				// True when the last visible row is the last item, for example first 10 + visible
				// 5 == total 15.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					if (mCurrentPage < mTotalPage) {
					}
				}
			}
		});
		new GetListTask().execute();

	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread;
	 * the data field carries the fetched JSON from the worker to onPostExecute.
	 */
	protected class GetListTask extends AsyncTask<Integer, Integer, Integer> {

		JSONObject data;

		@Override
		protected void onPostExecute(Integer result) {

			if (mRelLayout != null) {
				mListView.removeFooterView(footer);
			}
			Loadprogress.setVisibility(View.GONE);
			if (result == Constants.MSG_SUCCEED) {
				mListView.setVisibility(View.VISIBLE);
				if (mRefresh == 1) {
					mLData.clear();
					Toast.makeText(TabNewListActivity.this,
							R.string.refresh_toast, Toast.LENGTH_SHORT).show();
				}
				parseData(data);
				mListViewItemAdapter.notifyDataSetChanged();

				// Advanced only on success, so after a failure the next load asks for the same
				// page again.
				mCurrentPage++;
			} else if (result == Constants.MSG_FAILED) {
				Toast.makeText(TabNewListActivity.this,
						R.string.msg_error_value, Toast.LENGTH_SHORT).show();
				mListView.setVisibility(View.GONE);
				// On failure the list is hidden and the disconnected view is shown; refresh()
				// hides that view again.
				mNetDisconect.setVisibility(View.VISIBLE);
			}
			// Reset on every outcome so that refresh() can start the next load.
			mFlag = 0;
			mRefresh = 0;
		}

		@Override
		protected void onPreExecute() {

			mFlag = 1;
			if (mRefresh == 1) {
				Loadprogress.setVisibility(View.VISIBLE);
			}
			// Shows the loading view whenever the footer layout exists and no footer is attached
			// to the list.
			if ((mRelLayout != null) && ((mListView.getFooterViewsCount() == 0))) {
				Loadprogress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				// Cached JSON is used only for the first page. For example, mCurrentPage 2
				// requests page 3 from mHCH even when a cache exists.
				if ((mApp.mCache != null) && (mCurrentPage == 0)) {
					data = new JSONObject(mApp.mCache);
				} else {
					data = mApp.mHCH.programLateat(mCurrentPage + 1);
				}
				// A null response or any exception ends as MSG_FAILED.
				if (data != null) {
					return Constants.MSG_SUCCEED;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return Constants.MSG_FAILED;
		}
	}

	/**
	 * Reads "total" into mTotalPage and turns each "list" entry into a ListViewData, skipping
	 * nulls. Items are grouped tag 1 first, then tag 2, then all others, each group keeping server
	 * order; tags [0,2,1,0] become [1,2,0,0]. Returns MSG_FAILED for null input, a missing "list"
	 * or any JSON error, which is swallowed.
	 */
	private Integer parseData(JSONObject result) {
		List<ListViewData> download = new ArrayList<ListViewData>();
		List<ListViewData> vip = new ArrayList<ListViewData>();
		List<ListViewData> list = new ArrayList<ListViewData>();
		try {
			if (result != null) {
				if (result.has("list")) {
					mTotalPage = result.optInt("total");
					JSONArray listArray = result.getJSONArray("list");
					JSONObject jo = null;
					ListViewData ld = null;
					if (mCurrentPage == 0) {
						for (int i = 0; i < listArray.length(); i++) {
							jo = listArray.getJSONObject(i);
							ld = ListViewData.getListViewData(jo);
							if (ld != null) {
								if (ld.tag == 1) {
									download.add(ld);
								} else if (ld.tag == 2) {
									vip.add(ld);
								} else {
									list.add(ld);
								}
							}
						}
						// Both branches replace the contents of mLData rather than append to it,
						// so the list holds only the items of the page just parsed.
						mLData.clear();
						mLData.addAll(download);
						mLData.addAll(vip);
						mLData.addAll(list);
					} else {
						for (int i = 0; i < listArray.length(); i++) {
							jo = listArray.getJSONObject(i);
							ld = ListViewData.getListViewData(jo);
							if (ld != null) {
								if (ld != null) {
									if (ld.tag == 1) {
										download.add(ld);
									} else if (ld.tag == 2) {
										vip.add(ld);
									} else {

										list.add(ld);
									}
								}
							}
						}
						mLData.clear();
						mLData.addAll(download);
						mLData.addAll(vip);
						mLData.addAll(list);
					}

					return Constants.MSG_SUCCEED;
				}
			}
		} catch (Exception e) {

		}
		return Constants.MSG_FAILED;
	}

	/**
	 * Downloads the package into <directory>/Estream.apk and reports progress as cumulative byte
	 * counts.
	 */
	private class NewVersionTask extends AsyncTask<Void, Integer, Integer> {

		/**
		 * Returned by doInBackground and checked in onPostExecute. A cancel result shows nothing.
		 */
		private int MSG_CODE_SUC = 1;
		private int MSG_CODE_FAIL = 2;
		private int MSG_CODE_CANCEL = 3;
		private File file;
		private ProgressDialog mProgressDialog;

		public NewVersionTask(File filePath) {
			file = new File(filePath.toString() + "/" + "Estream" + ".apk");

		}

		@Override
		protected void onPreExecute() {

			mProgressDialog = new ProgressDialog(
					TabNewListActivity.this.getParent());
			mProgressDialog.setTitle(R.string.msg_install_title);
			mProgressDialog.setMessage(getString(R.string.link_load));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// The bar fills when the downloaded byte count reaches mVersionItem.size.
			mProgressDialog.setMax(mVersionItem.size);
			mProgressDialog.setProgress(0);
			mProgressDialog.setButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {

							// cancel(true) interrupts the worker, which checks isCancelled between
							// reads; onCancelled then deletes the partial file.
							NewVersionTask.this.cancel(true);
						}
					});
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

					NewVersionTask.this.cancel(true);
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
				// Mode 604 gives the owner read/write and everyone else read access, so the
				// installer started next can open the file even in the app cache directory.
				String command = "chmod 604 " + file;
				Constants.runCommand(command);
				Intent intent = new Intent();
				// Needed because the installer screen is started as a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				String type = "application/vnd.android.package-archive";
				intent.setDataAndType(Uri.fromFile(file), type);
				startActivity(intent);
			} else if (result == MSG_CODE_FAIL) {

				Toast.makeText(TabNewListActivity.this,
						R.string.msg_download_error, Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		protected Integer doInBackground(Void... arg0) {

			// Returns before any connection is opened if the task was cancelled before it started.
			if (isCancelled()) {
				return MSG_CODE_CANCEL;
			}

			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet request = new HttpGet(mVersionItem.url);

			try {
				HttpResponse httpResponse = httpClient.execute(request);
				if (isCancelled()) {
					return MSG_CODE_CANCEL;
				}

				// Only status 200 is streamed; any other status falls through to MSG_CODE_FAIL.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					InputStream is = httpResponse.getEntity().getContent();
					FileOutputStream fos = new FileOutputStream(file);

					int count = 0;
					int countTotal = 0;
					byte[] buffer = new byte[8192];
					// Copies in 8 KB chunks and publishes the running total after each one. A
					// 20000-byte body reads 8192, 8192 and 3616 bytes, publishing 8192, 16384 and
					// 20000.
					while (true) {
						count = is.read(buffer);
						if (count == -1) {
							break;
						}
						if (isCancelled()) {
							return MSG_CODE_CANCEL;
						}
						countTotal += count;
						fos.write(buffer, 0, count);
						publishProgress(countTotal);
					}
					fos.close();
					is.close();
					// A response with an empty body counts as a failed download.
					if (countTotal == 0) {
						return MSG_CODE_FAIL;
					} else {
						return MSG_CODE_SUC;
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
				// Aborts the request after an error; the finally block shuts the connection
				// manager down on every path, including the early returns.
				request.abort();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			// A cancel that surfaced as an exception is still reported as a cancel rather than a
			// failure.
			if (isCancelled()) {
				return MSG_CODE_CANCEL;
			}
			return MSG_CODE_FAIL;
		}

		@Override
		protected void onCancelled() {

			super.onCancelled();
			// Runs in place of onPostExecute after cancel, removing any partly written package.
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * Joins the version description entries with no separator and shows them in a dialog built on
	 * the grandparent activity. "Yes" saves to external storage when it is mounted and to the app
	 * cache directory otherwise.
	 */
	private void showInstallDialog() {
		StringBuffer sbDesc = new StringBuffer();
		for (int i = 0; i < mVersionItem.desc.size(); i++) {
			sbDesc.append(mVersionItem.desc.get(i));
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent()
				.getParent());
		builder.setTitle(R.string.msg_install_title);
		if ((sbDesc.toString() != null)) {
			builder.setMessage(sbDesc.toString());
		}
		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							File filePath = Environment
									.getExternalStorageDirectory();
							new NewVersionTask(filePath).execute();
						} else {
							File filePath = TabNewListActivity.this
									.getCacheDir();
							new NewVersionTask(filePath).execute();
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

}
