/*
 * Drives VideosActivity through Robolectric against a TestServer started in setUp. It covers list
 * display, refresh, previews and playing downloads on phone and large-screen configurations. The
 * other test classes share the static helpers: launch waits for the first adapter, row waits until
 * the list has drawn that position, and text reads a TextView. The large-screen tests use the
 * "large" qualifier, which gives the activity a YouTube view, a player and a video pane beside the
 * list.
 */
package com.zalbelio;

import static com.zalbelio.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbelio.activity.PreviewActivity;
import com.zalbelio.activity.VideoPlayActivity;
import com.zalbelio.activity.VideosActivity;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideosActivityTest {

	private TestServer server;

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
		// Storage is reported mounted, since the download test shows a click refusing when it is
		// removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static VideosActivity launch() {
		// setup runs create through resume, which starts the first LoadVideosTask. The adapter
		// appears only once the main looper runs onPostExecute, which waitFor does.
		VideosActivity activity = Robolectric.buildActivity(VideosActivity.class).setup().get();
		waitFor(() -> activity.adapter != null);
		return activity;
	}

	static View row(VideosActivity activity, int position) {
		ListView list = activity.findViewById(R.id.listViewVideos);
		// getChildAt counts drawn children only, so the wait also covers layout. A position must
		// be on screen to be found.
		waitFor(() -> list.getChildCount() > position);
		return list.getChildAt(position);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void launchShowsTheCatalogueWithPricesAndThumbnails() throws Exception {
		server.catalogue(server.video(1, "Free Download", "Swing", ""), server.video(2, "Paid", "Twist", "$1.99"));
		// Only thumb1 is served, so only the free row's thumbnail is checked.
		server.files.put("thumb1.png", Files.readAllBytes(Path.of("stubs/appserver/thumb1.png")));
		VideosActivity activity = launch();
		View free = row(activity, 0), paid = row(activity, 1);
		assertEquals("Swing", text(free, R.id.textViewTitle));
		// An empty price shows as Free, and a set price as "Price: " plus the value.
		assertEquals("Free", text(free, R.id.textViewPrice));
		assertTrue(free.findViewById(R.id.buttonDownload).isEnabled());
		assertEquals("Twist", text(paid, R.id.textViewTitle));
		assertEquals("About Twist", text(paid, R.id.textViewDescript));
		assertEquals("Price: $1.99", text(paid, R.id.textViewPrice));
		assertTrue(paid.findViewById(R.id.buttonDownload).isEnabled());
		ImageView thumbnail = free.findViewById(R.id.imageViewPhoto);
		waitFor(() -> thumbnail.getDrawable() != null);
		// Once the image arrives, showImage has hidden the spinner and shown the play icon.
		assertEquals(View.VISIBLE, free.findViewById(R.id.imageViewPlayBtn).getVisibility());
		assertEquals(View.INVISIBLE, free.findViewById(R.id.progressBar1).getVisibility());
	}

	@Test
	public void refreshShowsTheChangedCatalogue() {
		server.catalogue(server.video(1, "Free Download", "Swing", ""));
		VideosActivity activity = launch();
		// The new answer is set after launch, so only the refresh click can bring it in.
		server.catalogue(server.video(4, "Free Download", "Lunge", ""), server.video(5, "Paid", "Twist", "$2"));
		activity.refresh.performClick();
		waitFor(() -> activity.adapter.getCount() == 2);
		assertEquals("Lunge", text(row(activity, 0), R.id.textViewTitle));
		assertEquals("Price: $2", text(row(activity, 1), R.id.textViewPrice));
	}

	@Test
	public void previewOnAPhoneLoadsTheVideoInPreviewActivity() {
		server.catalogue(server.video(1, "Free Download", "Swing", ""));
		VideosActivity activity = launch();
		row(activity, 0).findViewById(R.id.buttonPreview).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
		// The link is passed unchanged, and PreviewActivity takes vid1 from it, leaving out the t
		// parameter.
		assertEquals("https://www.youtube.com/watch?v=vid1&t=1", intent.getStringExtra("link"));
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
		YouTubePlayer player = ((YouTubePlayerView) preview.findViewById(R.id.youtube_view)).getPlayer();
		assertEquals("vid1", player.getVideoId());
		assertTrue(player.isPlaying());
	}

	@Test
	@Config(qualifiers = "large")
	public void previewOnALargeScreenCuesTheVideoBesideTheList() {
		server.catalogue(server.video(1, "Free Download", "Swing", ""), server.video(2, "Free Download", "Lunge", ""));
		VideosActivity activity = launch();
		// On a large screen a thumbnail tap puts the video into the side player instead of
		// starting PreviewActivity, and records the row in youtubeClickedPosition.
		row(activity, 1).findViewById(R.id.imageViewPhoto).performClick();
		assertEquals("vid2", activity.player.getVideoId());
		assertEquals("Lunge", activity.name.getText().toString());
		assertEquals(View.VISIBLE, activity.youTubeView.getVisibility());
		assertEquals(1, activity.youtubeClickedPosition);
	}

	static void downloaded(VideosActivity activity, String path) {
		// Gives row 0 a path, as after a download, which turns its button from download into play.
		activity.adapter.getItem(0).setDownloadedPath(path);
		activity.adapter.notifyDataSetChanged();
	}

	@Test
	public void aDownloadedVideoOnAPhonePlaysInVideoPlayActivity() {
		server.catalogue(server.video(1, "Free Download", "Swing", ""));
		VideosActivity activity = launch();
		downloaded(activity, "/sdcard/ZalbeLio/Swing.3gp");
		row(activity, 0).findViewById(R.id.buttonDownload).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
		VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
		ShadowVideoView video = shadowOf((android.widget.VideoView) play.findViewById(R.id.videoViewVideo));
		assertEquals("/sdcard/ZalbeLio/Swing.3gp", video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	@Config(qualifiers = "large")
	public void aDownloadedVideoOnALargeScreenPlaysBesideTheList() {
		server.catalogue(server.video(1, "Free Download", "Swing", ""));
		VideosActivity activity = launch();
		// A YouTube video is loaded first, so the test can show that playing a download stops it
		// and hides the YouTube view.
		activity.player.loadVideo("vid1");
		downloaded(activity, "/sdcard/ZalbeLio/Swing.3gp");
		row(activity, 0).findViewById(R.id.buttonDownload).performClick();
		assertEquals("/sdcard/ZalbeLio/Swing.3gp", shadowOf(activity.videoView).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(activity.videoView).getCurrentVideoState());
		assertEquals(View.VISIBLE, activity.videoLayout.getVisibility());
		assertEquals(View.INVISIBLE, activity.youTubeView.getVisibility());
		assertFalse(activity.player.isPlaying());
		assertEquals("Swing", activity.name.getText().toString());
	}
}
