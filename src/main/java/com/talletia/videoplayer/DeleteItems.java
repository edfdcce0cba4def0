/*
 * Removes the rows matching the given ids through VideoDataCache.deleteRows on a worker thread and
 * then notifies a callback on the main thread. The count of deleted rows is computed but not
 * passed to the callback.
 */
package com.talletia.videoplayer;

import android.content.ContentResolver;
import android.os.AsyncTask;

import com.talletia.videoplayer.data.TaskCallBack;
import com.talletia.videoplayer.data.VideoDataCache;

import java.util.ArrayList;

/**
 * Deletes the videos of the given ids (rows and files), then calls back on the main thread.
 */
public class DeleteItems extends AsyncTask<ArrayList<Long>, Void, Integer> {
    private final ContentResolver mResolver;
    private final TaskCallBack mCallback;

    public DeleteItems(ContentResolver resolver, TaskCallBack callback) {
        mResolver = resolver;
        mCallback = callback;
    }

    @Override
    protected Integer doInBackground(ArrayList<Long>... ids) {
        // Only the first list passed to execute is used, and rows are matched on the _id column.
        return VideoDataCache.deleteRows(mResolver, "_id", ids[0]);
    }

    @Override
    protected void onPostExecute(Integer count) {
        // The callback is optional; with none, the task simply runs to completion.
        if (mCallback != null) {
            mCallback.taskCallback();
        }
    }
}
