/*
 * Grabs the video frame at the current playback position on a background thread, writes it as a
 * PNG into a video_edit folder on the selected storage, and registers it in the MediaStore images
 * table. doInBackground hands the Uri and VideoView to doScrcap, which decodes the frame with
 * MediaMetadataRetriever and passes it to saveBitmap. saveBitmap asks getStorageDirectory for the
 * base path, and that call also sets the savedPath label. The fields bSaved, fileName and
 * savedPath carry the outcome from the background thread to onPostExecute, which shows either the
 * saved message through the controller or a failure toast.
 */
package com.talletia.videoplayer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemProperties;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import com.talletia.videoplayer.control.VideoView;
import com.talletia.videoplayer.data.TaskCallBack;
import com.talletia.videoplayer.settings.Features;
import com.talletia.videoplayer.util.ZteDrm;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SavePicture extends AsyncTask<Object, Integer, String> {
	private static final String TAG = "SavePicture";
	private TaskCallBack mCallback;
	private Context mContext;
	private ControllerOverlay mController;
	/**
	 * Location label used in the success message. getStorageDirectory sets it to "SD Card" or
	 * "Phone", except on the MTK branch, which returns early and leaves the previous value.
	 */
	private String savedPath = "Phone";
	/**
	 * Written on the background thread by saveBitmap and read by onPostExecute on the UI thread.
	 * It starts false, so any path that skips the save ends in the failure toast.
	 */
	private boolean bSaved = false;
	/**
	 * Set to the timestamped PNG name before writing starts, so it is non-null whenever bSaved is
	 * true.
	 */
	private String fileName = null;
	private Intent mIntent;
	
	public SavePicture(Context context, Intent intent, ControllerOverlay controller) {
		mContext = context;
		mController = controller;
		mIntent = intent;
	}

	@Override
	protected String doInBackground(Object... params) {
		// Callers must pass the video Uri first and the VideoView second. Any other order or count
		// fails with a ClassCastException or ArrayIndexOutOfBoundsException on the background
		// thread.
		doScrcap((Uri) params[0], (VideoView) params[1]);
		 return null;
	}
	
	private void doScrcap(Uri uri, VideoView videoview) {
		String path = null;
	
		// The frame retriever below opens this returned path, not the uri itself.
		path = ZteDrm.getVerifyPath(mContext, uri);
		WindowManager mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		mDisplay.getRealMetrics(metrics);
		Matrix mDisplayMatrix = new Matrix();
		float[] mDisplayMetrics = new float[] { metrics.widthPixels, metrics.heightPixels };
		int mRotationDegree = mDisplay.getRotation();
		String hwrotation = SystemProperties.get("ro.sf.hwrotation", "0");
		// A hardware rotation of 90 or 270 shifts the rotation index back one step modulo 4; for
		// example, ROTATION_0 (0) becomes 3.
		if (hwrotation.equals("270") || hwrotation.equals("90")) {
			mRotationDegree = (mRotationDegree + 3) % 4;
		}
		float targetDegrees = getDegreesForRotation(mRotationDegree);
		boolean requiresRotation = (targetDegrees > 0);
		if (requiresRotation) {
			mDisplayMatrix.reset();
			mDisplayMatrix.preRotate(-targetDegrees);
			mDisplayMatrix.mapPoints(mDisplayMetrics);
			mDisplayMetrics[0] = Math.abs(mDisplayMetrics[0]);
			mDisplayMetrics[1] = Math.abs(mDisplayMetrics[1]);
		}

		Bitmap mScreenBitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// An unreadable path raises IllegalArgumentException or another RuntimeException,
			// which is swallowed and leaves mScreenBitmap null. For example, a position of 2500 ms
			// requests the frame at 2,500,000 us.
			retriever.setDataSource(path);
			// frame time is in microseconds
			mScreenBitmap = retriever.getFrameAtTime(videoview.getCurrentPosition() * 1000L);
		} catch (OutOfMemoryError e) {
			// An out-of-memory failure is only logged. Like the other caught cases, it ends with
			// no file and the failure toast.
			Log.e(TAG, "Got OOM error", e);
		} catch (IllegalArgumentException ex) {
		} catch (RuntimeException e) {
		} finally {
			try {
				// Release runs whether or not decoding succeeded. Its own failure is ignored.
				retriever.release();
			} catch (Exception e) {
			}
		}
		// A null frame skips saving entirely, leaving bSaved false.
		if (mScreenBitmap != null) {
			// Marks every pixel of the frame as opaque before it is compressed to PNG.
			mScreenBitmap.setHasAlpha(false);
			mScreenBitmap.prepareToDraw();
			try {
				saveBitmap(mScreenBitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Maps a Surface rotation constant to degrees in the opposite direction. ROTATION_90 gives
	 * 270, ROTATION_180 gives 180, ROTATION_270 gives 90, and ROTATION_0 or any other value gives
	 * 0.
	 */
	private float getDegreesForRotation(int value) {
		switch (value) {
		case Surface.ROTATION_90:
			return 3 * 90;
		case Surface.ROTATION_180:
			return 2 * 90;
		case Surface.ROTATION_270:
			return 90;
		}
		return 0;
	}
	
	/**
	 * The name has one-second resolution, so two saves within the same second target the same file
	 * and FileOutputStream overwrites it. bSaved becomes true only after the MediaStore insert;
	 * a failed compression or any caught exception leaves it false.
	 */
	private void saveBitmap(Bitmap bitmap) throws IOException {
        // This is one of two separate clock reads. mImageTime feeds the MediaStore date columns
        // while the file name uses its own read, so the two can fall in different seconds.
        final long mImageTime = System.currentTimeMillis();
        String imageDate = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(
 				new Date(System.currentTimeMillis()));
        String dirPath = getStorageDirectory() + "/video_edit";
        // Names take the form year-month-day-hour-minute-second.png, with hours on a 24-hour
        // clock.
        fileName = imageDate + ".png";
        String filePath = dirPath + "/" + fileName;
        // mkdir creates only the last level. If the storage directory itself is missing,
        // FileOutputStream throws FileNotFoundException, which is caught and leaves bSaved false.
        MakesureDirExist(dirPath);
        try {
            OutputStream out = new FileOutputStream(filePath);
            Log.e(TAG, "saveBitmap() begin to save the picture now");
            try {
                // PNG is lossless, so the quality value has no effect. On this early return the
                // finally block still closes the stream.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    return;
                }
                out.flush();
            } finally {
                out.close();
            }
            Log.e(TAG, "saveBitmap() save ok then update the media store!");
            Log.e(TAG, "saveBitmap() begin to update the media store");
            ContentValues values = new ContentValues();
	        ContentResolver resolver = mContext.getContentResolver();
	        // The row points at the absolute file path through the DATA column and uses the file
	        // name as both title and display name.
	        values.put(ImageColumns.DATA, filePath);
	        values.put(ImageColumns.TITLE, fileName);
	        values.put(ImageColumns.DISPLAY_NAME, fileName);
	        values.put(ImageColumns.DATE_TAKEN, mImageTime);
	        values.put(ImageColumns.DATE_ADDED, mImageTime);
	        values.put(ImageColumns.DATE_MODIFIED, mImageTime);
	        values.put(ImageColumns.MIME_TYPE, "image/png");			
            resolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
            Log.e(TAG, "saveBitmap() the media store was  updated");
            bSaved = true;      
        } catch (NullPointerException e) {
        	e.printStackTrace();
        } catch (FileNotFoundException e) {
        	e.printStackTrace(); 
        } catch (IllegalStateException e) {
        	e.printStackTrace(); 
        } catch (IOException e) {
        	e.printStackTrace(); 
        }
    }
	
	private void MakesureDirExist(String dirPath) {    
		String separator = File.separator;    
		File file = new File(dirPath + separator);    
		if (!file.exists()) {        
			file.mkdir();    
		} 
    }
	
	private String getStorageDirectory() {
		String ourSDcardPath = Features.getSdcardPath(mContext);
		String virtualSdcardPath = Features.getVirtualSdcardPath(mContext);
		String directory ;
		// On the MTK feature flag the default path is returned at once, and the save_location
		// setting and savedPath are not consulted or updated.
		if (VideoUtils.VIDEO_FEATURE_MTK) {
			return Features.getDefaultPath();
		} else {
			// The external card is used only when its path is known, the feature supports it and a
			// card is present. Otherwise the virtual card path is used.
			if (ourSDcardPath != null && Features.isSupportSdcard() && Features.isSDCardExist()) {
				directory = ourSDcardPath;
			} else {
				directory = virtualSdcardPath;
			}
		}

		// The system setting overrides that choice: 0 selects the virtual path and 1 the card
		// path, each only if that path is non-null. The value -1, returned when the setting is
		// absent, or any other value keeps the earlier choice.
		int saveLocation = Settings.System.getInt(mContext.getContentResolver(),
				"save_location", -1);
		if (saveLocation == 0 && virtualSdcardPath != null) {
			directory = virtualSdcardPath;
		} else if (saveLocation == 1 && ourSDcardPath != null) {
			directory = ourSDcardPath;
		}
		Log.e(TAG, "getStorageDirectory " + directory + ourSDcardPath  + virtualSdcardPath);
		// The label follows the final directory and is "SD Card" only when that directory equals a
		// non-null card path.
		if (ourSDcardPath != null && directory.equals(ourSDcardPath)) {
			savedPath = "SD Card";
		} else {
			savedPath = "Phone";
		}
		return directory;
	}
	
	@Override
	protected void onPostExecute(String uri) {
           // Runs on the UI thread after doInBackground. Example message: "/SD Card/video_edit/",
           // a line break, then the file name followed by the localized saved text.
           if (bSaved) {
        	   mController.showPicSaved("/" + savedPath + "/video_edit/" + "\n" + fileName + " " + mContext.getString(R.string.saved));
           } else {
        	   Toast.makeText(mContext, R.string.save_failed,Toast.LENGTH_SHORT).show();
           }
	 }
}
