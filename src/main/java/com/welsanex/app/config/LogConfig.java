/*
 * Lazily opens an append-mode FileOutputStream on the debug log path from SdLocal and caches it in
 * a static field for reuse. setConfigLog has an empty body and does not use the stream.
 */
package com.welsanex.app.config;

import android.content.Context;

import com.core.lib.utils.main.StringUtilBase;
import com.welsanex.app.utils.SdLocal;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class LogConfig {
	
	/**
	 * Shared by all callers; it stays null until an open succeeds, so a failed open is tried again
	 * on the next call.
	 */
	private static FileOutputStream mFileOutputStream = null;

	public static void setConfigLog(final Context context, String tag, String msg) {
	}
	
	/**
	 * Returns the cached stream, or null when the path is empty or the file cannot be opened.
	 */
	private static FileOutputStream getFileOutputStreamInstance(Context context) {
		if(mFileOutputStream != null) {
				return mFileOutputStream;
		}
		else {
			String filePath = SdLocal.getDebugLogPath(context);
			if(StringUtilBase.stringIsEmpty(filePath)) {
				return null;
			}
			else {
				try {
					// The true flag appends to an existing log instead of truncating it.
					mFileOutputStream  = new FileOutputStream(filePath, true);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				return mFileOutputStream;
			}
		}
	}
}
