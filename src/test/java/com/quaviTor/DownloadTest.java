/*
 * Robolectric tests of saving episodes. One downloads through the player's download button and
 * re-downloads after a confirmation dialog. Another gets the failure toast for a file the server
 * lacks. A third saves a streamed episode through DownloadService, but only when the card has
 * enough room. Each test starts a local HTTP server and borrows MyStoreActivityTest's card setup
 * and cleanup. AsyncTask work runs inline, so a download completes within the click that starts
 * it.
 */
package com.quaviTor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.quaviTor.service.DownloadService;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** A file server on this machine, at the mp3URL that the build sets, serves xs/xs1.mp3 alone. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * getBytes uses the default charset on both the serving and the comparing side, so the bytes
	 * match.
	 */
	static final byte[] MP3 = "ID3 相声第一集".getBytes();
	HttpServer server;
	MyStoreActivityTest card = new MyStoreActivityTest();

	@Before
	public void setUp() throws Exception {
		// Runs AsyncTask work on the calling thread, so doInBackground, progress and the toast all
		// happen within the click.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Registers both streamed sources so that the player opened for episode 0 or episode 1 can
		// prepare them.
		MusicPlayerTest.media("xs/xs1.mp3", 65000);
		MusicPlayerTest.media("xs/xs2.mp3", 65000);
		card.makeCard();
		// A backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
		// Only this path has a handler; the server answers 404 for xs/xs2.mp3, which drives the
		// failure test.
		server.createContext("/xs/xs1.mp3", exchange -> {
			// Sending the exact length lets DownloadTask compute percentages, ending at 100.
			exchange.sendResponseHeaders(200, MP3.length);
			exchange.getResponseBody().write(MP3);
			exchange.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
		card.clearCard();
	}

	@Test
	public void theDownloadButtonSavesTheEpisodeAndAsksBeforeSavingItAgain() throws Exception {
		MusicPlayer activity = MusicPlayerTest.open(0);
		MusicPlayerTest.click(activity, R.id.mydownload);
		// Episode 0 is saved under its relative catalogue path, subfolder included.
		File saved = new File(Constant.sdCardMp3path + "xs/xs1.mp3");
		assertArrayEquals(MP3, Files.readAllBytes(saved.toPath()));
		// The last progress update is the one left on screen: all bytes of the known length give
		// 100.
		assertEquals("下载:100%", MusicPlayerTest.text(activity, R.id.percentTextView));
		assertEquals("相声第一集已保存到SD卡", ShadowToast.getTextOfLatestToast());

		// Truncating the file makes the second download visible: the bytes are back only if it
		// really ran again.
		Files.write(saved.toPath(), new byte[0]);
		MusicPlayerTest.click(activity, R.id.mydownload);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定重新下载相声第一集吗？", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the positive button posted to the main thread, including the download it
		// starts.
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(MP3, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void aFileThatTheServerLacksEndsInTheFailureToast() {
		// Episode 1 is xs/xs2.mp3, which the server does not serve.
		MusicPlayer activity = MusicPlayerTest.open(1);
		MusicPlayerTest.click(activity, R.id.mydownload);
		assertEquals("相声第二集下载失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aStreamedEpisodeIsSavedInTheBackgroundOnlyWithMoreThan30MBFree() throws Exception {
		// Blocks are 4096 bytes: 7680 of them are 30 MB, 7936 are 31 MB.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 7680, 7680);
		// With exactly 30 MB free (7680 × 4096 bytes / 1024 / 1024 = 30), no service starts, so
		// the limit is strict.
		MusicPlayer activity = MusicPlayerTest.open(0);
		assertNull(shadowOf(activity).getNextStartedService());

		// 7936 blocks are 31 MB, which is above the limit, so opening the episode starts the
		// service.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 7936, 7936);
		activity = MusicPlayerTest.open(0);
		Intent intent = shadowOf(activity).getNextStartedService();
		assertEquals("相声第一集", intent.getStringExtra("name"));
		// The IntentService handles the intent on its own worker thread, so the test must wait for
		// it.
		DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
		// Polls up to 100 × 50 ms = 5 s for stopSelf, which the IntentService calls after
		// onHandleIntent returns.
		for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
			Thread.sleep(50);
		}
		// This path saves under the episode name plus .mp3 at the top of the folder, not under the
		// catalogue's relative path.
		assertArrayEquals(MP3, Files.readAllBytes(new File(Constant.sdCardMp3path + "相声第一集.mp3").toPath()));
	}
}
