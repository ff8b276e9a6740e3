/*
 * Plays one track from a local copy or a remote stream and lets the user step through a list
 * handed over by the starting intent. onCreate binds views and listeners, builds the refresh
 * handler, then calls playAudio, which releases the old player and either prepares the local file
 * at once or runs PlayTask to prepare the remote URL. Both routes go through setPath, whose
 * prepared listener installs the new player as myMediaPlayer and starts playback. The pause
 * button, the seek bar and the refresh loop all act on myMediaPlayer, which is null between a
 * release and the next prepare.
 */
package com.quaviTor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Bean.LoseWeight;
import com.download.DownloadTask;
import com.musicBean.CheckWork;
import com.uilt.MusicUtils;
import com.uilt.Utils;
import com.quaviTor.service.DownloadService;

import java.io.File;
import java.util.List;

public class MusicPlayer extends Activity {

	/**
	 * Counts consecutive failed prepares in setPath; a success resets it to 0.
	 */
	private int failplaysize;
	/**
	 * Relative track path, appended to both sdCardMp3path and mp3URL; prev and next rewrite it.
	 */
	private String fileurl;
	private SeekBar progress;
	private TextView totaltime;
	private TextView currenttime;
	private Handler myHandler;
	private MediaPlayer myMediaPlayer;
	/**
	 * Last nonzero playback position in milliseconds, shown as text and on the bar.
	 */
	private int curPosition;
	private String name;
	ImageButton mPauseButton;
	private ImageView titleImage;
	private TextView titleTextView;
	public TextView percentTextView;
	private Uri uri;
	private String url;
	private Button mystore;
	private Button mydownload;
	private String image;
	private ImageButton prev;
	private ImageButton next;
	CheckWork checked = new CheckWork();
	int failsizee = 0;
	/**
	 * Entry i belongs to track number i + 1 when prev and next look up a name and image.
	 */
	private List<LoseWeight> loseInfo = null;
	private LoseWeight lose = null;

	/**
	 * List size, parsed from a string extra; next stops when the current number reaches it.
	 */
	private int loseInfoSize;

	/**
	 * Runs on the main thread once a player is prepared: a screen already destroyed releases it;
	 * otherwise it replaces any earlier player, sets the bar range in milliseconds, (re)starts the
	 * once-a-second refresh, starts playback and, when no local copy exists and the card reports
	 * more than 30 MB free, queues a background download of the same url.
	 */
	private MediaPlayer.OnPreparedListener mediaPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			if (isDestroyed()) {
				mp.release();
				return;
			}
			relasePlayer();
			myMediaPlayer = mp;
			progress.setMax(myMediaPlayer.getDuration());
			myHandler.removeMessages(1);
			myHandler.sendEmptyMessage(1);
			myMediaPlayer.start();
			setPauseButtonImage();
			totaltime.setText(MusicUtils.makeTimeString(MusicPlayer.this, (myMediaPlayer.getDuration()) / 1000));
			String files = Constant.sdCardMp3path + name + ".mp3";
			File file = new File(files);
			boolean exists = file.exists();
			long mb = Utils.readSDCardMB();
			if (!exists && mb > 30) {
				System.out.println("----------" + url);
				Intent intent = new Intent(MusicPlayer.this, DownloadService.class);
				intent.setAction("add_to_download");
				intent.putExtra("name", name);
				intent.putExtra("url", url);
				intent.putExtra("isfront", false);
				startService(intent);
			}
		}
	};
	private SeekBar.OnSeekBarChangeListener seekbarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		// Only drags by the user seek; the refresh loop's setProgress arrives with fromUser false,
		// so it never seeks the player back. Values are milliseconds because onPrepared sets the
		// bar maximum to the duration.
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				myMediaPlayer.seekTo(progress);
			}
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	/**
	 * Nothing happens while no player is installed, for example during a remote prepare;
	 * exceptions from the player are swallowed.
	 */
	private void doPauseResume() {
		try {
			if (myMediaPlayer != null) {
				if (myMediaPlayer.isPlaying()) {
					myMediaPlayer.pause();
				} else {
					myMediaPlayer.start();
				}
				setPauseButtonImage();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Must run before a prepared player arrives, because onPrepared sends message 1 to myHandler.
	 */
	public void init() {
		// Message 1 refreshes the time and bar and posts itself again after 1000 ms, so one
		// sendEmptyMessage starts a loop that runs until the message is removed.
		myHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					try {
						countTime();
					} catch (Exception e) {
						e.printStackTrace();
					}
					progress.setProgress(curPosition);
					myHandler.sendEmptyMessageDelayed(1, 1000);
					break;
				}
			}

			private void countTime() {
				if (myMediaPlayer != null) {
					// A zero position is ignored, so the bar and label keep the last value instead
					// of jumping to the start.
					if (myMediaPlayer.getCurrentPosition() != 0) {
						curPosition = myMediaPlayer.getCurrentPosition();
					}
					currenttime.setText(MusicUtils.makeTimeString(MusicPlayer.this, curPosition / 1000));
					if (myMediaPlayer.isPlaying()) {
						currenttime.setVisibility(View.VISIBLE);
					} else {
						// While paused, the label is toggled on each tick, so the time blinks once
						// a second.
						int vis = currenttime.getVisibility();
						currenttime.setVisibility((vis == View.INVISIBLE) ? View.VISIBLE : View.INVISIBLE);
					}
				}
			}
		};

	}

	/**
	 * Views must be bound and init run before playAudio, which sets the title and button
	 * visibility and whose prepared callback uses the handler.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		bindViews();
		bindevents();
		mydownload.setOnClickListener(new DownloadMp3()); // 下载
		mystore.setOnClickListener(new MyStoreMp3());
		Intent itent = getIntent();
		loseInfo = (List<LoseWeight>) this.getIntent().getExtras().getSerializable("list");
		LoseWeight loseweight = (LoseWeight) itent.getSerializableExtra("loseweight");
		name = loseweight.getName();
		fileurl = loseweight.getFile();
		image = itent.getStringExtra("titleImg");
		// The size comes as a string, as MyStoreActivity sends it; parseInt throws if it is
		// missing or not a number.
		loseInfoSize = Integer.parseInt(itent.getStringExtra("loseInfoSize"));
		init();
		playAudio(fileurl);
	}

	/**
	 * Removing message 1 ends the refresh loop so it stops rescheduling itself after the screen is
	 * gone.
	 */
	protected void onDestroy() {
		relasePlayer();
		myHandler.removeMessages(1);
		super.onDestroy();
	}

	/**
	 * Asks before downloading a track again; confirming runs DownloadTask with the relative path
	 * and name, cancelling only closes the dialog.
	 */
	private Dialog buildDialog1(Context t, final String fileurl1, final String musicName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(t);
		builder.setIcon(R.drawable.download);
		builder.setTitle("确定重新下载" + musicName + "吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				new DownloadTask(MusicPlayer.this).execute(fileurl1, musicName);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		return builder.create();
	}

	class DownloadMp3 implements OnClickListener {
		public void onClick(View v) {
			// Checks the same local path playAudio uses, so an existing copy needs confirmation
			// first.
			String files = Constant.sdCardMp3path + fileurl;
			File file = new File(files);
			boolean exists = file.exists();
			if (exists) {
				buildDialog1(MusicPlayer.this, fileurl, name).show();
			} else {
				new DownloadTask(MusicPlayer.this).execute(fileurl, name);
			}
		}
	}

	class MyStoreMp3 implements View.OnClickListener {
		public void onClick(View arg0) {
			// The player is released before finish so playback stops when the store screen opens.
			relasePlayer();
			Intent inte = new Intent(MusicPlayer.this, MyStoreActivity.class);
			startActivity(inte);
			finish();
		}
	}

	private void bindViews() {
		setContentView(R.layout.player_activity);
		progress = (SeekBar) findViewById(R.id.progress);
		currenttime = (TextView) findViewById(R.id.currenttime);
		totaltime = (TextView) findViewById(R.id.totaltime);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		percentTextView = (TextView) findViewById(R.id.percentTextView);
		titleImage = (ImageView) findViewById(R.id.titleImage);
		mystore = (Button) findViewById(R.id.mystore);
		mydownload = (Button) findViewById(R.id.mydownload);
		mPauseButton = (ImageButton) findViewById(R.id.pause);
		prev = (ImageButton) findViewById(R.id.prev);
		next = (ImageButton) findViewById(R.id.next);
	}

	private void bindevents() {
		prev.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String preurl = fileurl;
				// The number is read from index 2 * indexOf("/") + 1 up to the last dot, and the
				// prefix is all text before that index; for "ab/ab7.mp3" the slash is at 2, the
				// number starts at 5, giving number 7 and prefix "ab/ab".
				String old_mp3 = preurl.substring(preurl.indexOf("/") * 2 + 1, preurl.lastIndexOf("."));

				int new_mp3 = Integer.parseInt(old_mp3) - 1;
				String old_mp3_name = preurl.substring(0, preurl.indexOf("/") * 2 + 1);
				// Numbering starts at 1, so stepping back from track 1 gives 0 and stops with a
				// toast.
				if (new_mp3 == 0) {
					Toast.makeText(MusicPlayer.this, "已经到第一页", Toast.LENGTH_LONG).show();
				} else {
					String new_viedo_mp3 = old_mp3_name + new_mp3 + ".mp3";
					fileurl = new_viedo_mp3;
					// With the example, number 6 reads list index 5 and plays "ab/ab6.mp3".
					lose = loseInfo.get(new_mp3 - 1);
					name = lose.getName();
					image = lose.getImg();
					playAudio(fileurl);
				}
			}

		});

		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String nexturl = fileurl;
				String old_mp3 = nexturl.substring(nexturl.indexOf("/") * 2 + 1, nexturl.lastIndexOf("."));
				int new_mp3 = Integer.parseInt(old_mp3) + 1;
				String old_mp3_name = nexturl.substring(0, nexturl.indexOf("/") * 2 + 1);
				// With loseInfoSize 5 and current track 5, new_mp3 is 6 and 6 - 1 equals 5, so the
				// toast shows instead of reading past the list.
				if ((new_mp3 - 1) == loseInfoSize) {
					Toast.makeText(MusicPlayer.this, "已经到最后一页", Toast.LENGTH_LONG).show();
				} else {
					String new_viedo_mp3 = old_mp3_name + new_mp3 + ".mp3";
					fileurl = new_viedo_mp3;
					// From track 4 the new number is 5 and get(4) returns the last of five
					// entries.
					lose = loseInfo.get(new_mp3 - 1);
					name = lose.getName();
					image = lose.getImg();
					playAudio(fileurl);
				}
			}

		});

		mPauseButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				doPauseResume();
			}
		});

		progress.setOnSeekBarChangeListener(seekbarChangeListener);

	}

	/**
	 * A local copy under sdCardMp3path plays straight from the file and hides prev/next;
	 * otherwise the remote URL is prepared in PlayTask.
	 */
	private void playAudio(String fileurl) {
		// Releasing first stops the old track right away, even while a remote prepare is still
		// pending.
		relasePlayer();
		String files = Constant.sdCardMp3path + fileurl;
		File file = new File(files);
		boolean exists = file.exists();
		if (exists) {
			url = "file://" + files;
			titleTextView.setText(name);
			setPath(url);
			// Stepping is hidden while a local copy plays.
			prev.setVisibility(View.GONE);
			next.setVisibility(View.GONE);
		} else {
			url = Constant.mp3URL + fileurl;
			titleTextView.setText(name);
			new PlayTask(MusicPlayer.this).execute();
		}
		/* below is imageview */
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		// be is the height divided by 300, clamped to at least 1; a fresh Options has outHeight 0,
		// so be becomes 1 and the asset decodes at full size.
		int be = (int) (options.outHeight / (float) 300);
		if (be <= 0)
			be = 1;
		options.inSampleSize = be;
		Bitmap btp = null;
		try {
			// A failed decode is only logged, leaving btp null, which clears the image.
			btp = BitmapFactory.decodeStream(getAssets().open(image), null, options);
		} catch (Exception e) {
			e.printStackTrace();
		}
		titleImage.setImageBitmap(btp);
		/* below is the end of imageview */
	}

	/**
	 * 返回退出操作
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Back releases the player and finishes, and the event is reported as handled; other keys
		// get the default behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			relasePlayer();
			finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private void relasePlayer() {
		if (myMediaPlayer != null) {
			// Reset then release; setting the field to null makes every null check treat it as no
			// player and makes repeated calls do nothing.
			myMediaPlayer.reset();
			myMediaPlayer.release();
			myMediaPlayer = null;
		}
	}

	/**
	 * Prepares a new player of its own, also on PlayTask's worker; onPrepared hands it to
	 * myMediaPlayer on the main thread, so the worker never touches the player the screen uses.
	 */
	public void setPath(String uriString) {
		MediaPlayer player = new MediaPlayer();
		try {
			uri = Uri.parse(uriString);
			player.setOnPreparedListener(mediaPreparedListener);
			player.setOnErrorListener(new OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Shows a load failure message in the title; returning false reports the error
					// as not handled.
					titleTextView.setText("不好意思，加载铃声失败");
					return false;
				}
			});
			player.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					// At 100 percent the buffer label is hidden; below that it shows the current
					// percentage next to the title.
					if (percent >= 100) {
						titleTextView.setText(name);
						percentTextView.setVisibility(TextView.GONE);
					} else {
						percentTextView.setVisibility(TextView.VISIBLE);
						titleTextView.setText(name);
						percentTextView.setText("缓冲:" + percent + "%");
					}
				}
			});
			player.setDataSource(this, uri);
			// prepare blocks until the source is ready, which is why remote sources are prepared
			// inside PlayTask.
			player.prepare();
			failplaysize = 0;
		} catch (Exception ex) {
			// The failed player is released and the call retries once by recursion; when the count
			// reaches 2 a toast reports the failure.
			player.release();
			failplaysize++;
			if (failplaysize < 2) {
				setPath(uriString);
			} else {
				Toast.makeText(this, "Mp3文件加载失败", Toast.LENGTH_LONG).show();
			}
		}

	}

	private void enablebuttons() {
		mPauseButton.setEnabled(true);
	}

	private void disablebuttons() {
		// PlayTask disables the pause button before a remote prepare and onPostExecute enables it
		// again only on success.
		mPauseButton.setEnabled(false);
	}

	private void setPauseButtonImage() {
		try {
			if (myMediaPlayer != null && myMediaPlayer.isPlaying()) {
				mPauseButton.setImageResource(android.R.drawable.ic_media_pause);
			} else {
				mPauseButton.setImageResource(android.R.drawable.ic_media_play);
			}
		} catch (Exception e) {
		}
	}

	public class PlayTask extends AsyncTask<String, String, Void> {
		private ProgressDialog progressDialog = null;
		/**
		 * Set in doInBackground and read in onPostExecute to decide whether to re-enable the
		 * button.
		 */
		private int isdown; // 100 on success, -100 on failure
		Context curcontext;

		public PlayTask(Context context) {
			this.curcontext = context;
		}

		@Override
		public void onPreExecute() {
			titleTextView.setText("正在为您缓冲,请稍候！");
			super.onPreExecute();
			disablebuttons(); // 禁用按钮
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		public Void doInBackground(String... params) {
			try {
				setPath(url);
				isdown = 100;
			} catch (Exception e) {
				isdown = -100;
				e.printStackTrace();
				this.publishProgress("对不起,请检查网络连接！");
				try {
					// The 1500 ms pause keeps the network message visible before onPostExecute
					// puts the track name back.
					Thread.sleep(1500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			titleTextView.setText(values[0]);
		}

		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			titleTextView.setText(name);
			if (isdown > 0) {
				enablebuttons();
			}
		}
	}

}
