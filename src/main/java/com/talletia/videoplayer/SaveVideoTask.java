/*
 * Trims a video on a background thread and then registers the result on the UI thread. The
 * constructor captures the source and destination paths, the title, the start and end times as
 * text, and a duration. doInBackground converts the times to milliseconds and passes both files to
 * TrimVideoUtils.startTrim. onPostExecute closes the clip controls, then either shows a failure
 * toast or inserts a MediaStore video row and broadcasts a scan request for the new file. Success
 * is read from the static VideoUtils.TRIM_SUCCESS flag, not from a value returned by
 * doInBackground.
 */
package com.talletia.videoplayer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore.Video;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

public class SaveVideoTask extends AsyncTask<String, Integer, String> {
	private final String TAG= "SaveVideoTask";
	private final Context mContext;
	private final ControllerOverlay mController;
	private final String verifypath;
	private final String filepath;
	private final String filetitle;
	private final String starttime;
	private final String endtime;
	private final int filelength;
	SaveVideoTask(ControllerOverlay controloverlay, Context context, String verifypath,String filepath,
			String filetitle,String starttime,String endtime,int duration) {
		Log.e(TAG, "SaveVideoTask");
		this.mController = controloverlay;
		this.mContext = context;
		this.verifypath = verifypath;
		this.filepath = filepath;
		this.filetitle =filetitle;
		this.starttime = starttime;
		this.endtime = endtime;
		Log.e("ldr", "startTime=" + starttime);
		Log.e("ldr", "end time =" + endtime);
		this.filelength = duration;
	}
	
	/**
	 * Reads up to three colon-separated fields as hours, minutes and seconds, always counting from
	 * the first field. "1:02:03" gives 3,600,000 + 120,000 + 3,000 = 3,723,000, "05:30" means 5 h
	 * 30 min, and fields after the third are ignored. A non-numeric field throws
	 * NumberFormatException, and an hour count above 596 overflows int.
	 */
	private int stringToMillis(String time){
		int milliontime = 0;
		String[] Stime = time.split(":");
		for(int i = 0;i < Stime.length;i++){
			switch(i){
			case 0 : {
				milliontime += Integer.parseInt(Stime[i])*60*60*1000;
			}
			break;
			case 1 : {
				milliontime += Integer.parseInt(Stime[i])*60*1000;
			}
			break;
			case 2 : {
				milliontime += Integer.parseInt(Stime[i])*1000;
			}
			break;
			}
		}
		Log.e("ldr", "coverfrom "+time+"\tto "+milliontime);
		return milliontime;
	}
	
	@Override
	protected String doInBackground(String... arg0) {
		Log.e(TAG, "doInBackground");
		 try {
	            File srcFile = new File(verifypath);
	            File dstFile = new File(filepath);
	            // Any exception from parsing or trimming is only printed. The outcome reaches
	            // onPostExecute solely through the shared flag.
	            TrimVideoUtils.startTrim(srcFile, dstFile,stringToMillis(starttime) ,stringToMillis(endtime));	
	        } catch (Exception e1) {
	            e1.printStackTrace();
	        }
		return null;
	}

    @Override
    protected void onPostExecute(String text) {
    	Log.e(TAG, "SaveVideoTask onPostExecute " + filelength);
    	// The clip controls close whether or not the trim succeeded.
    	mController.onExitclip();
        if(!VideoUtils.TRIM_SUCCESS){
        	Toast.makeText(mContext,"Trim the video unsuccessfully.", Toast.LENGTH_LONG).show();
        }else{
        	ContentValues cv = new ContentValues();
        	long current = System.currentTimeMillis();
        	long sampleLengthMillis = filelength;
        	cv.put(Video.Media.TITLE, filetitle);
        	cv.put(Video.Media.DATA, filepath); 
        	// These MediaStore date columns take seconds, hence the division of the millisecond
        	// clock.
        	cv.put(Video.Media.DATE_ADDED, (int) (current / 1000));
        	cv.put(Video.Media.DATE_MODIFIED, (int) (current / 1000));
        	// The stored duration is the constructor's duration argument, not the difference
        	// between end and start.
        	cv.put(Video.Media.DURATION, sampleLengthMillis);
        	cv.put(Video.Media.MIME_TYPE, "video/*");                

        	ContentResolver resolver = mContext.getContentResolver();
        	Uri base = Video.Media.EXTERNAL_CONTENT_URI;
        	Uri result = resolver.insert(base, cv);
        	// The scan request carries the file Uri of the new clip.
        	Intent b = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filepath)));
        	mContext.sendBroadcast(b);
        }        
    }
}
