/*
 * Exercises the server-call classes and Database directly, without an activity. Each test sets
 * JSON answers on a fresh TestServer, makes a call and reads the store back. setUp creates the
 * database before anything opens it, and storedVideos opens and closes around its query. The tests
 * pin down list order, stored prices and paths, that refused or failed answers leave stored data
 * alone, the fields posted for registration and purchase, and reads of pose tables filled with raw
 * SQL.
 */
package com.zalbelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zalbelio.apis.GetAboutApi;
import com.zalbelio.apis.GetPurchasedApi;
import com.zalbelio.apis.GetVideoApi;
import com.zalbelio.apis.PushNotificationApi;
import com.zalbelio.database.Database;
import com.zalbelio.model.PurchaseVideo;
import com.zalbelio.model.SubPoses;
import com.zalbelio.model.VideosData;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreAndServerCallsTest {

	private Context context;
	private Database db;
	private TestServer server;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		db = new Database(context);
		db.createDataBase();
		server = new TestServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private List<VideosData> storedVideos() {
		db.openDataBase();
		List<VideosData> videos = db.getAllVideos();
		db.close();
		return videos;
	}

	@Test
	public void catalogueLandsInPositionOrderWithPricesAndRefreshKeepsDownloadedRow() {
		server.catalogue(server.video(12, "Paid", "Twist", "$1.99"), server.video(3, "Free Download", "Swing", ""));
		// call returns 1 for an accepted list. Ids 12 and 3 arrive in that order but come back by
		// position, which equals id here, so Swing comes first.
		assertEquals(1, new GetVideoApi(context).call());
		List<VideosData> videos = storedVideos();
		assertEquals(2, videos.size());
		assertEquals("Swing", videos.get(0).getTrickName());
		assertEquals(3, videos.get(0).getVideoId());
		assertEquals("Free Download", videos.get(0).getVideoType());
		// The stored video field holds the thumbnail URL and purchased_video holds the file URL,
		// as TestServer.video builds them.
		assertEquals(server.url("/files/thumb3.png"), videos.get(0).getVideo());
		assertEquals(server.url("/files/video3.3gp"), videos.get(0).getPurchasedVideo());
		assertEquals("Twist", videos.get(1).getTrickName());
		assertEquals("$1.99", videos.get(1).getPrice());
		db.openDataBase();
		assertEquals("$1.99", db.getVideo(12).getPrice());
		// An unknown id gives null rather than throwing.
		assertNull(db.getVideo(99));
		// Puts a path on row 3, as after a download, so the refresh below can show the path
		// survives.
		db.updateVideo(3, "/sdcard/Swing.3gp");
		db.close();

		// This catalogue renames id 3 and swaps 12 for 5. Row 3 keeps its old name and its path,
		// 12 is gone, and Lunge follows, so there are still two rows.
		server.catalogue(server.video(3, "Free Download", "Swing renamed", ""), server.video(5, "Free Download", "Lunge", ""));
		new GetVideoApi(context).call();
		videos = storedVideos();
		assertEquals(2, videos.size());
		assertEquals("Swing", videos.get(0).getTrickName());
		assertEquals("/sdcard/Swing.3gp", videos.get(0).getDownloadedPath());
		assertEquals("Lunge", videos.get(1).getTrickName());
	}

	@Test
	public void refusedOrMissingAnswersChangeNothing() {
		server.catalogue(server.video(1, "Free Download", "Swing", ""));
		new GetVideoApi(context).call();
		// A response_status of 0 leaves the stored list as it was.
		server.answers.put("videolist", "{\"response_status\":\"0\"}");
		new GetVideoApi(context).call();
		assertEquals("Swing", storedVideos().get(0).getTrickName());

		// With the server stopped the call fails and returns 0, and the stored row stays.
		server.stop();
		assertEquals(0, new GetVideoApi(context).call());
		assertEquals(1, storedVideos().size());
	}

	@Test
	public void aboutTextIsStoredAndReadBack() {
		server.answers.put("aboutus", "{\"response_status\":\"1\",\"result\":{\"description\":\"Old\"}}");
		new GetAboutApi(context).call();
		// The later answer is the one getAboutus reads back, and call returns 1.
		server.answers.put("aboutus", "{\"response_status\":\"1\",\"result\":{\"description\":\"Train with us\"}}");
		assertEquals(1, new GetAboutApi(context).call());
		db.openDataBase();
		assertEquals("Train with us", db.getAboutus().getDesc());
		db.close();
	}

	@Test
	public void acceptedReceiptStoresTheUrlAndRefusalReturnsNull() {
		server.catalogue(server.video(7, "Paid", "Twist", "$1.99"));
		new GetVideoApi(context).call();
		server.answers.put("AppStorePurchasedAndroid", "{\"response_status\":\"0\"}");
		// A refused receipt gives null and stores nothing on the video.
		assertNull(new GetPurchasedApi(context, "receipt", 7).call());
		assertNull(storedVideos().get(0).getDownloadedPath());

		server.answers.put("AppStorePurchasedAndroid",
				"{\"response_status\":\"1\",\"downloadvideo_url\":\"http://host/twist.3gp\"}");
		assertEquals("http://host/twist.3gp", new GetPurchasedApi(context, "the receipt", 7).call());
		// The receipt is posted as ReceiptData. Posted bodies are URL-decoded, so the space in the
		// receipt appears as is.
		assertTrue(server.posted.get("AppStorePurchasedAndroid").contains("ReceiptData=the receipt"));
		// An accepted answer writes the URL into the video's downloaded path, the same field a
		// finished download fills.
		assertEquals("http://host/twist.3gp", storedVideos().get(0).getDownloadedPath());
	}

	@Test
	public void deviceRegistrationPostsItsFields() {
		// PushNotificationApi reads the token from the "pref" shared preferences under RegId and
		// posts it as devicetoken.
		context.getSharedPreferences("pref", 0).edit().putString("RegId", "token42").commit();
		server.answers.put("userdeviceinfo", "{\"response_status\":\"1\"}");
		assertEquals(1, new PushNotificationApi(context).call());
		String posted = server.posted.get("userdeviceinfo");
		assertTrue(posted, posted.contains("devicetype=android"));
		assertTrue(posted, posted.contains("appname=ZalbeLio"));
		assertTrue(posted, posted.contains("appversion=1.0"));
		assertTrue(posted, posted.contains("devicetoken=token42"));
	}

	@Test
	public void posesSubPosesAndImageSequencesReadBack() {
		// The pose tables are filled with raw SQL straight into ZalbeLio.db, which setUp created.
		SQLiteDatabase sql = SQLiteDatabase.openDatabase(context.getDatabasePath("ZalbeLio.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		sql.execSQL("INSERT INTO poses VALUES (1, 'p.png', 'Standing')");
		sql.execSQL("INSERT INTO subPoses VALUES (1, 10, 's.png', 'Lunge', 'Step forward')");
		sql.execSQL("INSERT INTO subPoses VALUES (2, 20, 't.png', 'Other', 'x')");
		sql.execSQL("INSERT INTO posesImageSequence VALUES (10, 'lunge_a')");
		sql.execSQL("INSERT INTO posesImageSequence VALUES (10, 'lunge_b')");
		sql.close();

		db.openDataBase();
		assertEquals("Standing", db.getAllPoses().get(0).getTitle());
		// Only the sub-pose with posesid 1 comes back, and the one under 2 is left out.
		List<SubPoses> subPoses = db.getAllSubPoses(1);
		assertEquals(1, subPoses.size());
		assertEquals(10, subPoses.get(0).getId());
		assertEquals("Step forward", subPoses.get(0).getDesc());
		// Image names for id 10 come back in the order inserted, so index 1 is lunge_b.
		assertEquals("lunge_b", db.getPosesImage(10).get(1).getImageName());
		db.close();
	}

	@Test
	public void purchaseRecordIsAddedSetAndRead() {
		db.openDataBase();
		// A record added with flag 0 reads back 0 until setPurchage makes it 1.
		db.addPurchaseVideo(new PurchaseVideo("app3", 0));
		assertEquals(0, db.isPurchage("app3"));
		db.setPurchage("app3");
		assertEquals(1, db.isPurchage("app3"));
		db.close();
	}
}
