package com.uilt;

import android.os.Environment;
import android.os.StatFs;

public class Utils {

	/** The SD card's free space in MB. */
	public static long readSDCardMB() {
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Widened to long before multiplying. For example, 7936 blocks × 4096 bytes give 31.
		return (long) sf.getAvailableBlocks() * sf.getBlockSize() / 1024 / 1024;
	}
}
