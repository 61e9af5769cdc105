/*
 * Plays the video named by the intent's "downloaded_path" extra and starts it at once, with a
 * media controller anchored to the view. That value is a file path for a free download; the
 * purchase test shows that a bought video passes the server URL instead.
 */
package com.zalbelio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zalbelio.R;

public class VideoPlayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_play);
		VideoView videoView = (VideoView) findViewById(R.id.videoViewVideo);
		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		videoView.setVideoPath(getIntent().getStringExtra("downloaded_path"));
		videoView.start();
	}
}
