/*
 * Installs a bundled apk by copying the asset into the app's cache directory and then firing an
 * installer intent on that file; copy is the shared stream pump, also used when downloading
 * images.
 */
package com.online.player.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileInfo {

	/**
	 * Copies the apk named assetName out of the assets and asks the installer to install it.
	 */
	public static void CopyAndInstallAPK(Context ctx, String assetName) {
		File file = new File(ctx.getCacheDir(), assetName);
		try {
			copy(ctx.getAssets().open(assetName), new FileOutputStream(file));
		} catch (IOException e) {
			e.printStackTrace();
			// After a failed copy no install intent is sent.
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because ctx may be a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		ctx.startActivity(intent);
	}

	static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		while ((count = is.read(buffer)) != -1) {
			os.write(buffer, 0, count);
		}
		// Both streams are closed here, so callers must not use them after the call.
		os.close();
		is.close();
	}
}
