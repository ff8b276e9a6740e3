/*
 * Downloads one file on a background thread. While copying, it reports a percentage to the
 * player's percent text view, and it ends with a toast that names the entry and says whether it
 * was saved. The static download method does the copying. It also runs with a null task and then
 * reports no progress, as DownloadService does.
 */
package com.download;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.quaviTor.Constant;
import com.quaviTor.MusicPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/** execute(fileurl, name): saves Constant.mp3URL + fileurl to Constant.sdCardMp3path + fileurl. */
public class DownloadTask extends AsyncTask<String, Integer, Boolean> {
	private MusicPlayer player;
	private String name;

	public DownloadTask(MusicPlayer player) {
		this.player = player;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Kept in a field because only onPostExecute uses it, on the main thread; AsyncTask makes
		// this write visible there.
		name = params[1];
		return download(Constant.mp3URL + params[0], Constant.sdCardMp3path + params[0], this);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		player.percentTextView.setVisibility(View.VISIBLE);
		player.percentTextView.setText("下载:" + values[0] + "%");
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		Toast.makeText(player, ok ? name + "已保存到SD卡" : name + "下载失败", Toast.LENGTH_LONG).show();
	}

	/**
	 * Saves url to path, making its folders; task, when given, is told the percentage done.
	 * Returns whether it was saved.
	 */
	public static boolean download(String url, String path, DownloadTask task) {
		try {
			URLConnection conn = new URL(url).openConnection();
			// Returns -1 when the server sends no length, and the total > 0 check then suppresses
			// progress.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			File file = new File(path);
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			// A long, so done * 100 cannot overflow; as an int it would overflow past about 21 MB.
			long done = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				if (task != null && total > 0) {
					// Example: with total 10000, after one 4096-byte read, 409600 / 10000 gives
					// 40; the last read reaches 100.
					task.publishProgress((int) (done * 100 / total));
				}
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
