package com.online.player.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileInfo {

	/**
	 * Copies the apk named assetName out of the assets and asks the installer to install it.
	 */
	public static void CopyAndInstallAPK(Context ctx, String assetName) {
		File file = new File(ctx.getCacheDir(), assetName);
		try {
			InputStream is = ctx.getAssets().open(assetName);
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = is.read(buffer)) != -1) {
				fos.write(buffer, 0, count);
			}
			fos.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		ctx.startActivity(intent);
	}
}
