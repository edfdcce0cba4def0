/*
 * Shows previously played URLs stored in SharedPreferences under keys url0 to url29, replays a
 * chosen one and deletes selected entries. Entries sit packed at the high-numbered end, with the
 * newest in the lowest filled slot. addHistory() writes that layout, checkHistory() restores it
 * after deletions leave gaps, and getHistory() reads from url29 downward until the first empty
 * slot. onCreate and each partial deletion post historyRunnable, which compacts the slots, reads
 * them and rebuilds the list with a fresh adapter. A long press or the menu item enters an action
 * mode in which taps toggle row positions in checkedFlag and confirming delete clears those slots.
 */
package com.talletia.videoplayer.diffTD;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.videoplayer.MovieActivity;
import com.talletia.videoplayer.R;
import com.talletia.videoplayer.VideoBitmap;
import com.talletia.videoplayer.VideoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class HistoryActivity extends ListActivity implements ActionMode.Callback {
	private ListView mListView;
	private HistorySimpleAdapter mAdapter;
	/**
	 * Number of slots, and so the cap on stored URLs.
	 */
	private static final int MAX_HISTORY_COUNT = 30;
	private static final String PREFERENCE_NAME = "history_preference";
	private static final String URL_NAME = "url";
	private Handler mHandler;
	private ActionMode actionMode = null;
	private ActionBar actionBar;
	private Button mSelectMenuButton;
	private Bitmap markallButtonBmp = null;
	private Bitmap markallselButtonBmp = null;
	private ImageView mselectImage;
	private TextView mselectText;
	/**
	 * True while the selection action mode is up; row taps then toggle selection instead of
	 * playing.
	 */
	private boolean isSelectedMode;
	private MenuItem delete_item = null;
	/**
	 * Holds row positions, since the item id of a SimpleAdapter is its position.
	 */
	private HashSet<Long> checkedFlag = new HashSet<Long>();
	private final int MENU_ID_SELECT_ITEM = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.history_view);
		mHandler = new Handler();
		actionBar = getActionBar();
		// onOptionsItemSelected handles the home item by finishing.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
		mListView = getListView();
		// Loading is posted to the main thread's queue, so it runs after onCreate returns.
		mHandler.post(historyRunnable);
	}

	public ArrayList<String> getHistory() {
		SharedPreferences pre = getSharedPreferences(PREFERENCE_NAME, 0);
		ArrayList<String> list = new ArrayList<String>();
		String str;
		// Reads from the oldest slot down, so the list ends with the newest entry. An empty slot
		// stops the read, which is why the slots must be kept compacted.
		for (int i = MAX_HISTORY_COUNT - 1; i >= 0; i--) {
			str = pre.getString(URL_NAME + i, null);
			if (str != null && str.length() > 0) {
				list.add(str);
			} else {
				break;
			}
		}
		// An empty history comes back as null, not as an empty list.
		if (list.size() <= 0) {
			list = null;
		}
		return list;
	}

	/**
	 * Puts url first in the history (an equal older entry is dropped) and keeps the newest
	 * MAX_HISTORY_COUNT, in the compacted slots that getHistory() reads.
	 */
	public static void addHistory(Context context, String url) {
		SharedPreferences pre = context.getSharedPreferences(PREFERENCE_NAME, 0);
		ArrayList<String> list = new ArrayList<String>();
		list.add(url);
		// Earlier copies of url are skipped, so a replayed URL moves to the front instead of
		// appearing twice.
		for (int i = 0; i < MAX_HISTORY_COUNT; i++) {
			String str = pre.getString(URL_NAME + i, null);
			if (str != null && str.length() > 0 && !str.equals(url)) {
				list.add(str);
			}
		}
		// Example: two stored URLs plus the new one give first = 27, so slots 27, 28 and 29 get
		// the new URL, the previous newest and the oldest, and slots 0 to 26 get null. With 31
		// candidates first is 0 and the oldest is dropped.
		int first = MAX_HISTORY_COUNT - Math.min(list.size(), MAX_HISTORY_COUNT);
		SharedPreferences.Editor editor = pre.edit();
		for (int i = 0; i < MAX_HISTORY_COUNT; i++) {
			// Putting null removes the key, which clears any stale slot below first.
			editor.putString(URL_NAME + i, i < first ? null : list.get(i - first));
		}
		editor.commit();
	}

	private Runnable historyRunnable = new Runnable() {
		@Override
		public void run() {
			checkHistory();
			ArrayList<String> history = getHistory();
			updateListView(history);
		}
	};

	private void updateListView(ArrayList<String> data) {
		if (mListView == null || data == null) {
			return;
		}
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Iterates backwards so the newest URL is row 0. Row p then maps to slot MAX_HISTORY_COUNT
		// - size + p, the mapping deleteHistoryURLs() relies on.
		for (int i = data.size() - 1; i >= 0; i--) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("URL", data.get(i));
			list.add(map);
		}
		// A new adapter replaces the old one on each call, and the listeners are attached to the
		// list again.
		mAdapter = new HistorySimpleAdapter(this, list,
				R.layout.history_item, new String[] { "URL" },
				new int[] { R.id.history_url });
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mSelectListener);
		mListView.setOnItemLongClickListener(mLongSelectListener);
		mAdapter.notifyDataSetChanged();
	}

	// moves the stored urls to the end of the slot range, keeping their order
	private void checkHistory() {
		final SharedPreferences preferences = getSharedPreferences(
				PREFERENCE_NAME, 0);
		if (preferences == null) {
			return;
		}
		SharedPreferences.Editor editor = preferences.edit();
		if (editor == null) {
			return;
		}
		String url;
		// j is the next free slot from the top, and each URL moves from i to j. When i equals j,
		// the null is overwritten by the URL, because the later put to the same key wins. For
		// example, filled slots 25 and 29 end up in 28 and 29.
		int j = MAX_HISTORY_COUNT - 1;
		for (int i = MAX_HISTORY_COUNT - 1; i >= 0; i--) {
			url = preferences.getString(URL_NAME + i, null);
			if (url != null && url.length() > 0) {
				editor.putString(URL_NAME + i, null);
				editor.putString(URL_NAME + j, url);
				j--;
			}
		}
		editor.commit();
	}

	private void deleteHistoryURLs() {
		final SharedPreferences preferences = getSharedPreferences(
				PREFERENCE_NAME, 0);
		if (preferences == null) {
			return;
		}
		SharedPreferences.Editor editor = preferences.edit();
		if (editor == null) {
			return;
		}
		long containedId;
		int position;
		// For a selected row i the slot is MAX_HISTORY_COUNT - count + i, following the layout
		// from updateListView(); for example, row 0 of 3 rows is url27. The gaps this leaves are
		// closed by checkHistory() on the next reload.
		for (int i = 0; i < MAX_HISTORY_COUNT; i++) {
			containedId = mAdapter.getItemId(i);
			if (checkedFlag.contains(containedId)) {
				position = MAX_HISTORY_COUNT - mAdapter.getCount() + i;
				preferences.getString(URL_NAME + position, null);
				editor.putString(URL_NAME + position, null);
				// Each selected id is removed as its slot is cleared, so checkedFlag is empty
				// afterward.
				checkedFlag.remove(containedId);
			}
		}
		editor.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ID_SELECT_ITEM, 0, R.string.select_item);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The menu item and a long press share this entry point into selection mode.
		case MENU_ID_SELECT_ITEM:
			update_action_bar_visibility();
			break;
        case android.R.id.home:
            finish();
            break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private AdapterView.OnItemClickListener mSelectListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// In selection mode a tap toggles the row; otherwise the tap plays the URL.
			if (isSelectedMode) {
				long selectId = mAdapter.getItemId(position);
				if (checkedFlag.contains(selectId)) {
					checkedFlag.remove(selectId);
				} else {
					checkedFlag.add(selectId);
				}
				updateUi();
			} else {
				Map<?, ?> map = (Map<?, ?>) mAdapter.getItem(position);
				if (map == null) {
					return;
				}
				String url = (String) map.get("URL");
				if (url != null && url.length() > 0) {
					Intent intent = new Intent(HistoryActivity.this,
							MovieActivity.class);
					intent.setData(Uri.parse(url));
					// A failed start is ignored, and the screen still closes.
					try {
						startActivity(intent);
					} catch (Exception e) {

					}
					finish();
				}
			}
		}
	};

	private AdapterView.OnItemLongClickListener mLongSelectListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// A long press always adds the row and never unselects it.
			update_action_bar_visibility();
			long selectId = mAdapter.getItemId(position);
			checkedFlag.add(selectId);
			updateUi();
			return true;
		}

	};

	private void update_action_bar_visibility() {
		// mAdapter stays null when getHistory() returned null, so a toast is shown instead of the
		// action mode. A mode already up is kept, with its selection.
		if (mAdapter == null) {
			Toast.makeText(this, getString(R.string.no_history_item),
					Toast.LENGTH_SHORT).show();
		} else if (!isSelectedMode) {
			isSelectedMode = true;
			startActionMode();
			mListView.invalidateViews();
		}
	}

	/**
	 * Builds the custom action-mode bar: a count button and a select-all control whose image and
	 * label updateUi() swaps. The two bitmaps are loaded again each time the mode starts.
	 */
	private ActionMode startActionMode() {
		actionMode = startActionMode(this);
		ViewGroup customNav = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.action_mode, null);
		actionMode.setCustomView(customNav);
		mSelectMenuButton = (Button) customNav
				.findViewById(R.id.selection_menu);
		String selectCountText = getResources().getString(R.string.select_count);
		mSelectMenuButton.setText(selectCountText);
		markallButtonBmp = VideoBitmap.getBitmap(this,
				R.drawable.ic_mark_all);
		markallselButtonBmp = VideoBitmap.getBitmap(this,
				R.drawable.ic_mark_all_selected);
		mselectImage = (ImageView) customNav.findViewById(R.id.selection_all);
		mselectImage.setImageBitmap(markallButtonBmp);
		mselectText = (TextView) customNav.findViewById(R.id.selection_all_text);
		mselectText.setText(R.string.select_all);
		ViewGroup selection_all = (ViewGroup) customNav.findViewById(R.id.select_all_layout);
		selection_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mark_all();
			}
		});
		updateUi();
		return actionMode;
	}

	private void updateUi() {
		setAllButton();
		setCountText();
		mListView.invalidateViews();
	}

	private void setCountText() {
		if (checkedFlag.size() > 0) {
			mSelectMenuButton.setText(String.format(getResources()
					.getString(R.string.selectcount), checkedFlag.size()));
		} else {
			mSelectMenuButton.setText(R.string.select_count);
		}
	}

	private void setAllButton() {
		// With every row selected the control offers cancel, and mark_all() then clears the
		// selection.
		if (checkedFlag.size() == mAdapter.getCount()) {
			mselectImage.setImageBitmap(markallselButtonBmp);
			mselectText.setText(R.string.cancel);
		} else {
			mselectImage.setImageBitmap(markallButtonBmp);
			mselectText.setText(R.string.select_all);
		}
	}

	private void mark_all() {
		checkAllTracks();
		updateUi();
		mListView.invalidateViews();
	}

	private void checkAllTracks() {
		int nflagChecked = checkedFlag.size();
		int ncountItems = mAdapter.getCount();
		// When fewer than all rows are selected, every position from 0 to count-1 is selected;
		// when all are selected, the selection is cleared.
		if (nflagChecked >= 0 && nflagChecked < ncountItems) {
			checkedFlag.clear();
			for (long i = 0; i < ncountItems; i++) {
				checkedFlag.add(i);
			}
		} else if (nflagChecked == ncountItems) {
			checkedFlag.clear();
		}
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.history_action_confirm_delete:
			Log.e("HistoryActivity", "delete confirm");
			deleteMultiHistoryItems();
			break;

		default:
			break;
		}
		return false;
	}

	private void deleteMultiHistoryItems() {
		int checkedCount;
		boolean markDeleteAll = false;
		checkedCount = checkedFlag.size();
		if (0 == checkedCount) {
			Toast.makeText(this, getString(R.string.videos_no_selected),
					Toast.LENGTH_SHORT).show();
		} else {
			// Deleting every row closes the screen instead of reloading an empty list.
			if (checkedCount == mAdapter.getCount()) {
				markDeleteAll = true;
			}
			deleteHistoryURLs();
			String selectCountText = getResources().getString(R.string.select_count);
			mSelectMenuButton.setText(selectCountText);
			if (markDeleteAll) {
				finish();
			} else {
				// The reload compacts the slots before reading them, so the remaining rows move to
				// new positions.
				mHandler.post(historyRunnable);
			}
		}
	}

	@Override
	public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
		MenuInflater mi = actionMode.getMenuInflater();
		mi.inflate(R.menu.historyoperation, menu);
		delete_item = menu.findItem(R.id.history_options_menu_delete);
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode actionMode) {
		// Closing the mode by any route drops the selection and repaints the rows without
		// highlight.
		leaveActionMode();
	}

	private void leaveActionMode() {
		isSelectedMode = false;
		checkedFlag.clear();
		mListView.invalidateViews();
	}

	@Override
	public boolean onPrepareActionMode(ActionMode arg0, Menu arg1) {
		return true;
	}

	class HistorySimpleAdapter extends SimpleAdapter {
		public HistorySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Passing null instead of convertView inflates a fresh row each time, so a background
			// set for one row never carries over to another.
			convertView = super.getView(position, null, parent);
			RefreshImage(position, convertView);
			return convertView;
		}

		private void RefreshImage(int position, View view) {
			long selectId = getItemId(position);
			// Selected rows get the focus colour and the others the unselected one, from the light
			// or the default palette according to the theme flag in VideoUtils.
			if (VideoUtils.VIDEO_ZTELIGHT_THEME) {
				if (checkedFlag.contains(selectId)) {
					view.setBackgroundResource(R.color.list_item_light_focus);
				} else {
					view.setBackgroundResource(R.color.list_item_light_unselect);
				}
			} else {
				if (checkedFlag.contains(selectId)) {
					view.setBackgroundResource(R.color.list_item_focus);
				} else {
					view.setBackgroundResource(R.color.list_item_unselect);
				}
			}
		}
	}
}
