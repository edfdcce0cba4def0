/*
 * Keeps encoded thumbnails as files under the app cache directory, one per video path, each named
 * by the path's crc64 in hex. putImageData writes the bytes in one piece. getImageData reads them
 * back into a caller's BytesBuffer, which createBitmapFromData then decodes.
 */
package com.talletia.videoplayer.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.talletia.videoplayer.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Disk cache of compressed thumbnails in the app's cache folder, one file per video path named
 * by the path's crc64.
 */
public class VideoThumbnailCache {
    private static final String TAG = "Videoapp-VideoThumbnailCache";
    private final File mDir;

    public VideoThumbnailCache(Context context) {
        mDir = new File(context.getCacheDir(), "thumbnails");
        mDir.mkdirs();
    }

    private File getFile(String path) {
        // The name depends only on the hash, so the same path always maps to the same file.
        return new File(mDir, Long.toHexString(Utils.crc64Long(path)));
    }

    public BytesBufferPool.BytesBuffer getBytesBuffer() {
        // getImageData allocates data when it is null or too short, so a buffer can start empty.
        return new BytesBufferPool.BytesBuffer(0);
    }

    public boolean getImageData(String path, BytesBufferPool.BytesBuffer buffer) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File f = getFile(path);
        if (!f.isFile()) {
            return false;
        }
        FileInputStream in = null;
        try {
            int len = (int) f.length();
            // The array is reused when it is large enough and replaced only when it is shorter
            // than the file, so after a 10 KB thumbnail a 4 KB one reads into the same array with
            // length 4096.
            if (buffer.data == null || buffer.data.length < len) {
                buffer.data = new byte[len];
            }
            in = new FileInputStream(f);
            int n = 0;
            // read may return fewer bytes than asked, so this loops until len bytes are in or the
            // stream ends; a file that shrank in the meantime leaves n below len.
            while (n < len) {
                int r = in.read(buffer.data, n, len - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            buffer.offset = 0;
            buffer.length = n;
            // An empty file counts as a miss.
            return n > 0;
        } catch (IOException e) {
            Log.w(TAG, "read " + path + " failed", e);
            return false;
        } finally {
            Utils.closeSilently(in);
        }
    }

    public Bitmap createBitmapFromData(BytesBufferPool.BytesBuffer buffer) {
        return BitmapFactory.decodeByteArray(buffer.data, buffer.offset, buffer.length);
    }

    public void putImageData(String path, byte[] data) {
        if (path == null || path.length() == 0 || data == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(getFile(path));
            out.write(data);
        } catch (IOException e) {
            Log.w(TAG, "write " + path + " failed", e);
        } finally {
            Utils.closeSilently(out);
        }
    }
}
