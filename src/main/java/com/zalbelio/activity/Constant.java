package com.zalbelio.activity;

import com.zalbelio.task.DownloadVideoTask;

import java.util.ArrayList;
import java.util.List;

public class Constant {

	// the app's web server, which all server calls post to
	public static String SERVER_URL = "https://203.0.113.10/appserver/";

	// the YouTube API key is not part of this source
	public static final String DEVELOPER_KEY = "";

	// the downloads under way
	public static List<DownloadVideoTask> running_task = new ArrayList<>();
}
