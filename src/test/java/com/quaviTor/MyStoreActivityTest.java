/*
 * Robolectric tests of the downloads screen. It scans the mp3 folder on the card, subfolders
 * included, and shows one grid cell per file. Clicking a cell plays that file from the card with
 * prev and next hidden, and an empty folder gives a toast. makeCard and clearCard make and remove
 * that folder on the host file system and are reused by DownloadTest.
 */
package com.quaviTor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MyStoreActivityTest {
	/**
	 * Records whether /sdcard existed before, which decides how much clearCard removes.
	 */
	boolean hadCard;

	/** Makes Constant.sdCardMp3path on this machine; clearCard removes what the tests added. */
	@Before
	public void makeCard() {
		hadCard = new File("/sdcard").exists();
		new File(Constant.sdCardMp3path).mkdirs();
	}

	@After
	public void clearCard() {
		// If /sdcard was already there, only the mp3 folder goes; otherwise the whole /sdcard tree
		// this class created is removed.
		delete(new File(hadCard ? Constant.sdCardMp3path : "/sdcard"));
	}

	/**
	 * Deletes depth-first because File.delete fails on a non-empty directory; listFiles returns
	 * null for a plain file, which ends the recursion.
	 */
	static void delete(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				delete(child);
			}
		}
		file.delete();
	}

	@Test
	public void listsTheSavedEpisodesAndPlaysOneFromTheCard() throws Exception {
		File top = new File(Constant.sdCardMp3path + "相声第一集.mp3");
		File inFolder = new File(Constant.sdCardMp3path + "xs/xs3.mp3");
		inFolder.getParentFile().mkdirs();
		// One byte is enough, since only names and paths are read.
		Files.write(top.toPath(), new byte[1]);
		Files.write(inFolder.toPath(), new byte[1]);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://" + inFolder), new MediaInfo(1000, 0));

		MyStoreActivity activity = Robolectric.buildActivity(MyStoreActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.showgridlist);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			names.add(((TextView) cell.findViewById(R.id.itemText)).getText().toString());
		}
		// Sorted because listFiles returns files in no fixed order.
		Collections.sort(names);
		// Names drop the .mp3 suffix, and a file in a subfolder appears under its own name.
		assertEquals(Arrays.asList("xs3", "相声第一集"), names);

		shadowOf(grid).performItemClick(names.indexOf("xs3"));
		MusicPlayer player = Robolectric.buildActivity(MusicPlayer.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals(DataSource.toDataSource("file://" + inFolder), shadowOf(MusicPlayerTest.player(player)).getDataSource());
		assertEquals("xs3", MusicPlayerTest.text(player, R.id.titleTextView));
		assertEquals(View.GONE, player.findViewById(R.id.prev).getVisibility());
		assertEquals(View.GONE, player.findViewById(R.id.next).getVisibility());
	}

	@Test
	public void anEmptyCardShowsAToast() {
		// The folder exists but holds no mp3 files, so the scan finds nothing and the toast shows.
		Robolectric.buildActivity(MyStoreActivity.class).setup();
		assertEquals("暂时没有下载Mp3信息", ShadowToast.getTextOfLatestToast());
	}
}
