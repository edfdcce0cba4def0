/*
 * Formats byte counts for display and unpacks bundled assets into the app's private lib directory.
 * formatFileSize uses the platform Formatter, while formatFileSize2 picks a unit itself. copyFile
 * copies one asset, and zipFile extracts every entry of a zip asset into the same directory.
 */
package com.online.player.util;

import android.content.Context;
import android.text.format.Formatter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileSystemUtil {

	public static String formatFileSize(Context mcontext, long size) {
		return Formatter.formatFileSize(mcontext, size);
	}

	private static final String SIZE_FORMAT = "%,.2f %s";

	private static final String SIZE_FORMAT_WITHOUT_DIGIT = "%,.0f %s";

	private static final long ONE_KB = 1024;

	private static final long ONE_MB = 1048576;

	private static final long ONE_GB = 1073741824;

	private static final long KB_UNIT_THREDHOLD = 1000;

	private static final long MB_UNIT_THREDHOLD = 1000000;

	private static final long GB_UNIT_THREDHOLD = 1000000000;

	private static final String KB_UNIT = "K";

	private static final String MB_UNIT = "M";

	private static final String GB_UNIT = "G";

	private static final String BYTES_UNIT = "Byte(s)";

	public static String formatFileSize2(final long size1) {

		float size = size1;
		String unit = BYTES_UNIT;

		String sizeFormat = SIZE_FORMAT_WITHOUT_DIGIT;

		// Units switch at decimal thresholds but divide by binary powers. For example, 5,000,000
		// bytes passes MB_UNIT_THREDHOLD and gives 5000000/1048576 ≈ 4.77, printed "4.77 M", while
		// 500 bytes prints "500 Byte(s)".
		if (size1 > GB_UNIT_THREDHOLD) {

			size /= ONE_GB;
			unit = GB_UNIT;
			sizeFormat = SIZE_FORMAT;

		} else if (size1 > MB_UNIT_THREDHOLD) {

			size /= ONE_MB;
			unit = MB_UNIT;
			sizeFormat = SIZE_FORMAT;

		} else if (size1 > KB_UNIT_THREDHOLD) {

			// The long division runs before the value becomes a float, so any fraction is dropped:
			// 2560 gives 2, printed "2 K".
			size = size1 / ONE_KB;
			unit = KB_UNIT;
			sizeFormat = SIZE_FORMAT_WITHOUT_DIGIT;

		}
		return String.format(sizeFormat, size, unit);
	}

	public static void copyFile(Context context, String filename,
			String outputFile) throws Exception {
		// The lib directory is not created here, unlike in zipFile. A missing asset or directory
		// throws to the caller.
		String path = "/data/data/" + context.getPackageName() + File.separator
				+ "lib/";

		InputStream fis;

		byte[] buffer = new byte[4096];
		int size = 0;
		fis = context.getAssets().open(filename);
		FileOutputStream fos = new FileOutputStream(path + outputFile);
		while (true) {
			size = fis.read(buffer, 0, buffer.length);
			if (size == -1)
				break;
			fos.write(buffer, 0, size);
		}
		fis.close();
		fos.close();
	}
	
	
	/**
	 * Creates the lib directory if needed, then writes each entry beneath it, replacing files that
	 * already exist. An IOException is printed and ends extraction, leaving the entries already
	 * written in place.
	 */
	public static void zipFile(Context context,String zip_fname) {
		String out_path="/data/data/" + context.getPackageName() + File.separator
		+ "lib";
		File f = new File(out_path);	
		if (!f.exists()){
			f.mkdirs();
		}
		try {
			ZipEntry entry;
			ZipInputStream zin = new ZipInputStream(context.getAssets().open(zip_fname));
			while ((entry = zin.getNextEntry()) != null) {
			String fname = out_path+File.separator+entry.getName();
				File entry_file = new File(fname);
				if (entry_file.exists()) {
					entry_file.delete();
				}
				if (!entry.isDirectory()) {
					FileOutputStream fout = new FileOutputStream(fname);
					BufferedOutputStream bout = new BufferedOutputStream(fout,2048);
					int j;
					byte data[] = new byte[2048];
					// read returns -1 at the end of the current entry, not of the whole archive,
					// so this loop copies exactly one entry.
					while ((j=zin.read(data, 0, 2048))!=-1)
						bout.write(data,0,j);
					bout.flush();
					bout.close();
				}else{
					entry_file.mkdirs();
				}
				zin.closeEntry();
			}
			zin.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
}
