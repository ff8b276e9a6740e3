package com.quaviTor;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as the launcher would, under Robolectric, and prints the rows that its list shows. No test. */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		// There are no assertions, so this fails only if setup or reading a row throws.
		main activity = Robolectric.buildActivity(main.class).setup().get();
		ListView list = activity.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is cast to TextView, as the main row layout is expected to be.
			TextView row = (TextView) list.getAdapter().getView(i, null, list);
			System.out.println(row.getText());
		}
	}
}
