package com.talletia.videoplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.videoplayer.data.TaskCallBack;
import com.talletia.videoplayer.data.VideoDataCache;
import com.talletia.videoplayer.util.Utils;
import com.talletia.videoplayer.util.ZteDrm;

import java.util.ArrayList;

/**
 * ActionMode shown while the user selects items in the UI.
 * <p/>
 * The user can choose to delete or share the selected items.
 */
public class VideoActionMode implements ActionMode.Callback ,TaskCallBack {
    private String TAG = "VideoActionMode";
    private final static int MENU_DELETE = R.id.options_menu_delete;
    private final static int MENU_SHARE = R.id.action_share;
    private ActionMode mActionMode = null;
    private ActionModeInterface listener;
    private static Context mContext;
    private MenuItem mDelteMenu = null;
    private MenuItem mShareMenu = null;
    private boolean mbActionState = false;
    private ArrayList<Long> mList;
    private View mView;
    private VideoDataCache mVideoDataCache;
    private int mTotalItemCount = 0;
    private int mSelectItemCount = 0;
    private TextView mSelectMenuButton;
    private LinearLayout selectAllLayout;
    private ImageView mSelectImage;
    private static Fragment mFragment;
    private static Activity mActivity;
    private View deleteView = null;
    private View shareView = null;
    private LinearLayout deleteLayout;
    private LinearLayout shareLayout;
    private AlertDialog mConfirmDialog = null;
    private static boolean IsFragment = false;
    private static boolean IsHideShare = false;
    private static VideoActionMode mVideoActionMode;
    /**
     *
     * @param view The view that contains context menu business events as a parameter passed to the
     * For callback events UI operation
     */
    public VideoActionMode(View view, Context context) {
        mView = view;
        mVideoDataCache = VideoDataCache.getInstance(context);
    }

    public static VideoActionMode getInstate(android.app.Fragment fg, Context context) {
        mFragment = fg;
        IsFragment = true;
        IsHideShare = false;
        // A new instance is built only when the context differs from the last one passed in;
        // otherwise the cached instance is returned, so its view, listener and selection survive.
        // The static fragment or activity and the flags are overwritten on every call, so they
        // always reflect the most recent caller.
        if (!context.equals(mContext)) {
            mVideoActionMode = new VideoActionMode(fg.getView(), context);
        }
        mContext = context;
        return mVideoActionMode;
    }

      public static VideoActionMode getInstate(android.app.Fragment fg, Context context, boolean IsHodeShare) {
        mFragment = fg;
        IsFragment = true;
        // When share is hidden the selected ids are deleted by "bucket_id" instead of "_id" in the
        // confirm handler below.
        IsHideShare = IsHodeShare;
        if (!context.equals(mContext)) {
            mVideoActionMode = new VideoActionMode(fg.getView(), context);
        }
        mContext = context;
        return mVideoActionMode;
    }

    public static VideoActionMode getInstate(android.app.Activity activity, Context context) {
        // Activity mode looks up android.R.id.list as its view, so the activity must already
        // contain that list when this is called.
        mActivity = activity;
        IsFragment = false;
        IsHideShare = false;
        if (!context.equals(mContext)) {
            mVideoActionMode = new VideoActionMode(activity.findViewById(android.R.id.list), context);
        }
        mContext = context;
        return mVideoActionMode;
    }

    public void startActionMode() {
        if (IsFragment) {
            mActionMode = mFragment.getActivity().startActionMode(this);
        } else {
            mActionMode = mActivity.startActionMode(this);
        }
        Log.e("ldr", "want to startActionMode");
    }

    public ActionMode getActionMode() {
        return mActionMode;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case MENU_DELETE:
                /**
                 * Action menu items on the event handler.
                 */
                Log.e("liguoning", "options_menu_delete");
                // mList comes from setSelectedCount; that method must have been called before a
                // menu click, otherwise this dereference fails.
                if (mList.size() == 0) {
                    return true;
                }
                // Ask for confirmation before deleting
                int confirm = R.string.video_item_deleted;
                // One item uses the singular message string and two or more use the plural, e.g.
                // "3 " followed by the plural text.
                if (mList.size() > 1) {
                    confirm = R.string.video_items_deleted;
                }
                String strMessage = mList.size() + " "
                        + mView.getContext().getString(confirm);
                DialogInterface.OnClickListener ConfirmOnClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.e(TAG, "delete  " + IsFragment + IsHideShare);
                        // The column used for deletion depends on the static flags as they stand
                        // when OK is pressed, not when the dialog was opened.
                        if (IsFragment) {
                            if (!IsHideShare) {
                                mVideoDataCache.deleteVideo(mView.getContext(), mFragment.getActivity().getContentResolver(), VideoActionMode.this, "_id", mList);
                            } else {
                                mVideoDataCache.deleteVideo(mView.getContext(), mFragment.getActivity().getContentResolver(), VideoActionMode.this, "bucket_id", mList);
                            }
                        } else {
                            mVideoDataCache.deleteVideo(mView.getContext(), mActivity.getContentResolver(), VideoActionMode.this, "_id", mList);
                        }
                    }
                };
                DialogInterface.OnClickListener CancelOnClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                };

                mConfirmDialog = new AlertDialog.Builder(mView.getContext())
                        .setTitle(R.string.popup_delete).setMessage(strMessage)
                        .setPositiveButton(R.string.ok, ConfirmOnClickListener)
                        .setNegativeButton(R.string.cancel, CancelOnClickListener)
                        .create();
               mConfirmDialog.show();
                break;

            case MENU_SHARE: {
                Log.e(TAG, "action_share");
                // Sharing is refused as a whole if any selected item is protected; nothing is
                // shared in that case.
                if (ZteDrm.hasProtectedFiles(mView.getContext(), mList)) {
                    Toast.makeText(mView.getContext(), R.string.protected_files_share_failed, Toast.LENGTH_SHORT).show();
                } else {
                    shareMultiItemVideos(mList);
                }
                break;
            }
        }
        // Returns false even after handling the click, so the mode is not reported as having
        // consumed the item.
        return false;
    }

    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Add the custom bar at the top of the panel
        ViewGroup v = (ViewGroup) LayoutInflater.from(mView.getContext())
                .inflate(R.layout.browser_action_mode, null);
        mode.setCustomView(v);
        mSelectMenuButton = (TextView) v.findViewById(R.id.selection_menu);
        selectAllLayout = (LinearLayout) v.findViewById(R.id.select_all_layout);
        mSelectImage = (ImageView) v.findViewById(R.id.selection_all);
        selectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping select-all while everything is selected clears the selection; otherwise
                // it selects all. The icon set here is the opposite of the new state, matching
                // updateSelecteItemsCount.
                if(mSelectItemCount==mTotalItemCount){
                    mSelectImage.setBackgroundResource(R.drawable.ic_mark_all_selected);
                    listener.SelectAll(false);
                }else{
                    listener.SelectAll(true);
                    mSelectImage.setBackgroundResource(R.drawable.ic_mark_all);
                }

            }
        });

        // Refreshes the title for a selection count set before the mode started; the menu items
        // may still be null here, which updateSelecteItemsCount tolerates.
        updateSelecteItemsCount(mSelectItemCount);
        return true;
    }

    public void onDestroyActionMode(ActionMode mode) {
        Log.e(TAG, "actuionCallback callback");
        // Dismisses a confirm dialog left open so it cannot delete after the mode has ended.
        if(mConfirmDialog != null){
            mConfirmDialog.dismiss();
        }
        listener.actionDestroyedCallback();
        mbActionState = false;
        mActionMode = null;
    }

    /**
     *
     * @return true while the action mode is active, otherwise false.
     */
    public boolean getActionSate() {
        return mbActionState;
    }

    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The active flag and the menu are set here rather than in onCreateActionMode, so each
        // prepare pass re-inflates the menu and rebuilds its action views.
        mbActionState = true;
        mode.getMenuInflater().inflate(R.menu.operation, menu);
        Log.e(TAG, "want to CreateActionMode");
        mDelteMenu = menu.findItem(R.id.options_menu_delete);
        mShareMenu = menu.findItem(R.id.action_share);
        if (IsHideShare) {
            mShareMenu.setVisible(false);
        } else {
            mShareMenu.setVisible(true);
        }
       Utils.initScreenProperty(mView.getContext());
        deleteView = LayoutInflater.from(mView.getContext()).inflate(R.layout.delete_menu, null);
        mDelteMenu.setActionView(deleteView);
        deleteLayout = (LinearLayout) deleteView.findViewById(R.id.delete_menu_layout);
        if(Utils.isXhdpi()){
            int padding=Utils.dpToPixel(30.0f);
            deleteLayout.setPadding(padding,0,0,0);
        }
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The custom action views swallow the normal menu item click, so each layout
                // forwards its tap to onActionItemClicked by hand.
                onActionItemClicked(mode, mDelteMenu);
            }
        });

        shareView = LayoutInflater.from(mView.getContext()).inflate(R.layout.share_menu, null);
        mShareMenu.setActionView(shareView);
        shareLayout = (LinearLayout) shareView.findViewById(R.id.share_menu_layout);
        if(Utils.isXhdpi()){
            int padding=Utils.dpToPixel(30.0f);
            shareLayout.setPadding(0,0,padding,0);
        }
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionItemClicked(mode, mShareMenu);

            }
        });
        listener.actionCreatedCallback();
        return true;
    }


    public void setListener(ActionModeInterface listen) {
        listener = listen;

    }

    /**
     * Set the current choice of items to remove
     * @param arrVideoIds 要删除的item id list.
     * @param totalCount total number of items
     */
    public void setSelectedCount(ArrayList<Long> arrVideoIds, int totalCount) {
        mTotalItemCount = totalCount;
        mList = arrVideoIds;
        // The list is kept by reference, so later changes the caller makes to it are seen by
        // delete and share.
        mSelectItemCount = mList.size();
        updateSelecteItemsCount(mSelectItemCount);
    }

    /**
     * Control the number of options is modified on the top of the panel is always, the number of options always
     * Consistent with the latest update
     * @param nLength Number of selections that is the number of files to be deleted
     */
    private void updateSelecteItemsCount(int nLength) {
        String strTemp = mView.getContext().getResources()
                .getString(R.string.selectcount);
        String strTitle = String.format(strTemp, nLength);
        // Zero selected shows the tap-to-select prompt and disables delete and share; both items
        // are null until onPrepareActionMode runs.
        if (nLength < 1) {
            strTitle = mView.getContext().getResources().getString(R.string.tap_to_select);
            if(mDelteMenu != null)
            {
                mDelteMenu.setEnabled(false);
                mShareMenu.setEnabled(false);
            }
        } else {
            if (mDelteMenu != null) {
                mDelteMenu.setEnabled(true);
                mShareMenu.setEnabled(true);
			}
		}
		// mSelectMenuButton is set in onCreateActionMode, so this must not run before the mode is
		// created.
		mSelectMenuButton.setText(strTitle);
		// All selected shows ic_mark_all and any smaller count shows ic_mark_all_selected; with 0
		// of 0 items the icon shows as all selected.
		if (mSelectItemCount == mTotalItemCount) {
			mSelectImage.setBackgroundResource(R.drawable.ic_mark_all);
		} else {
			mSelectImage.setBackgroundResource(R.drawable.ic_mark_all_selected);
		}
	}

    /**
     * Share multiple videos
     * @param arrVideoIds
     */
    private void shareMultiItemVideos(ArrayList<Long> arrVideoIds) {
        if (arrVideoIds == null) {
            return;
        }
        Intent intent = new Intent();
        int nCount = arrVideoIds.size();
        if (nCount <= 0) {
            return;
        }
        if (mList != null && mList.size() > 1) {
            intent.setAction("android.intent.action.SEND_MULTIPLE").setType("video/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, getUriList());
        } else if (mList != null && mList.size() == 1) {
            intent.setAction("android.intent.action.SEND").setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, getUriList().get(0));
        }
        // The chooser is launched from whichever host was last registered through getInstate.
        if (IsFragment) {
            String title = mFragment.getResources().getString(R.string.share);
            mFragment.startActivity(Intent.createChooser(intent, title));
        } else {
            String title = mActivity.getResources().getString(R.string.share);
            mActivity.startActivity(Intent.createChooser(intent, title));
        }
    }

    /**
     * Builds content URIs under the external video collection. An id that appears twice is removed
     * again, so only ids occurring an odd number of times remain; e.g. ids 5, 7, 5 give only the
     * URI for 7.
     */
    private ArrayList<Uri> getUriList()  {
        ArrayList <Uri> muriList =new ArrayList<Uri>();
        for ( int i=0;i<mList.size();i++)  {
            Uri muri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mList.get(i));
            if (muriList.contains(muri))  {
                muriList.remove(muri);
            } else {
                muriList.add(muri);
            }
        }
        return muriList;
    }

    @Override
    public void taskCallback() {
        // Called when the delete task finishes; ends the mode only if it is still active and a
        // listener is set. finish() also triggers onDestroyActionMode, so the listener's destroy
        // callback can run twice.
        if(mActionMode!=null && listener!=null){
            mActionMode.finish();
            listener.actionDestroyedCallback();
        }
    }


    public static interface ActionModeInterface {
        /**
         * Select or clear all items
         */
        public void SelectAll(boolean selectAll);

        public void actionCreatedCallback();

        public void actionDestroyedCallback();

    }

}
