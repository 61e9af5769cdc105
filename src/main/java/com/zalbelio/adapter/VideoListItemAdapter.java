/*
 * Binds each video entry to a list row and turns row clicks into preview, playback, download or
 * purchase actions. getView fills a recycled row from the VideosData at that position and picks
 * the button's look and state from the entry's downloaded path, video type and price. On large
 * screens the listeners drive the player views of the hosting VideosActivity; on normal-size
 * screens they start a separate activity instead. Free downloads run as DownloadVideoTask
 * instances that report back through DownloadReceiver, which writes progress and the final path
 * onto the model and the database and then redraws the list.
 */
package com.zalbelio.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbelio.R;
import com.zalbelio.activity.Constant;
import com.zalbelio.activity.PreviewActivity;
import com.zalbelio.activity.VideoPlayActivity;
import com.zalbelio.activity.VideosActivity;
import com.zalbelio.database.Database;
import com.zalbelio.lazyloader.ImageLoader;
import com.zalbelio.model.VideosData;
import com.zalbelio.task.DownloadVideoTask;

import java.util.List;

public class VideoListItemAdapter extends ArrayAdapter<VideosData> {

	public ImageLoader imageLoader;
	Context context;
	Configuration config;
	Typeface font;
	private List<VideosData> videoList;
	/**
	 * Overwritten on every getView call, so a listener that reads it later sees whichever row was
	 * bound last, not its own.
	 */
	VideosHolder holder;
	Database videoDatabase;
	/**
	 * Created on the thread that builds the adapter; the ResultReceiver posts each download result
	 * through it, so progress updates and notifyDataSetChanged run on that thread.
	 */
	Handler handler = new Handler();
	public static final int TIMEOUT_CONNECTION = 5000;// 5sec
	public static final int TIMEOUT_SOCKET = 30000;// 30sec
	/**
	 * Reassigned on every preview or thumbnail click just before it is used.
	 */
	String link;

	static final int RC_REQUEST = 10001;

	static final String SKU_GAS = "android.test.purchased";

	static final String TAG = "TrivialDrive";

	/**
	 * The same list is handed to super and kept here, so getItem(position) and
	 * videoList.get(position) return the same entry; config is read once here but each click
	 * handler reads it again.
	 */
	public VideoListItemAdapter(Context context, int textViewResourceId,
			List<VideosData> videoList) {
		super(context, textViewResourceId, videoList);
		this.videoList = videoList;
		this.context = context;
		imageLoader = new ImageLoader(context);
		videoDatabase = new Database(this.context);
		config = this.context.getResources().getConfiguration();

	}

	@Override
	public VideosData getItem(int position) {
		return super.getItem(position);
	}

	@SuppressWarnings("static-access")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		holder = null;
		// A null convertView means a fresh row: inflate it, look up its views once and store them
		// as the tag, so a recycled row skips findViewById.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) this.getContext()
					.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.videos_row, null);
			holder = new VideosHolder();
			holder.imgPhoto = (ImageView) row.findViewById(R.id.imageViewPhoto);
			holder.imgPlay = (ImageView) row
					.findViewById(R.id.imageViewPlayBtn);
			holder.txtTitle = (TextView) row.findViewById(R.id.textViewTitle);
			holder.txtTitle.setTypeface(font);
			holder.txtDescr = (TextView) row.findViewById(R.id.textViewDescript);
			holder.txtDescr.setTypeface(font);
			holder.txtPrice = (TextView) row.findViewById(R.id.textViewPrice);
			holder.btnPrivw = (Button) row.findViewById(R.id.buttonPreview);
			holder.progressBarVideoDwnld = (ProgressBar) row
					.findViewById(R.id.progressBarVideoDwnld);

			holder.btnDownld = (Button) row.findViewById(R.id.buttonDownload);
			holder.progressBar = (ProgressBar) row
					.findViewById(R.id.progressBar1);
			row.setTag(holder);
		} else {
			holder = (VideosHolder) row.getTag();
		}

		System.out.println("in view " + getItem(position).getProgress());
		// Progress is reapplied on every bind because a recycled row may still show the bar of a
		// different entry.
		holder.progressBarVideoDwnld.setProgress(getItem(position)
				.getProgress());
		holder.txtTitle
				.setText(videoList.get(position).getTrickName().toString());
		holder.txtDescr
				.setText(videoList.get(position).getDescription());

		// "Free Download" entries read "Free"; paid ones show their price in colour, or a bare
		// label when no price has arrived yet.
		if (videoList.get(position).getVideoType()
				.equalsIgnoreCase("Free Download")) {
			holder.txtPrice.setText("Free");
		} else {
			if (videoList.get(position).getPrice() == null) {
				holder.txtPrice.setText("Price: ");
			} else {
				holder.txtPrice.setText(Html.fromHtml("Price: <font color='"
						+ "#be173a" + "'>" + videoList.get(position).getPrice()
						+ "</font>"));
			}

		}

		// The button state depends on the entry: a downloaded path that is not "failed" gives an
		// enabled play button; otherwise free entries get an enabled download button, and paid
		// entries get a grey, disabled one until a price is known.
		if (videoList.get(position).getDownloadedPath() != null
				&& !"failed".equalsIgnoreCase(videoList.get(position)
						.getDownloadedPath())) {

			// Large screens use the drawables with the "1" suffix; every other size uses the plain
			// ones.
			if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				holder.btnDownld.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.btn_play_11_1));
			} else {
				holder.btnDownld.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.btn_play_11));
			}
			holder.btnDownld.setEnabled(true);
			// The "downloading" marker also counts as a present path, so it takes this branch, but
			// INSTALLED is shown only for a real path.
			if (!"downloading".equalsIgnoreCase(videoList.get(position)
					.getDownloadedPath())) {
				holder.txtPrice
						.setText(Html.fromHtml("<font color='" + "#1293e8"
								+ "'>" + "INSTALLED" + "</font>"));
			}

		} else if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {

			if (videoList.get(position).getVideoType()
					.equalsIgnoreCase("Free Download")) {

				holder.btnDownld.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.btn_download1));
				holder.btnDownld.setEnabled(true);

			} else {

				// For example, a paid entry with a null price gets the grey button with clicks
				// disabled; once a price is set, the next bind enables it.
				if (videoList.get(position).getPrice() == null) {
					holder.btnDownld.setBackgroundDrawable(context
							.getResources().getDrawable(
									R.drawable.btn_download_gray1));
					holder.btnDownld.setEnabled(false);
				} else {
					holder.btnDownld.setBackgroundDrawable(context
							.getResources().getDrawable(
									R.drawable.btn_download1));
					holder.btnDownld.setEnabled(true);
				}

			}
		} else {

			if (videoList.get(position).getVideoType()
					.equalsIgnoreCase("Free Download")) {

				holder.btnDownld.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.btn_download));
				holder.btnDownld.setEnabled(true);

			} else {
				if (videoList.get(position).getPrice() == null) {
					holder.btnDownld.setBackgroundDrawable(context
							.getResources().getDrawable(
									R.drawable.btn_download_gray));
					holder.btnDownld.setEnabled(false);
				} else {
					holder.btnDownld.setBackgroundDrawable(context
							.getResources().getDrawable(
									R.drawable.btn_download));
					holder.btnDownld.setEnabled(true);
				}

			}
		}
		// While the path is "downloading", the button is hidden and the progress bar takes its
		// place, so the play button enabled above cannot be clicked during the download.
		if ("downloading".equalsIgnoreCase(videoList.get(position)
				.getDownloadedPath())) {
			holder.btnDownld.setVisibility(View.INVISIBLE);
			holder.progressBarVideoDwnld.setVisibility(View.VISIBLE);
		} else {
			holder.btnDownld.setVisibility(View.VISIBLE);
			holder.progressBarVideoDwnld.setVisibility(View.INVISIBLE);
		}

		// Loads the entry's image into the thumbnail, passing the spinner and play overlay along
		// with it.
		imageLoader.DisplayImage(videoList.get(position).getVideo(),
				holder.imgPhoto, holder.progressBar, holder.imgPlay);

		holder.btnPrivw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Records the clicked row on the host activity before the preview starts.
				if (context instanceof VideosActivity) {
					((VideosActivity) context).lastClickedPosition = position;
				}

				link = videoList.get(position).getPerformanceVideoLink();
				config = context.getResources().getConfiguration();
				// Normal-size screens open PreviewActivity with the link as the "link" extra;
				// other sizes play it in the host's embedded YouTube view.
				if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
					Intent intent = new Intent(context, PreviewActivity.class);
					System.out.println("Link == " + link);
					intent.putExtra("link", link);
					context.startActivity(intent);

				} else {
					if (context instanceof VideosActivity) { // // youtube

						((VideosActivity) context).youTubeView
								.setVisibility(View.VISIBLE);
						((VideosActivity) context).videoLayout
								.setVisibility(View.INVISIBLE);
						((VideosActivity) context).videoView
								.setVisibility(View.INVISIBLE);
						// Stops any local playback before switching the visible area to the
						// YouTube view.
						if (((VideosActivity) context).videoView.isPlaying()) {
							((VideosActivity) context).videoView
									.stopPlayback();
						}

						((VideosActivity) context).player
								.cueVideo(getVideoIdFromUrl(link));
						((VideosActivity) context).name
								.setText(videoList.get(position).getTrickName().toString());

						((VideosActivity) context).youtubeClickedPosition = position;
					}
					// The description is copied into the host's panel only in landscape.
					if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
						if (context instanceof VideosActivity) {
							((VideosActivity) context).desc
									.setText(videoList.get(position).getDescription().toString());
						}
					}
				}

			}
		});

		// A tap on the thumbnail does the same thing as the preview button.
		holder.imgPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (context instanceof VideosActivity) {
					((VideosActivity) context).lastClickedPosition = position;
				}

				link = videoList.get(position).getPerformanceVideoLink();
				config = context.getResources().getConfiguration();
				if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
					Intent intent = new Intent(context, PreviewActivity.class);
					System.out.println("Link == " + link);
					intent.putExtra("link", link);
					context.startActivity(intent);

				} else {
					if (context instanceof VideosActivity) { // // youtube

						((VideosActivity) context).youTubeView
								.setVisibility(View.VISIBLE);
						((VideosActivity) context).videoLayout
								.setVisibility(View.INVISIBLE);
						((VideosActivity) context).videoView
								.setVisibility(View.INVISIBLE);
						if (((VideosActivity) context).videoView.isPlaying()) {
							((VideosActivity) context).videoView
									.stopPlayback();
						}

						((VideosActivity) context).player
								.cueVideo(getVideoIdFromUrl(link));
						((VideosActivity) context).name
								.setText(videoList.get(position).getTrickName()
										.toString());

						((VideosActivity) context).youtubeClickedPosition = position;
					}
					if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
						if (context instanceof VideosActivity) {
							((VideosActivity) context).desc.setText(videoList
									.get(position).getDescription().toString());

						}
					}
				}
			}
		});

		// the holder field is reused by later rows, so keep this row's one
		final VideosHolder rowHolder = holder;
		holder.btnDownld.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Every action behind this button needs mounted external storage; without it only
				// a toast is shown.
				if (isExternalStorageAvilable()) {

					// A stored path means the video is on the device, so the click plays it rather
					// than downloading it.
					if (videoList.get(position).getDownloadedPath() != null
							&& !"failed".equalsIgnoreCase(videoList.get(
									position).getDownloadedPath())) {

						config = context.getResources().getConfiguration();
						// Normal-size screens hand the path to VideoPlayActivity as
						// "downloaded_path"; other sizes play it in the host's VideoView.
						if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {

							String path = videoList.get(position)
									.getDownloadedPath();
							Intent intent = new Intent(context,
									VideoPlayActivity.class);

							intent.putExtra("downloaded_path", path);

							context.startActivity(intent);

						} else {

							if (context instanceof VideosActivity) {
								((VideosActivity) context).lastClickedPosition = position;
							}

							if (context instanceof VideosActivity) { // play the downloaded file

								((VideosActivity) context).youTubeView
										.setVisibility(View.INVISIBLE);
								((VideosActivity) context).videoLayout
										.setVisibility(View.VISIBLE);
								((VideosActivity) context).videoView
										.setVisibility(View.VISIBLE);

								// Pauses the YouTube player so the two players never play at once.
								if (((VideosActivity) context).player
										.isPlaying()) {
									((VideosActivity) context).player.pause();
								}
								((VideosActivity) context).videoView
										.setVideoPath(videoList.get(position)
												.getDownloadedPath());
								((VideosActivity) context).videoView
										.setBackgroundDrawable(null);
								((VideosActivity) context).videoView.start();
								((VideosActivity) context).videoClickedPosition = position;
								((VideosActivity) context).name.setText(videoList
										.get(position).getTrickName()
										.toString());

								if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

									if (context instanceof VideosActivity) {
										((VideosActivity) context).desc
												.setText(videoList
														.get(position)
														.getDescription().toString());

									}

								}
							}
						}

					} else {

						// ########### download free videos ########### //
						if ("Free Download".equalsIgnoreCase(videoList.get(
								position).getVideoType())) {

							// Only checks that an active network exists; without one a toast is
							// shown and no task starts.
							if (isNetworkAvailable()) {
								if (context instanceof VideosActivity) {
									System.out.println("===> "+videoList.get(position).getPurchasedVideo());
									// The task is given the row position and video id, and a
									// DownloadReceiver bound to this adapter's handler to report
									// progress.
									DownloadVideoTask downloadVideoTask = new DownloadVideoTask(
											context,
											position,
											videoList.get(position)
													.getVideoId(),
											new DownloadReceiver(handler));
									// Registers the task in the shared running_task collection
									// before it starts.
									Constant.running_task
											.add(downloadVideoTask);
									// Arguments are the source from getPurchasedVideo, the host's
									// video folder and a file name made from the trick name plus
									// ".3gp".
									downloadVideoTask.execute(videoList.get(
											position).getPurchasedVideo(),
											((VideosActivity) context).videoFolder,
											videoList.get(position)
													.getTrickName() + ".3gp");

									
								}

							} else {
								Toast.makeText(context,
										"Network not available",
										Toast.LENGTH_SHORT).show();
							}
						} else {

							// Paid entries go to the host's in-app purchase flow with this row's
							// own spinner and button.
							if (context instanceof VideosActivity) {
								((VideosActivity) context).inApp(videoList.get(
										position).getAppid(), position,
										rowHolder.progressBar, rowHolder.btnDownld);
							}
						}

					}
				} else {
					Toast.makeText(
							context,
							"sdcard is missing or currently not mounted. Cannot continue.",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		return row;
	}

	// Extract the "v=" video id from the url
	public static String getVideoIdFromUrl(String url) {
		System.out.println("getVideoIdFromUrl : " + url);
		String vid = null;
		try {
			// The id runs from just after "v=" to the next "&" or the end; for "watch?v=abc&t=5",
			// vindex is 6, ampIndex is 11, and substring(8, 11) gives "abc".
			int vindex = url.indexOf("v=");
			// When "v=" is absent, vindex is -1, so the search starts at 0 and the id begins at
			// index 1.
			int ampIndex = url.indexOf("&", vindex);
			System.out.println("v= not found " + vindex);
			if (ampIndex < 0) {
				System.out.println("& not found " + ampIndex);
				vid = url.substring(vindex + 2);
			} else {
				System.out.println("& found at " + ampIndex);
				vid = url.substring(vindex + 2, ampIndex);
			}
		} catch (Exception e) {
			// A null url throws on indexOf, and the catch leaves vid null, which is what the
			// method then returns.
			System.out.println("Failed to get the vid " + e.getMessage());
		}
		System.out.println("vid : " + vid);
		return vid;
	}

	private boolean isExternalStorageAvilable() {
		String state = Environment.getExternalStorageState();
		// Only the MEDIA_MOUNTED state counts; read-only and every other state return false.
		if (Environment.MEDIA_MOUNTED.equals(state)) {

			return true;
		} else {

			return false;
		}
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// Any non-null active network counts, whether or not it is actually connected yet.
		return activeNetworkInfo != null;
	}

	/**
	 * Holds one row's view references, stored as the row's tag so a recycled row can reuse them.
	 */
	public static class VideosHolder {
		ImageView imgPlay;
		ImageView imgPhoto;
		TextView txtTitle;
		TextView txtDescr;
		TextView txtPrice;
		Button btnPrivw;
		Button btnDownld;
		ProgressBar progressBar;
		ProgressBar progressBarVideoDwnld;
	}

	/**
	 * Receives results from a DownloadVideoTask, updates the matching VideosData and redraws the
	 * list so getView shows the new progress.
	 */
	private class DownloadReceiver extends ResultReceiver {
		public DownloadReceiver(Handler handler) {
			super(handler);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
			// Results with any other code are ignored.
			if (resultCode == 8344) {

				int progress = resultData.getInt("progress");
				System.out.println(progress);
				int position = resultData.getInt("position");
				// The bundle's position picks the entry, so the progress lands on the right row
				// even after the list has scrolled.
				getItem(position).setProgress(progress);
				VideoListItemAdapter.this.notifyDataSetChanged();

				// A progress of 100 marks completion; only then are the path and id read from the
				// bundle.
				if (progress == 100) {
					Toast.makeText(context, "Done", Toast.LENGTH_SHORT).show();
					String path = resultData.getString("path");
					int id = resultData.getInt("id");

					// Clears the static download flag and re-enables the host's refresh button.
					VideosActivity.isDownloading = false;
					if (context instanceof VideosActivity) {
						((VideosActivity) context).refresh.setEnabled(true);
						((VideosActivity) context).refresh
								.setBackgroundDrawable(context.getResources()
										.getDrawable(R.drawable.btn_refresh2));
						// Setting the real path replaces the "downloading" marker, so the next
						// bind shows the play button and INSTALLED.
						getItem(position).setDownloadedPath(path);
						VideoListItemAdapter.this.notifyDataSetChanged();
						// The database is opened, updated with the new path for this id, read back
						// and closed in that order.
						videoDatabase.openDataBase();
						videoDatabase.updateVideo(id, path);
						videoDatabase.getAllVideos();
						videoDatabase.close();
					}

				}
			}
		}

	}
}
