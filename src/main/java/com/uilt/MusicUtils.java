package com.uilt;

import android.content.Context;

import com.quaviTor.R;

public class MusicUtils {

	/** secs as minutes:seconds, or hours:minutes:seconds from an hour up. */
	public static String makeTimeString(Context context, long secs) {
		String format = context.getString(secs < 3600 ? R.string.durationformatshort : R.string.durationformatlong);
		// Always passes hours, minutes and seconds. For example, 65 gives 0, 1, 5 and 3661 gives
		// 1, 1, 1.
		return String.format(format, secs / 3600, secs / 60 % 60, secs % 60);
	}
}
