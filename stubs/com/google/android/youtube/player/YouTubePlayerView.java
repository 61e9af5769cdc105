/*
 * Stand-in for the YouTube Android Player API's view (see YouTubePlayer):
 * it hands its listener its player at once.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class YouTubePlayerView extends View implements YouTubePlayer.Provider {

	private final YouTubePlayer player = new YouTubePlayer();

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initialize(String developerKey,
			YouTubePlayer.OnInitializedListener listener) {
		listener.onInitializationSuccess(this, player, false);
	}

	public YouTubePlayer getPlayer() {
		return player;
	}
}
