/*
 * Shows one YouTube video on its own screen. onCreate hands the player view the key and this
 * activity as listener, and onInitializationSuccess then loads the id that
 * VideoListItemAdapter.getVideoIdFromUrl takes from the intent's "link" extra.
 */
package com.zalbelio.activity;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.zalbelio.R;
import com.zalbelio.adapter.VideoListItemAdapter;

public class PreviewActivity extends Activity implements
		YouTubePlayer.OnInitializedListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_youtube);
		YouTubePlayerView youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
		youTubeView.initialize(Constant.DEVELOPER_KEY, this);
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider,
			YouTubePlayer player, boolean wasRestored) {
		// A restored player keeps what it had, so the video is loaded only on a fresh start.
		if (!wasRestored) {
			player.loadVideo(VideoListItemAdapter.getVideoIdFromUrl(getIntent()
					.getStringExtra("link")));
		}
	}
}
