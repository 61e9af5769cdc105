/*
 * Boots VideosActivity under Robolectric and prints the list as drawn. It points the app at the
 * server named by the "server" system property, or at a local default port. It then pumps the
 * looper until every row's spinner is hidden and the list holds as many rows as the adapter. Only
 * then does it print each row's title, description, price, button state and whether a thumbnail
 * drew.
 */
package com.zalbelio;

import static com.zalbelio.TestServer.waitFor;

import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalbelio.activity.Constant;
import com.zalbelio.activity.VideosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app in Robolectric against the server stand-in and prints the list as the screen shows it.
 * Not part of the test run: mvn -q test -Dtest=StartApp (-Dserver=... for another address).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		// This is set before launch so the first load goes there. No TestServer is created here,
		// so something must already answer at that address.
		Constant.SERVER_URL = System.getProperty("server", "http://127.0.0.1:8080/appserver/");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		VideosActivity activity = VideosActivityTest.launch();
		ListView list = activity.findViewById(R.id.listViewVideos);
		waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				// A visible spinner means a thumbnail is still loading, so the wait goes on.
				if (list.getChildAt(i).findViewById(R.id.progressBar1).getVisibility() == View.VISIBLE) {
					return false;
				}
			}
			// This equality also fails while the list has drawn fewer rows than the adapter holds.
			return list.getChildCount() == activity.adapter.getCount();
		});
		System.out.println("\n" + list.getChildCount() + " videos on the screen:");
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			System.out.println(VideosActivityTest.text(row, R.id.textViewTitle) + " | "
					+ VideosActivityTest.text(row, R.id.textViewDescript) + " | "
					+ VideosActivityTest.text(row, R.id.textViewPrice) + " | download button "
					+ (row.findViewById(R.id.buttonDownload).isEnabled() ? "enabled" : "disabled") + " | thumbnail "
					+ (((ImageView) row.findViewById(R.id.imageViewPhoto)).getDrawable() != null ? "shown" : "not shown"));
		}
	}
}
