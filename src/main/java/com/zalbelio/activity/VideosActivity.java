/*
 * Shows the video catalogue and starts previews, downloads and purchases from it. onCreate creates
 * the local database. LoadVideosTask then runs the server calls off the UI thread and, back on it,
 * builds a fresh VideoListItemAdapter from everything stored, so the list shows the store even
 * when a call failed. The adapter, the refresh button, the views and the isDownloading flag are
 * public, and DownloadVideoTask and the tests read and change them. The player stays null until
 * initialization succeeds, which happens only where the layout has a YouTube view.
 */
package com.zalbelio.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.vending.billing.IabHelper;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.zalbelio.R;
import com.zalbelio.adapter.VideoListItemAdapter;
import com.zalbelio.apis.GetAboutApi;
import com.zalbelio.apis.GetPurchasedApi;
import com.zalbelio.apis.GetVideoApi;
import com.zalbelio.apis.PushNotificationApi;
import com.zalbelio.database.Database;
import com.zalbelio.model.VideosData;

import java.io.File;
import java.io.IOException;

public class VideosActivity extends Activity implements
		YouTubePlayer.OnInitializedListener {

	/**
	 * Static, so it outlives the activity. DownloadVideoTask sets it when a download starts and
	 * clears it on failure.
	 */
	public static boolean isDownloading = false;

	public int lastClickedPosition, youtubeClickedPosition,
			videoClickedPosition;
	// large screens only: the preview and the downloaded video play beside the list
	public YouTubePlayerView youTubeView;
	public YouTubePlayer player;
	public View videoLayout;
	public VideoView videoView;
	public TextView name, desc;
	public Button refresh;
	public String videoFolder;
	public VideoListItemAdapter adapter;
	ListView listView;
	Database db;
	IabHelper billing = new IabHelper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videos);
		listView = (ListView) findViewById(R.id.listViewVideos);
		refresh = (Button) findViewById(R.id.buttonRefresh);
		youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
		videoLayout = findViewById(R.id.RelativeLayoutVideo);
		videoView = (VideoView) findViewById(R.id.videoView1);
		name = (TextView) findViewById(R.id.textViewName);
		desc = (TextView) findViewById(R.id.textViewDesc);
		if (youTubeView != null) {
			// Only the large layout has this view, and initialization ends asynchronously in
			// onInitializationSuccess.
			youTubeView.initialize(Constant.DEVELOPER_KEY, this);
		}
		videoFolder = new File(Environment.getExternalStorageDirectory(),
				"ZalbeLio").getPath();

		db = new Database(this);
		try {
			// This must run before any openDataBase. An IOException is only printed, and loading
			// goes on.
			db.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}

		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new LoadVideosTask().execute(false);
			}
		});
		// The first load also registers the device and fetches the about text. The refresh click
		// passes false, which fetches only the video list.
		new LoadVideosTask().execute(true);
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider,
			YouTubePlayer youTubePlayer, boolean wasRestored) {
		player = youTubePlayer;
	}

	// buys a paid video, then asks the server for its download URL
	public void inApp(String appid, final int position,
			final ProgressBar progressBar, final Button button) {
		// A null receipt means the purchase did not finish, and the row stays untouched. Otherwise
		// the item is looked up by position in the adapter current at that moment, and the receipt
		// goes to the server off the UI thread.
		billing.launchPurchaseFlow(appid,
				new IabHelper.OnIabPurchaseFinishedListener() {

					@Override
					public void onIabPurchaseFinished(final String receipt) {
						if (receipt == null) {
							Toast.makeText(VideosActivity.this,
									"Purchase not completed",
									Toast.LENGTH_SHORT).show();
							return;
						}
						progressBar.setVisibility(View.VISIBLE);
						button.setVisibility(View.INVISIBLE);
						final VideosData video = adapter.getItem(position);
						new AsyncTask<Void, Void, String>() {

							@Override
							protected String doInBackground(Void... params) {
								return new GetPurchasedApi(VideosActivity.this,
										receipt, video.getVideoId()).call();
							}

							@Override
							protected void onPostExecute(String url) {
								progressBar.setVisibility(View.INVISIBLE);
								button.setVisibility(View.VISIBLE);
								if (url == null) {
									Toast.makeText(VideosActivity.this,
											"Could not get the purchased video",
											Toast.LENGTH_SHORT).show();
								} else {
									// The returned URL becomes the row's path with no file
									// downloaded, so the row then plays straight from the server.
									video.setDownloadedPath(url);
									adapter.notifyDataSetChanged();
								}
							}
						}.execute();
					}
				});
	}

	// fetches from the server, then shows what the store holds
	private class LoadVideosTask extends AsyncTask<Boolean, Void, Void> {

		@Override
		protected Void doInBackground(Boolean... firstLoad) {
			if (firstLoad[0]) {
				new PushNotificationApi(VideosActivity.this).call();
				new GetAboutApi(VideosActivity.this).call();
			}
			new GetVideoApi(VideosActivity.this).call();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Each load builds a new adapter and sets it, instead of updating the old one.
			db.openDataBase();
			adapter = new VideoListItemAdapter(VideosActivity.this,
					R.layout.videos_row, db.getAllVideos());
			db.close();
			listView.setAdapter(adapter);
		}
	}
}
