/*
 * Stand-in for the YouTube Android Player API, which drives the YouTube app
 * and is served by no registry here. Its player plays nothing: it keeps the
 * id it was given to cue or load, and whether it plays.
 */
package com.google.android.youtube.player;

public class YouTubePlayer {

	public interface Provider {
	}

	public interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player,
				boolean wasRestored);
	}

	private String videoId;
	private boolean playing;

	public void cueVideo(String videoId) {
		this.videoId = videoId;
		playing = false;
	}

	public void loadVideo(String videoId) {
		this.videoId = videoId;
		playing = true;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void pause() {
		playing = false;
	}

	public String getVideoId() {
		return videoId;
	}
}
