/*
 * Robolectric test of the catalogue screen. It lists the top-level directories, opens one, and
 * goes back with the back key. At the top level, back shows a dialog, and the activity finishes
 * only after the positive button.
 */
package com.quaviTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * Appends each row's text followed by ";". Each row is built without a recycled view and cast
	 * straight to TextView, so every row's root view must be a TextView.
	 */
	static String names(ListView list) {
		String names = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names += ((TextView) list.getAdapter().getView(i, null, list)).getText() + ";";
		}
		return names;
	}

	@Test
	public void browsesDirectoriesAndAsksBeforeLeaving() {
		main activity = Robolectric.buildActivity(main.class).setup().get();
		ListView list = activity.getListView();
		assertEquals("相声;鬼故事;", names(list));

		// Row 1 is the second directory; clicking it replaces the list with that directory's
		// episodes.
		shadowOf(list).performItemClick(1);
		assertEquals("鬼故事第一集;鬼故事第二集;鬼故事第三集;", names(activity.getListView()));

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Inside a directory, the back key is consumed (true) and shows the parent level instead
		// of leaving.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("相声;鬼故事;", names(activity.getListView()));

		// At the top level, a full down-and-up back press brings up the dialog, and the activity
		// keeps running until the dialog is answered.
		activity.dispatchKeyEvent(back);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(activity.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the button click posted, so finish() takes effect before the check.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
