/*
 * Walks a folder tree breadth-first on an AsyncTask, collects files whose extension is on a fixed
 * audio/video list, stores them in EstreamDatabase and reports through a MediaScanListener. init
 * must create the singleton, which also opens the database, before getInstance. Only one scan runs
 * at a time: mCurrentTask is set when a scan starts and cleared when it finishes. cancelScan sets
 * a volatile flag that the worker checks before each file, and results gathered so far are still
 * stored. On the first launch every result is inserted; afterwards only paths not yet stored.
 */
package com.online.player.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.online.player.bean.OnLineMedia;
import com.online.player.database.EstreamDatabase;
import com.online.player.ui.OnLineMediaActivity;
import com.online.player.util.ConfigManager;
import com.online.player.util.EStreamUtil;
import com.online.player.util.FileSystemUtil;
import com.online.player.util.GetPathUtil;
import com.online.player.util.StorageUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 媒体文件扫描工具
 * 
 */
public class MediaScanner {
	private final String TAG = "Videoapp" + "-" + MediaScanner.class.getSimpleName();
	/**
	 * 支持的视频文件格式
	 */
	public final static String _3GP = "3gp";
	public final static String MP4 = "mp4";
	public final static String MP3 = "mp3";
	public final static String OGG = "ogg";
	public final static String MKV = "mkv";
	public final static String FLV = "flv";
	public final static String AVI = "avi";
	public final static String WMV = "wmv";
	public final static String RM = "rm";
	public final static String RMVB = "rmvb";
	public final static String AMV = "amv";
	public final static String ASF = "asf";
	public final static String HLV = "hlv";
	public final static String MOV = "mov";
	public final static String MPEG = "mpeg";
	public final static String MPG = "mpg";

	/**
	 * 支持的音频文件格式
	 */
	public final static String APE = "ape";
	public final static String FLAC = "flac";
	public final static String TTA = "tta";
	public final static String WAV = "wav";
	public final static String WMA = "wma";
	public final static String MIDI = "midi";
	public final static String M4A = "m4a";

	/**
	 * A folder holding a file named exactly .nomedia is skipped, and because its children are
	 * never queued, its subfolders are skipped too.
	 */
	private static final String FILE_NAME_NO_MEDIA = ".nomedia";// 存在该文件夹的文件不会被扫描到
	private static MediaScanner sInstance;

	/**
	 * onScanBegin, onScanComplete and onScanCancel run on the main thread; onScanning runs on the
	 * worker thread and receives the live result list, and onScanError runs on whichever thread
	 * started the scan.
	 */
	public interface MediaScanListener {
		public void onScanBegin(final File folder);

		public void onScanning(final File file, final List<OnLineMedia> result);

		public void onScanError();

		public void onScanCancel();

		public void onScanComplete(final List<OnLineMedia> result);

	}

	private ScanTask mCurrentTask;
	private MediaScanListener mMediaScanListener;
	/**
	 * Volatile because it is set on the calling thread and read by the worker thread.
	 */
	private volatile boolean requireCancel;
	/**
	 * Held on the scanner rather than the task, and cleared at the start of each run.
	 */
	private final Queue<File> mScanFolders = new LinkedList<File>();
	private Context mCtx;
	private EstreamDatabase mEstreamDatabase;
	private ConfigManager mConfigManager;

	private MediaScanner(Context context) {
		this.mCtx = context;
		mEstreamDatabase = EstreamDatabase.getInstance(context);
	}

	public void setMediaScanListener(MediaScanListener mediaScanListener) {
		this.mMediaScanListener = mediaScanListener;
	}

	public static MediaScanner getInstance() {
		if (sInstance == null) {
			throw new IllegalArgumentException("You must call init() method before call getInstance()");
		}
		return sInstance;
	}

	public static MediaScanner init(Context context) {
		if (sInstance == null) {
			sInstance = new MediaScanner(context);
		}
		return sInstance;
	}

	public void cancelScan() {
		// With no running task the flag is left alone, so a cancel cannot carry over into the next
		// scan.
		if (mCurrentTask != null)
			this.requireCancel = true;
	}

	public boolean isScanning() {
		return mCurrentTask != null;
	}

	/**
	 * 扫描SD卡
	 */
	public void scanSdcard() {
		// A null directory reaches scanFolderIntoPlaylist, which reports onScanError.
		File dir = getSearchDir();
		scanFolderIntoPlaylist(dir);
	}

	private File getSearchDir() {
		File dir = null;
		GetPathUtil.hasSDCard(mCtx);
		// With the ics flag set, a missing SD card falls back to the second volume; without it the
		// result is null.
		if (OnLineMediaActivity.ics) {
			if (StorageUtil.haveSDCard()) {
				dir = StorageUtil.getExternalStorageDirectory();
			} else {
				dir = getDir();
			}
		} else {
			if (StorageUtil.haveSDCard()) {
				dir = StorageUtil.getExternalStorageDirectory();
			}
		}
		return dir;
	}

	private File getDir() {
		File dir = new File(GetPathUtil.getSecondVolumePath(mCtx));
		if (dir == null || !dir.exists() || !dir.canWrite()) {
		}
		return dir;
	}

	public void scanFolderIntoPlaylist(File mScanFolder) {
		// A missing path or a non-directory reports onScanError; when a scan is already running,
		// the call is ignored with no callback.
		if (mScanFolder != null && mScanFolder.exists() && mScanFolder.isDirectory()) {
			if (mCurrentTask == null) {
				mCurrentTask = new ScanTask(mScanFolder);
				mCurrentTask.execute();
			}
		} else {
			if (mMediaScanListener != null)
				mMediaScanListener.onScanError();
		}
	}

	private boolean containsNoMediaFile(File folder) {
		boolean contains = false;
		if (folder != null && folder.isDirectory()) {
			File[] files = folder.listFiles(new NoMediaFileFilter());
			if (files != null && files.length > 0) {
				contains = true;
			}
		}
		return contains;
	}

	private class NoMediaFileFilter implements FilenameFilter {

		public boolean accept(File dir, String filename) {
			return FILE_NAME_NO_MEDIA.equals(filename);
		}
	}

	private class ScanTask extends AsyncTask<Void, OnLineMedia, List<OnLineMedia>> {

		private File mScanFolder = null;
		private final List<OnLineMedia> scanResult = new ArrayList<OnLineMedia>();

		public ScanTask(File mScanFolder) {
			super();
			this.mScanFolder = mScanFolder;
		}

		@Override
		protected List<OnLineMedia> doInBackground(Void... params) {

			// Folders left in the queue by a cancelled scan are dropped first.
			mScanFolders.clear();
			// Seeds the queue with the root; folders are then taken from the front.
			mScanFolders.add(mScanFolder);

			while (!mScanFolders.isEmpty()) {

				File currentFolder = mScanFolders.poll();
				// Skips hidden folders and anything under them, e.g. /sdcard/.thumbs/a; this
				// applies to the root as well.
				if (currentFolder.toString().contains("/.")) {
					continue;
				}
				if (!currentFolder.isDirectory() || containsNoMediaFile(currentFolder)) {
					continue;
				}

				// listFiles returns null on an I/O error or when access is denied, and such a
				// folder is then skipped.
				File[] files = currentFolder.listFiles();

				if (files != null) {
					for (File currentFile : files) {
						// Checked before each entry, so a cancel returns the results collected so
						// far to onPostExecute.
						if (requireCancel)
							return scanResult;
						if (mMediaScanListener != null)
							mMediaScanListener.onScanning(currentFile, scanResult);
						if (currentFile.isFile()) {
							if (isMediaFile(currentFile)) {
								OnLineMedia eStreamMedia = scanFile(currentFile);
								scanResult.add(eStreamMedia);
								publishProgress(eStreamMedia);
							}
						} else if (currentFile.isDirectory()) {
							// Appended to the back of the queue, so all of the root's subfolders
							// are listed before any of their children.
							mScanFolders.add(currentFile);
						}
					}
				}
			}

			return scanResult;
		}

		@Override
		protected void onProgressUpdate(OnLineMedia... values) {
		}

		@Override
		protected void onPreExecute() {
			if (mMediaScanListener != null) {
				mMediaScanListener.onScanBegin(mScanFolder);
			}
			// Cleared on the main thread before doInBackground starts, so an earlier cancel does
			// not stop this run.
			requireCancel = false;

		}

		@Override
		protected void onCancelled() {

			if (mMediaScanListener != null)
				mMediaScanListener.onScanCancel();
			mCurrentTask = null;
			requireCancel = false;
		}

		@Override
		protected void onPostExecute(List<OnLineMedia> result) {
			// The flag is read before being reset so that the right callback fires below.
			boolean cancelled = requireCancel;
			mCurrentTask = null;
			requireCancel = false;
			// Stores the results even when cancelled, so a partial scan still reaches the
			// database.
			storeEstreamMedia(result);

			if (mMediaScanListener != null) {
				if (cancelled) {
					mMediaScanListener.onScanCancel();
				} else {
					mMediaScanListener.onScanComplete(result);
				}

			}
		}

		private void storeEstreamMedia(List<OnLineMedia> result) {
			if(result!=null){
				mConfigManager=ConfigManager.getInstance();
				for (int i = 0; i < result.size(); i++) {
					OnLineMedia eStreamMedia=result.get(i);
					// isFirstLaunch is read for each item but only turned off after the loop, so
					// the whole first list is inserted without duplicate checks.
					if(mConfigManager.isFirstLaunch()){
						mEstreamDatabase.addEstream(eStreamMedia);
					}else{
						if(!mEstreamDatabase.hasLocalMedia(eStreamMedia)){
							mEstreamDatabase.addEstream(eStreamMedia);
						}
					}
				}
				// Also runs for an empty list, so a first scan that finds nothing still ends
				// first-launch mode.
				mConfigManager.setFirstLaunch(false);
			}
		}

	}
	
	/**
	 * 扫描文件
	 */
	public OnLineMedia scanFile(File file){
		// The size is kept as a formatted string, and the parent path is what
		// getOnLineMediasByPath later groups entries by.
		OnLineMedia eStreamMedia=new OnLineMedia();
		eStreamMedia.setMineType(EStreamUtil.getSuffix(file));
		eStreamMedia.setPath(file.getPath());
		eStreamMedia.setName(EStreamUtil.trimSuffix(file));
		eStreamMedia.setSize(FileSystemUtil.formatFileSize2(file.length()));
		eStreamMedia.setParentPath(file.getParent());
		return eStreamMedia;
	}

	/**
	 * 判断是不是支持的音频和视频格式
	 */
	public boolean isMediaFile(String suffix) {
		// Comparison ignores case, so "MKV" matches but "mp4v" does not; a null or empty suffix
		// gives false.
		boolean isMediaFile = false;
		if (!TextUtils.isEmpty(suffix)
				&& (MP3.equalsIgnoreCase(suffix) || MP4.equalsIgnoreCase(suffix) || _3GP.equalsIgnoreCase(suffix)
						|| OGG.equalsIgnoreCase(suffix) || MKV.equalsIgnoreCase(suffix) || FLV.equalsIgnoreCase(suffix)
						|| AVI.equalsIgnoreCase(suffix) || WMV.equalsIgnoreCase(suffix) || RM.equalsIgnoreCase(suffix)
						|| RMVB.equalsIgnoreCase(suffix) || AMV.equalsIgnoreCase(suffix) || ASF.equalsIgnoreCase(suffix)
						|| HLV.equalsIgnoreCase(suffix) || MOV.equalsIgnoreCase(suffix)
						|| MPEG.equalsIgnoreCase(suffix) || MPG.equalsIgnoreCase(suffix) || APE.equalsIgnoreCase(suffix)
						|| FLAC.equalsIgnoreCase(suffix) || TTA.equalsIgnoreCase(suffix)
						|| WAV.equalsIgnoreCase(suffix) || WAV.equalsIgnoreCase(suffix) || WMA.equalsIgnoreCase(suffix)
						|| MIDI.equalsIgnoreCase(suffix) || M4A.equalsIgnoreCase(suffix))) {
			isMediaFile = true;
		}
		return isMediaFile;

	}

	/**
	 * 判断一个文件 是否是支持的后缀格式文件
	 */
	public boolean isMediaFile(File file) {
		// The suffix comes from EStreamUtil.getSuffix and goes to the string overload.
		String suffixName = EStreamUtil.getSuffix(file);
		return isMediaFile(suffixName);
	}
}
