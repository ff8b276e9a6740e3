package com.quaviTor.service;

import android.app.IntentService;
import android.content.Intent;

import com.download.DownloadTask;
import com.quaviTor.Constant;

/** "add_to_download": saves url to Constant.sdCardMp3path + name + ".mp3" off the main thread, then stops. */
public class DownloadService extends IntentService {

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Other actions are ignored. IntentService runs this on its worker thread and stops after
		// the last intent.
		if ("add_to_download".equals(intent.getAction())) {
			// With no task there is no progress and no toast, and the file is named after "name".
			DownloadTask.download(intent.getStringExtra("url"), Constant.sdCardMp3path + intent.getStringExtra("name") + ".mp3", null);
		}
	}
}
