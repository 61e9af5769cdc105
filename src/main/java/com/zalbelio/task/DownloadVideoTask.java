/*
 * Runs one video download for a row of VideosActivity's list. onPreExecute marks the row
 * "downloading" and locks the refresh button. doInBackground copies the URL's body into the file,
 * publishing each new whole percent below 100. onPostExecute drops the task from
 * Constant.running_task, then either sends a final 100 bundle with path and id, or marks the row
 * "failed" and unlocks refresh. Progress and completion both go to the ResultReceiver under result
 * code 8344, each bundle carrying "progress" and "position".
 */
package com.zalbelio.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;
import android.widget.Toast;

import com.zalbelio.R;
import com.zalbelio.activity.Constant;
import com.zalbelio.activity.VideosActivity;
import com.zalbelio.adapter.VideoListItemAdapter;
import com.zalbelio.database.Database;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

// downloads a free video: params are the URL, the folder and the file name
public class DownloadVideoTask extends AsyncTask<String, Integer, String> {

	private final VideosActivity activity;
	private final int position;
	private final int videoId;
	private final ResultReceiver receiver;

	public DownloadVideoTask(Context context, int position, int videoId,
			ResultReceiver receiver) {
		// The cast requires a VideosActivity context, or it throws ClassCastException. The task
		// then works on that activity's adapter, refresh button and static flag.
		this.activity = (VideosActivity) context;
		this.position = position;
		this.videoId = videoId;
		this.receiver = receiver;
	}

	@Override
	protected void onPreExecute() {
		markRow("downloading");
		VideosActivity.isDownloading = true;
		activity.refresh.setEnabled(false);
		activity.refresh.setBackgroundDrawable(activity.getResources()
				.getDrawable(R.drawable.btn_refresh_d));
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			URLConnection connection = new URL(params[0]).openConnection();
			connection.setConnectTimeout(VideoListItemAdapter.TIMEOUT_CONNECTION);
			connection.setReadTimeout(VideoListItemAdapter.TIMEOUT_SOCKET);
			long length = connection.getContentLength();
			// The result of mkdirs is not checked. If the folder cannot be made, opening the
			// FileOutputStream throws, and the IOException path returns null.
			new File(params[1]).mkdirs();
			File file = new File(params[1], params[2]);
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long total = 0;
			int count, sent = 0;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				total += count;
				// Gives the percent of the content length. With 300000 bytes and a first read of
				// 8192, 819200 / 300000 gives 2, and later reads that land on the same percent
				// publish nothing.
				int progress = (int) (total * 100 / length);
				// the receiver touches views, so it hears from the UI thread;
				// 100 finishes the download and goes last, with the path
				if (progress > sent && progress < 100) {
					sent = progress;
					publishProgress(progress);
				}
			}
			out.close();
			in.close();
			return file.getPath();
		} catch (IOException e) {
			Log.e("DownloadVideoTask", e.toString());
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		receiver.send(8344, result(progress[0]));
	}

	@Override
	protected void onPostExecute(String path) {
		// The task is removed on both outcomes, so running_task lists only downloads still going.
		Constant.running_task.remove(this);
		// On success none of the row, flag or button work is done here. The final bundle goes to
		// the receiver instead.
		if (path != null) {
			Bundle done = result(100);
			done.putString("path", path);
			done.putInt("id", videoId);
			receiver.send(8344, done);
		} else {
			// On failure the task undoes onPreExecute itself: the row and store say "failed", the
			// flag clears and refresh is usable again.
			markRow("failed");
			VideosActivity.isDownloading = false;
			activity.refresh.setEnabled(true);
			activity.refresh.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.btn_refresh2));
			Toast.makeText(activity, "Download failed", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private Bundle result(int progress) {
		Bundle resultData = new Bundle();
		resultData.putInt("progress", progress);
		resultData.putInt("position", position);
		return resultData;
	}

	// the row's state, in the list and in the store
	private void markRow(String state) {
		// The state word goes into the downloaded-path field, the one a finished download's path
		// fills, and notifyDataSetChanged redraws the row. The stored copy uses its own Database,
		// opened and closed on each call.
		activity.adapter.getItem(position).setDownloadedPath(state);
		activity.adapter.notifyDataSetChanged();
		Database db = new Database(activity);
		db.openDataBase();
		db.updateVideo(videoId, state);
		db.close();
	}
}
