/*
 * Follows the download button through both paths in VideosActivity. Free videos are fetched by
 * DownloadVideoTask into videoFolder, and paid ones are bought through IabHelper, whose setPaid
 * switch decides whether a purchase yields a receipt. setUp serves a two-video catalogue, free at
 * position 0 and paid at 1, before launching. tearDown resets the static purchase switch and
 * isDownloading, which would otherwise carry into the next test. storedPath reads the store
 * directly, so a test can check what was persisted apart from what the list shows.
 */
package com.zalbelio;

import static com.zalbelio.TestServer.waitFor;
import static com.zalbelio.VideosActivityTest.launch;
import static com.zalbelio.VideosActivityTest.row;
import static com.zalbelio.VideosActivityTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;

import com.android.vending.billing.IabHelper;
import com.zalbelio.activity.Constant;
import com.zalbelio.activity.VideosActivity;
import com.zalbelio.database.Database;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadAndPurchaseTest {

	private TestServer server;
	private VideosActivity activity;

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server.catalogue(server.video(1, "Free Download", "Swing", ""), server.video(2, "Paid", "Twist", "$1.99"));
		activity = launch();
	}

	@After
	public void tearDown() {
		server.stop();
		IabHelper.setPaid(false);
		VideosActivity.isDownloading = false;
	}

	private String storedPath(int videoId) {
		Database db = new Database(activity);
		db.openDataBase();
		String path = db.getVideo(videoId).getDownloadedPath();
		db.close();
		return path;
	}

	private void clickDownload(int position) {
		row(activity, position).findViewById(R.id.buttonDownload).performClick();
	}

	@Test
	public void aFreeVideoDownloadsAndBecomesPlayable() throws Exception {
		// 300000 seeded random bytes span many reads, so progress is published several times
		// before the final bundle.
		byte[] video = new byte[300000];
		new Random(1).nextBytes(video);
		server.files.put("video1.3gp", video);
		clickDownload(0);
		// execute runs onPreExecute synchronously, so right after the click the row is already
		// marked and refresh disabled while the body is still being fetched.
		assertEquals("downloading", activity.adapter.getItem(0).getDownloadedPath());
		assertFalse(activity.refresh.isEnabled());
		assertEquals(1, Constant.running_task.size());

		waitFor(() -> text(row(activity, 0), R.id.textViewPrice).equals("INSTALLED"));
		File file = new File(activity.videoFolder, "Swing.3gp");
		// The file name is the trick name plus .3gp, and the bytes must match exactly.
		assertArrayEquals(video, Files.readAllBytes(file.toPath()));
		// After success the store holds the file path in place of the word downloading.
		assertEquals(file.getPath(), storedPath(1));
		assertEquals(100, activity.adapter.getItem(0).getProgress());
		assertEquals("Done", ShadowToast.getTextOfLatestToast());
		// Refresh is unlocked and isDownloading cleared after success, though DownloadVideoTask
		// itself does this only on failure.
		assertTrue(activity.refresh.isEnabled());
		assertFalse(VideosActivity.isDownloading);
		waitFor(() -> Constant.running_task.isEmpty());
		// A finished row's button shows the play drawable.
		assertEquals(R.drawable.btn_play_11, shadowOf(row(activity, 0).findViewById(R.id.buttonDownload).getBackground())
				.getCreatedFromResId());
	}

	@Test
	public void noNetworkOrNoStorageShowsAMessageAndStartsNothing() {
		// With no active network the click only shows a toast.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		clickDownload(0);
		assertEquals("Network not available", ShadowToast.getTextOfLatestToast());
		// Then, with storage removed, a second click gives a different toast. Neither click starts
		// a task or changes the row.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		clickDownload(0);
		assertEquals("sdcard is missing or currently not mounted. Cannot continue.", ShadowToast.getTextOfLatestToast());
		assertTrue(Constant.running_task.isEmpty());
		assertNull(activity.adapter.getItem(0).getDownloadedPath());
	}

	@Test
	public void aFailedDownloadLeavesTheRowFailed() {
		// No file is put in server.files, so the download gets a 404 and the task's failure path
		// runs.
		clickDownload(0);
		waitFor(() -> "failed".equals(activity.adapter.getItem(0).getDownloadedPath()));
		assertEquals("failed", storedPath(1));
		assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.refresh.isEnabled());
		// The download button is visible again after the failure.
		assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.buttonDownload).getVisibility());
	}

	@Test
	public void anUnpaidPurchaseLeavesTheRowAsItWas() {
		// setPaid is false here, so the purchase gives no receipt and the server is never asked.
		clickDownload(1);
		assertEquals("Purchase not completed", ShadowToast.getTextOfLatestToast());
		assertEquals("Price: $1.99", text(row(activity, 1), R.id.textViewPrice));
		assertFalse(server.posted.containsKey("AppStorePurchasedAndroid"));
	}

	@Test
	public void aPaidPurchaseWithAnAcceptedReceiptMakesTheRowPlayable() {
		IabHelper.setPaid(true);
		// The server hands this URL back for the purchase, and it becomes the row's path without
		// any download.
		String url = server.url("/files/video2.3gp");
		server.answers.put("AppStorePurchasedAndroid", "{\"response_status\":\"1\",\"downloadvideo_url\":\"" + url + "\"}");
		clickDownload(1);
		waitFor(() -> text(row(activity, 1), R.id.textViewPrice).equals("INSTALLED"));
		// The purchase posts product id app2, the appid the catalogue gave video 2.
		assertTrue(server.posted.get("AppStorePurchasedAndroid").contains("\"productId\":\"app2\""));
		assertEquals(url, storedPath(2));
		// A second click on the installed row starts an activity with that URL as downloaded_path
		// instead of buying again.
		clickDownload(1);
		assertEquals(url, shadowOf(activity).getNextStartedActivity().getStringExtra("downloaded_path"));
	}

	@Test
	public void aPaidPurchaseThatTheServerRefusesLeavesTheRowAsItWas() {
		IabHelper.setPaid(true);
		// A response_status of 0 makes GetPurchasedApi return null. onPostExecute then toasts and
		// restores the button.
		server.answers.put("AppStorePurchasedAndroid", "{\"response_status\":\"0\"}");
		clickDownload(1);
		waitFor(() -> "Could not get the purchased video".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Price: $1.99", text(row(activity, 1), R.id.textViewPrice));
		assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.buttonDownload).getVisibility());
		assertNull(storedPath(2));
	}
}
