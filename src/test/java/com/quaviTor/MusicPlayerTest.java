/*
 * Robolectric tests of the player screen: play, pause, seek, stepping between episodes and the
 * toasts at either end. Other tests cover leaving the screen, a source that cannot load, the timed
 * refresh, releasing on recreate, and a stream still preparing after destroy. The static helpers
 * (media, open, player, text, click) are shared with DownloadTest and MyStoreActivityTest. Every
 * test reaches the player by clicking through the catalogue, so episode indexes are positions in
 * its first directory.
 */
package com.quaviTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

	@Before
	public void setUp() {
		// As on a device, the prepared callback comes on the main thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Durations in ms: 65000 shows as 1:05; 3661000 is 3661 s, or 1 h 1 min 1 s, so it takes
		// the long 1:01:01 format; 1000 is one second.
		media("xs/xs1.mp3", 65000);
		media("xs/xs2.mp3", 3661000);
		media("xs/xs3.mp3", 1000);
	}

	/**
	 * The key must equal what the activity passes to setDataSource, mp3URL plus the relative file,
	 * or the shadow has no media info for it.
	 */
	static DataSource source(String file) {
		return DataSource.toDataSource(Constant.mp3URL + file);
	}

	static void media(String file, int duration) {
		// The second argument is the preparation delay; 0 makes preparation finish at once.
		ShadowMediaPlayer.addMediaInfo(source(file), new MediaInfo(duration, 0));
	}

	/** Clicks the episode in the first directory of the catalogue and opens the player that it starts. */
	static ActivityController<MusicPlayer> start(int episode) {
		main catalogue = Robolectric.buildActivity(main.class).setup().get();
		// Opens the first directory, then clicks the episode, which starts the player with the
		// intent read next.
		shadowOf(catalogue.getListView()).performItemClick(0);
		shadowOf(catalogue.getListView()).performItemClick(episode);
		Intent intent = shadowOf(catalogue).getNextStartedActivity();
		// setup() drives the activity through create, start and resume, so playback has begun when
		// it returns.
		return Robolectric.buildActivity(MusicPlayer.class, intent).setup();
	}

	static MusicPlayer open(int episode) {
		return start(episode).get();
	}

	static MediaPlayer player(MusicPlayer activity) {
		// Reads a private field by name, so renaming it in MusicPlayer breaks every test that uses
		// this helper.
		return ReflectionHelpers.getField(activity, "myMediaPlayer");
	}

	static String text(MusicPlayer activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void click(MusicPlayer activity, int id) {
		activity.findViewById(id).performClick();
		// Idles the main looper so that work the click posted is done before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean shows(ImageButton button, int icon) {
		// Drawables loaded from the same resource share a ConstantState, which tells which icon
		// the button shows.
		return button.getDrawable().getConstantState().equals(button.getContext().getDrawable(icon).getConstantState());
	}

	@Test
	public void playsPausesSeeksAndStepsThroughTheEpisodes() {
		MusicPlayer activity = open(0);
		assertEquals("相声第一集", text(activity, R.id.titleTextView));
		assertEquals("1:05", text(activity, R.id.totaltime));
		ImageView image = (ImageView) activity.findViewById(R.id.titleImage);
		// Expects a fixed colour at the top-left pixel of the title image.
		assertEquals(0xffc62828, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
		MediaPlayer mp = player(activity);
		assertTrue(mp.isPlaying());
		ImageButton pause = (ImageButton) activity.findViewById(R.id.pause);
		assertTrue(shows(pause, android.R.drawable.ic_media_pause));

		pause.performClick();
		assertFalse(mp.isPlaying());
		assertTrue(shows(pause, android.R.drawable.ic_media_play));
		pause.performClick();
		assertTrue(mp.isPlaying());

		SeekBar bar = (SeekBar) activity.findViewById(R.id.progress);
		// Calls the listener as a user drag would (fromUser true), moving to 30000 ms.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(30000, mp.getCurrentPosition());

		click(activity, R.id.next);
		assertEquals("相声第二集", text(activity, R.id.titleTextView));
		assertEquals(source("xs/xs2.mp3"), shadowOf(player(activity)).getDataSource());
		assertEquals("1:01:01", text(activity, R.id.totaltime));

		// From episode 2, the first click reaches the last episode and the second only shows the
		// toast, leaving episode 3 on screen.
		click(activity, R.id.next);
		click(activity, R.id.next);
		assertEquals("已经到最后一页", ShadowToast.getTextOfLatestToast());
		assertEquals("相声第三集", text(activity, R.id.titleTextView));
	}

	@Test
	public void prevStopsAtTheFirstEpisodeAndTheScreenCanBeLeft() {
		MusicPlayer activity = open(0);
		click(activity, R.id.prev);
		assertEquals("已经到第一页", ShadowToast.getTextOfLatestToast());

		// Back finishes the activity and releases the player, leaving the field null.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		assertNull(player(activity));

		activity = open(1);
		click(activity, R.id.mystore);
		assertEquals(MyStoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertNull(player(activity));
	}

	@Test
	public void aSourceThatFailsTwiceEndsInAToast() {
		// Every setDataSource on this source throws, so a retry fails too and the error toast
		// appears.
		ShadowMediaPlayer.addException(source("xs/xs3.mp3"), new IOException());
		open(2);
		assertEquals("Mp3文件加载失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void oneRefreshRunsAndTurningTheScreenReleasesThePlayer() {
		ActivityController<MusicPlayer> controller = start(0);
		MusicPlayer activity = controller.get();
		click(activity, R.id.next);
		click(activity, R.id.pause);
		TextView time = (TextView) activity.findViewById(R.id.currenttime);
		int shown = time.getVisibility();
		// One second of main-looper time must change the visibility of the current-time view while
		// paused.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNotEquals(shown, time.getVisibility());

		MediaPlayer mp = player(activity);
		// Taken before recreate because the new instance gets its own handler.
		Handler refresh = ReflectionHelpers.getField(activity, "myHandler");
		controller.recreate();
		// The old instance must have released its player (END) and removed its pending refresh
		// message, what 1.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
		assertFalse(refresh.hasMessages(1));
		assertTrue(player(controller.get()).isPlaying());
	}

	@Test
	public void anEpisodeStillBufferingWhenTheScreenIsLeftDoesNotPlay() {
		List<Runnable> buffering = new ArrayList<Runnable>();
		// Holds background work in a list instead of running it, so preparation is still pending
		// when the activity is destroyed.
		ShadowPausedAsyncTask.overrideExecutor(buffering::add);
		ActivityController<MusicPlayer> controller = start(0);
		MusicPlayer activity = controller.get();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		controller.pause().stop().destroy();
		// Finishing the held work after destroy must not bring back or start a player.
		buffering.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(player(activity));
	}
}
